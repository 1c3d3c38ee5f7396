/*
 * Performs no network work: update hands the listener the position it was built with, so this
 * object can be run wherever a request object is expected.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

public class WSEmpty extends WSBase {
	public interface WSEmptyListener {
		public void emptyResponse(int pos);
	}
	/**
	 * Stays 0 when the two-argument constructor is used.
	 */
	private int pos;
	private WSEmptyListener listener;
	public WSEmpty(Context context, WSEmptyListener listener) {
		super(context,"","");
		this.listener = listener;
	}
	public WSEmpty(Context context,int pos,WSEmptyListener listener) {
		super(context,"","");
		this.listener = listener;
		this.pos = pos;
	}
	@Override
	protected void deserializeResponse() {
	}
	// Sends no request; only notifies the listener with the stored position.
	@Override
	public int update() throws Exception{
		if(listener!=null) listener.emptyResponse(pos);
		return 1;
	}
	@Override
	protected void deserializeError() {
	}
}
