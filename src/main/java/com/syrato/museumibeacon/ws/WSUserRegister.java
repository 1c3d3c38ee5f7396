/*
 * Registers a new account by posting the app id, email, password and name fields to
 * "users/register" on the "common" service. Responses are handled as for login: a 2xx status
 * stores session_id and session_login from the reply, and the listener gets a success flag with
 * the server message. Transport errors reach deserializeError, which reports failure with an empty
 * message.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class WSUserRegister extends WSBase
{
    private WSUserRegisterResponse listener;

    public WSUserRegister(Context context, String email, String password, String first_name, String last_name, String display_name, WSUserRegisterResponse listener)
    {
        super(context, "common", "users/register", null);
        this.listener = listener;

        // JSONObject.put drops a key whose value is null, so a null name is sent as a missing
        // field, not as JSON null.
        try
        {
            postJson = new JSONObject();
            postJson.put("app_id", "18");
            postJson.put("email", email);
            postJson.put("password", password);
            postJson.put("first_name", first_name);
            postJson.put("last_name", last_name);
            postJson.put("display_name", display_name);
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
        // Any 2xx counts as success. The session id and login are stored, and the server "message"
        // is passed on even on success.
        if ((responseCode >= 200) && (responseCode <= 299))
        {
            String message = "";
            if (jsonResponse != null)
            {
                session_id = getStr(jsonResponse, "session_id");
                session_login = getStr(jsonResponse, "email");
                message = getStr(jsonResponse, "message");
            }
            if (listener != null) listener.userRegisterResponse(true, message);
        }
        else
        {
            // A non-2xx status, such as a 400 with a JSON body, forwards that body's "message".
            // Without a parsed body the message stays empty.
            String message = "";
            if (jsonResponse != null) message = getStr(jsonResponse, "message");
            if (listener != null) listener.userRegisterResponse(false, message);
        }
    }

    @Override
    protected void deserializeError()
    {
        if (listener != null) listener.userRegisterResponse(false, "");
    }

    public interface WSUserRegisterResponse
    {
        void userRegisterResponse(boolean success, String message);
    }
}
