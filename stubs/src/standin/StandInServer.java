/*
 * Stand-in for the SDK's own servers (its ad server, config server and event collector, which
 * can't be had here): one small HTTP server on this machine for the tests and the example. It is
 * not the real servers.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * GET /getAdResource answers the next page of the ads file's items (count per page), with
 * totalCount the number of items; a file that is not a JSON object is answered as it is.
 * GET /getAdConfig answers the config file. POST /log/receive undoes the pre-header, deflate,
 * header and encryption of a post and keeps (and prints) one Record per record in it, answering
 * collectorStatus. Other GETs serve the files of the folder.
 */
public class StandInServer {
    private static final int ENCRYPTED = 2;

    /** One record the collector received. */
    public static class Record {
        public final String type, duid, version, initTime, deviceId, key, payload;
        public final int flags;
        public final boolean compressed;

        Record(String type, String duid, int flags, boolean compressed, String version,
                String initTime, String deviceId, String key, String payload) {
            this.type = type;
            this.duid = duid;
            this.flags = flags;
            this.compressed = compressed;
            this.version = version;
            this.initTime = initTime;
            this.deviceId = deviceId;
            this.key = key;
            this.payload = payload;
        }

        public JSONObject json() throws Exception {
            return new JSONObject(payload);
        }
    }

    private final HttpServer server;
    private final File adsFile, configFile, folder;
    private int nextItem = 0;
    /** The status the collector answers. */
    public volatile int collectorStatus = 200;
    public final List<Record> records = Collections.synchronizedList(new ArrayList<Record>());
    /** The path and query of every GET, in order. */
    public final List<String> gets = Collections.synchronizedList(new ArrayList<String>());

    public StandInServer(File adsFile, File configFile, File folder) throws IOException {
        this.adsFile = adsFile;
        this.configFile = configFile;
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Scheme, host and port of this server, as AdConfig.server takes them. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The records of one type parameter (for example "adshow"). */
    public List<Record> records(String type) {
        List<Record> found = new ArrayList<Record>();
        synchronized (records) {
            for (Record record : records) {
                if (record.type.equals(type)) {
                    found.add(record);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            Map<String, String> query = query(uri.getRawQuery());
            String path = uri.getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/log/receive")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                if (collectorStatus == 200) {
                    receive(query.get("type"), query.get("duid"), body);
                }
                answer(exchange, collectorStatus, "ok".getBytes(StandardCharsets.UTF_8));
                return;
            }
            gets.add(uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            if (path.equals("/getAdResource")) {
                answer(exchange, 200, adPage(query));
            } else if (path.equals("/getAdConfig")) {
                answer(exchange, 200, Files.readAllBytes(configFile.toPath()));
            } else {
                File file = new File(folder, path.substring(1));
                if (file.isFile()) {
                    answer(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    answer(exchange, 404, new byte[0]);
                }
            }
        } catch (Exception e) {
            System.out.println("stand-in server: " + e);
            answer(exchange, 400, new byte[0]);
        }
    }

    private synchronized byte[] adPage(Map<String, String> query) throws IOException {
        String text = new String(Files.readAllBytes(adsFile.toPath()), StandardCharsets.UTF_8);
        JSONObject response;
        try {
            response = new JSONObject(text);
        } catch (Exception notAnObject) {
            return text.getBytes(StandardCharsets.UTF_8);
        }
        try {
            JSONArray items = response.optJSONArray("data");
            int total = items == null ? 0 : items.length();
            int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : total;
            JSONArray page = new JSONArray();
            for (int i = 0; i < count && total > 0; i++) {
                page.put(items.get(nextItem % total));
                nextItem++;
            }
            response.put("data", page);
            response.put("totalCount", total);
            return response.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void receive(String type, String duid, byte[] body) throws Exception {
        boolean compressed = body[0] == 1;
        int flags = body[1];
        byte[] content = Arrays.copyOfRange(body, 2, body.length);
        if (compressed) {
            content = new InflaterInputStream(new java.io.ByteArrayInputStream(content)).readAllBytes();
        }
        ByteBuffer buf = ByteBuffer.wrap(content);
        String version = field(buf), initTime = field(buf);
        field(buf); // the file version
        String deviceId = field(buf);
        boolean encrypted = (flags & ENCRYPTED) != 0 || isEncryptedType(type);
        String key = encrypted ? field(buf) : null;
        List<String> payloads = new ArrayList<String>();
        if (encrypted) {
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "Blowfish"));
            while (buf.hasRemaining()) {
                byte[] sealed = new byte[buf.getShort()];
                buf.get(sealed);
                payloads.add(new String(cipher.doFinal(sealed), StandardCharsets.UTF_8).trim());
            }
        } else {
            byte[] rest = new byte[buf.remaining()];
            buf.get(rest);
            for (String line : new String(rest, StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) {
                    payloads.add(line);
                }
            }
        }
        for (String payload : payloads) {
            records.add(new Record(type, duid, flags, compressed, version, initTime, deviceId, key, payload));
            System.out.println("collector received type=" + type + " "
                    + (payload.length() > 200 ? payload.substring(0, 200) + "..." : payload));
        }
    }

    /** The types whose records the SDK encrypts, as uploads of cached files carry no flag. */
    private static boolean isEncryptedType(String type) {
        return Arrays.asList("admeta", "adshow", "adclick", "adrunningprocess", "adintallpkg").contains(type);
    }

    private static String field(ByteBuffer buf) {
        byte[] bytes = new byte[buf.getShort()];
        buf.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
