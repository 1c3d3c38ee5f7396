/*
 * Sends a feedback message with the sender's email to "feedback/add" as a JSON body, tagged with
 * the device id and device_type 2, and reports the outcome through WSFeedbackResponse.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class WSFeedback extends WSBase {

    private WSFeedbackResponse listener = null;

    public WSFeedback(Context context, final String email, final String text, WSFeedbackResponse listener) {
        super(context, "feedback/add");

        this.listener = listener;

        // If a put throws, the trace is printed and postJson keeps whatever fields were added
        // before it.
        try {
            postJson = new JSONObject();
            postJson.put("text", text);
            postJson.put("email", email);
            postJson.put("app", "18");
            postJson.put("device_token", getUniqueID(context));
            postJson.put("device_type", 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void deserializeResponse() {
        // Any 2xx status counts as an answer; the server's own success flag and message are then
        // passed on, so a 200 can still report failure.
        if (responseCode >= 200 && responseCode <= 299) {
            try {
                boolean success = getBool(jsonResponse, "success");
                String message = getStr(jsonResponse, "message");
                Log.i("WSFeedback", responseString != null ? responseString : "");
                if (listener != null) {
                    listener.feedbackResult(success, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i("WSFeedback", responseString != null ? responseString : "");
            if (listener != null) {
                // Non-2xx responses report failure with an empty message.
                listener.feedbackResult(false, "");
            }
        }
    }

    @Override
    protected void deserializeError() {

    }

    public interface WSFeedbackResponse {
        void feedbackResult(boolean success, String message);
    }
}
