/*
 * Registers this device with the server: sendToken gathers the advertising ID off the main thread,
 * then posts device details together with the registration ID. The listener hears deviceResponse
 * for a 2xx reply, and error for any other status or a failed call.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.syrato.museumibeacon.R;

import java.io.IOException;

import org.json.JSONObject;

public class WSDevice extends WSBase {
    private WSDeviceResponse listener;
    public interface WSDeviceResponse {
        public void deviceResponse();
        public void error();
    }

    /**
     * Works in two steps: doInBackground calls AdvertisingIdClient, which must not run on the main
     * thread, and onPostExecute, back on the main thread, builds and starts the WSDevice request
     * with whatever ID was obtained.
     */
    public static void sendToken(final Context context,final String registration_id,final WSDeviceResponse listener) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If Play services are missing or the lookup fails, idInfo stays null and so does
                // advertId, so the request is still sent, only without "adid".
                String advertId = null;
                try {
                    advertId = idInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                Log.d("AdvertisingId","advertId : "+advertId);
                return advertId;
            }
            @Override
            protected void onPostExecute(String adid) {
                new WSDevice(context, registration_id, adid, listener).async();
            }
        };
        task.execute(new Void[0]);
    }

    public WSDevice(Context context,String registration_id,String adid,WSDeviceResponse listener) {
        super(context, "device", "app=18");
        this.listener = listener;
        postJson = new JSONObject();
        try {
            postJson.put("device_id",getUniqueID(mContext));
            postJson.put("app","18");
            // Joins the app name, the device model, then " v" and the OS release into one string.
            postJson.put("user_agent", mContext.getString(R.string.app_name)+" "+Build.MODEL + " v" + Build.VERSION.RELEASE);
            postJson.put("version","2.1.5");
            postJson.put("device_type",2);
            postJson.put("registration_id",registration_id);
            if(adid!=null) postJson.put("adid",adid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void deserializeResponse() {
        // Non-2xx statuses fall through to error, the same as a failed call.
        if (responseCode >= 200 && responseCode <= 299) {
            if(listener!=null) listener.deviceResponse();
            return;
        };
        if(listener!=null) listener.error();
    }

    @Override
    protected void deserializeError() {
        if(listener!=null) listener.error();
    }
}
