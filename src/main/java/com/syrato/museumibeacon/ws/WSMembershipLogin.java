/*
 * Logs a member in at "member/phantom_login" by posting name, email, a code and a nested device
 * object, then records the result app-wide. On a 2xx reply the code is stored under
 * "membership_login_code" in SettingsManager and MuseumApp is marked active. Any other status, or
 * an error, marks it inactive.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.MuseumApp;
import com.syrato.museumibeacon.utils.SettingsManager;

import org.json.JSONObject;

public class WSMembershipLogin extends WSBase {
    // <editor-fold defaultstate="collapsed" desc="Properties">
    private WSMembershipLoginResponse listener;

    /**
     * Copied from the constructor argument only after all puts succeed; if one of them throws, it
     * stays null.
     */
    private String code = null;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Contructors">
    public WSMembershipLogin(Context context, String first_name, String last_name, String email, String code, WSMembershipLoginResponse listener) {
        super(context, "member/phantom_login");

        this.listener = listener;

        try {
            postJson = new JSONObject();
            postJson.put("app_id", "18");
            postJson.put("first_name", first_name);
            postJson.put("last_name", last_name);
            postJson.put("email", email);
            postJson.put("code", code);

            // The device id and app id are sent again inside this nested object, alongside the
            // top-level app_id.
            JSONObject device = new JSONObject();
            device.put("device_id", getUniqueID(context));
            device.put("app_id", "18");

            postJson.put("device", device);

            this.code = code;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Methods">
    @Override
    protected void deserializeResponse() {
        if (responseCode >= 200 && responseCode <= 299) {
            if (listener != null) {
                // The listener runs before the code is stored and the membership flag is set, so
                // during the callback those still hold their earlier values.
                listener.membershipLoginResponse(true);
            }
            SettingsManager.setParametr("membership_login_code", code);
            MuseumApp.setMembershipActive(true);
        } else {
            if (listener != null) {
                listener.membershipLoginResponse(false);
            }
            MuseumApp.setMembershipActive(false);
        }
    }

    @Override
    protected void deserializeError() {
        // Failures are reported through membershipLoginResponse(false), not through error().
        if (listener != null) {
            listener.membershipLoginResponse(false);
        }
        MuseumApp.setMembershipActive(false);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Nested types">
    public interface WSMembershipLoginResponse {
        void membershipLoginResponse(boolean success);

        void error();
    }


    //</editor-fold>
}
