/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that can't be had here): a plain
 * stand-in that lets the project's code run, not the real SDK. What a placement answers (an ad
 * with its fields, an error, or no answer at all) is set beforehand with answerAd, answerError and
 * answerNothing; loadAd answers on the main looper, and a registered view's click is the ad's click.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** A native ad of one placement. */
public class NativeAd implements Ad {
    /** What loads of each placement answer: a String[] of fields or an AdError; none, no answer. */
    private static final Map<String, Object> answers = new HashMap<String, Object>();

    private final String placementId;
    private AdListener listener;
    private boolean loaded = false;
    private String title, body, callToAction;
    private Image icon, coverImage;

    /**
     * The context is ignored here.
     */
    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public static synchronized void answerAd(String placementId, String title, String body,
            String callToAction, String iconUrl, String coverUrl) {
        answers.put(placementId, new String[] {title, body, callToAction, iconUrl, coverUrl});
    }

    public static synchronized void answerError(String placementId, AdError error) {
        answers.put(placementId, error);
    }

    public static synchronized void answerNothing(String placementId) {
        answers.remove(placementId);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * A placement with no answer set gets no callback at all here, where the SDK reports a load
     * error; a set answer is read at call time and delivered later on the main looper.
     */
    public void loadAd() {
        final Object answer;
        synchronized (NativeAd.class) {
            answer = answers.get(placementId);
        }
        if (answer == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer instanceof AdError) {
                    listener.onError(NativeAd.this, (AdError) answer);
                    return;
                }
                String[] fields = (String[]) answer;
                title = fields[0];
                body = fields[1];
                callToAction = fields[2];
                icon = fields[3] == null ? null : new Image(fields[3]);
                coverImage = fields[4] == null ? null : new Image(fields[4]);
                loaded = true;
                listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Releases the ad: it is no longer loaded and reports nothing more. */
    public void destroy() {
        loaded = false;
        listener = null;
    }

    /** A click on the view is a click on this ad. */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public Image getAdIcon() {
        return icon;
    }

    public Image getAdCoverImage() {
        return coverImage;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    /** An image of the ad, by its URL. */
    public static class Image {
        /**
         * This Image holds only a URL; the SDK's Image also gives a width and a height.
         */
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
