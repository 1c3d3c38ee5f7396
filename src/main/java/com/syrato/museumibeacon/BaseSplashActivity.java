/*
 * The base for splash screens. onCreate logs an app-open event. Subclasses call baseCreate to
 * capture any deep-link URI and install a disk-cached Picasso singleton, then call
 * startMainActivity to hand off to MainActivity. asynchTask and asynchZooTask each start a set of
 * web-service calls, and the zoo variant uses a shorter list.
 */
package com.syrato.museumibeacon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.syrato.museumibeacon.utils.EventLog;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSAppPoints;
import com.syrato.museumibeacon.ws.WSAppVideo;
import com.syrato.museumibeacon.ws.WSCheckMembershipCode;
import com.syrato.museumibeacon.ws.WSCoupon;
import com.syrato.museumibeacon.ws.WSExhibits;
import com.syrato.museumibeacon.ws.WSFavoriteItems;
import com.syrato.museumibeacon.ws.WSFavoriteTours;
import com.syrato.museumibeacon.ws.WSInitItems;
import com.syrato.museumibeacon.ws.WSSiteSection;
import com.syrato.museumibeacon.ws.WSZooFavoriteIndyv;
import com.syrato.museumibeacon.ws.WSZooFavoriteItems;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public abstract class BaseSplashActivity extends Activity {
    private Uri data_uri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            EventLog.sendAppOpen(this);
    }

    protected void baseCreate(){
        // The URI is kept in data_uri for startMainActivity to forward. If startMainActivity runs
        // without baseCreate having run first, the deep link is dropped.
        if (getIntent() != null && getIntent().getData() != null) {
            data_uri = getIntent().getData();
            Log.i("deep_linking", data_uri.toString());
        }

        try{
            // 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in an int.
            int cacheSize = 500 * 1024 * 1024; // 500 Mb
            File httpCacheDirectory = new File(this.getCacheDir(), "picasso-cache");
            Cache cache = new Cache(httpCacheDirectory, cacheSize);
            OkHttpClient.Builder builder = new OkHttpClient.Builder().cache(cache);
            Picasso.Builder picassoBuilder = new Picasso.Builder(this.getApplicationContext());
            picassoBuilder.downloader(new OkHttp3Downloader(builder.build()));
            Picasso built = picassoBuilder.build();
            try{
                // setSingletonInstance throws IllegalStateException if a singleton already exists,
                // for example when the splash is created again in the same process. That case is
                // only logged and the existing instance stays in use.
                Picasso.setSingletonInstance(built);
            }catch (IllegalStateException ex){
                Log.e("BaseSplashActivity", "Picasso instance already used");
            }
        }catch (Exception ex){}
    }

    protected void startMainActivity(){
        Intent i = new Intent(this, MainActivity.class);
        // Copies the extras and the deep-link data so MainActivity gets the same launch payload.
        // finish then removes the splash from the back stack.
        if(getIntent() != null && getIntent().getExtras()!= null){
            i.putExtras(getIntent().getExtras());
        }
        if (data_uri != null) {
            i.setData(data_uri);
        }
        startActivity(i);
        finish();
    }

    protected void asynchTask() {
        new WSApp(this).async();
        new WSCheckMembershipCode(this).async();
        new WSAppVideo(this, 1, null).async();
        new WSExhibits(this).async();
        new WSSiteSection(this).async();
        new WSInitItems(this).async();
        new WSCoupon(this).async();
        new WSFavoriteItems(this).async();
        new WSFavoriteTours(this).async();
        new WSAppPoints(this).async();
    }

    protected void asynchZooTask() {
        new WSApp(this).async();
        new WSZooFavoriteItems(this).async();
        new WSZooFavoriteIndyv(this).async();
        new WSFavoriteTours(this).async();
    }
}
