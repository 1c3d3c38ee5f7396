// Stand-in for the ad SDK's banner view (the ad SDK is a service that is not rebuilt): an empty
// view that never serves an ad; each request tells the listener onNoAdReturned on the main thread.
package com.garrotor.advert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adKeyword;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdKeyword(String adKeyword) {
        this.adKeyword = adKeyword;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void requestAd(AdRequest adRequest) {
        AdLog.d("no ad for keyword " + adKeyword + ", size " + adSize);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onNoAdReturned(new AdResponse());
                }
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }
}
