/*
 * Web-service call for the about endpoint: WSBase receives the path, and this class turns
 * jsonResponse into an AboutEntity for the listener or reports an error. When the listener is
 * null, both the result and the error are dropped.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.AboutEntity;

public class WSAbout extends WSBase {

    public interface WSAboutResponse{
        void aboutResponse(AboutEntity entity);
        void error();
    }

    private WSAboutResponse listener;
    private boolean singleEntity;

    public WSAbout(Context context, WSAboutResponse listener) {
        super(context, "app/18/about");

        this.listener = listener;
        singleEntity = false;
    }

    @Override
    protected void deserializeResponse() {
        AboutEntity res = parseAboutEntity(jsonResponse);
        if (listener != null) {
            listener.aboutResponse(res);
        }
    }

    @Override
    protected void deserializeError() {
        if (listener != null)
            listener.error();
    }
}
