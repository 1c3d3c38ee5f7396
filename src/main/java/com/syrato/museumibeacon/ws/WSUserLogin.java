/*
 * Logs a user in by posting the app id, email and password to "users/login" on the "common"
 * service, then reports the outcome as a boolean and a message. On a 2xx status it stores the
 * returned session id and email in session_id and session_login before calling back. Other
 * statuses pass on the server's "message" text, and transport errors report failure with an empty
 * message.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class WSUserLogin extends WSBase
{
    private WSUserLoginResponse listener;

    public WSUserLogin(Context context, String email, String password, WSUserLoginResponse listener)
    {
        super(context, "common", "users/login", null);
        this.listener = listener;

        try
        {
            postJson = new JSONObject();
            postJson.put("app_id", "18");
            postJson.put("email", email);
            postJson.put("password", password);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void deserializeResponse()
    {
        Log.d("WSUserRegister", String.valueOf(responseCode));
        if (postJson == null) return;
        // A successful login always reports an empty message, and the server's text is forwarded
        // only on failure.
        if ((responseCode >= 200) && (responseCode <= 299))
        {
            if (jsonResponse != null)
            {
                session_id = getStr(jsonResponse, "session_id");
                session_login = getStr(jsonResponse, "email");
            }
            if (listener != null) listener.userLoginResponse(true, "");
        }
        else
        {
            String message = "";
            if (jsonResponse != null) message = getStr(jsonResponse, "message");
            if (listener != null) listener.userLoginResponse(false, message);
        }
    }

    @Override
    protected void deserializeError()
    {
        if (listener != null) listener.userLoginResponse(false, "");
    }

    public interface WSUserLoginResponse
    {
        void userLoginResponse(boolean success, String message);
    }
}
