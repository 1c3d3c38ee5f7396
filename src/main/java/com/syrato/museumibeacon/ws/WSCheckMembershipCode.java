/*
 * Checks a membership code against the server and keeps the app-wide membership flag and the
 * stored login settings in step with the result. The short constructor re-checks the code saved in
 * settings without a listener, while the other checks a given code and reports back. On success
 * the code and status 1 are persisted, and a rejection only turns the flag off. When the reply
 * can't be handled or the call fails, the last stored status decides.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.util.Log;

import com.syrato.museumibeacon.MuseumApp;
import com.syrato.museumibeacon.utils.SettingsManager;

import org.json.JSONObject;

public class WSCheckMembershipCode extends WSBase {
    public interface WSCheckMembershipCodeResponse {
        public void checkMembershipCodeResponse(boolean status);
        public void error();
    }
    private WSCheckMembershipCodeResponse listener;
    private String code = null;
    public WSCheckMembershipCode(Context context) {
        super(context, "member/check_code", "app=18");
        // Empty string when no code has been saved yet; it is still posted.
        code = SettingsManager.getParametr("membership_login_code","");
        try {
            postJson = new JSONObject();
            postJson.put("code",code);
        } catch (Exception e) {
            e.printStackTrace();
            postJson=null;
        }
    }
    public WSCheckMembershipCode(Context context,String code,WSCheckMembershipCodeResponse l) {
        super(context, "member/check_code", "app=18");
        listener = l;
        this.code = code;
        try {
            postJson = new JSONObject();
            postJson.put("code",code);
        } catch (Exception e) {
            e.printStackTrace();
            postJson=null;
        }
    }
    @Override
    protected void deserializeResponse() {
        try {
            if(responseString!=null)
                Log.i("WSCheckMembershipCode", "code :" + responseCode + "  " + responseString);
            // Any 2xx status counts as accepted; the body is only logged, never parsed.
            if(responseCode>=200&&responseCode<=299) {
                MuseumApp.setMembershipActive(true);
                SettingsManager.setParametr("membership_login_code",code);
                SettingsManager.setIntParametr("membership_login_status",1);
                if(listener!=null) listener.checkMembershipCodeResponse(true);
            } else {
                // The stored status is left as it was, so a later failed call can still restore
                // it.
                MuseumApp.setMembershipActive(false);
                if(listener!=null) listener.checkMembershipCodeResponse(false);
            }
        } catch (Exception e) {
            boolean active = (SettingsManager.getIntParametr("membership_login_status", 0)>0);
            MuseumApp.setMembershipActive(active);
            if(listener!=null) listener.checkMembershipCodeResponse(active);
        }
    }

    @Override
    protected void deserializeError() {
        // A failed call falls back to the last known status, so a status of 1 from an earlier
        // success keeps membership active.
        boolean active = (SettingsManager.getIntParametr("membership_login_status", 0)>0);
        MuseumApp.setMembershipActive(active);
        if(listener!=null) listener.checkMembershipCodeResponse(active);
    }
}
