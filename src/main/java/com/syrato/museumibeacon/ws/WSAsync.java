/*
 * Runs the update of each given WSBase in turn on a background thread, and shows an optional
 * progress view before the work and hides it afterwards. When an update throws, that object's
 * deserializeError is called and the loop moves on to the next one.
 */
package com.syrato.museumibeacon.ws;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.net.InetAddress;

public class WSAsync extends AsyncTask<Void, Void, Void> 
{
	WSBase[] ws = null;
	View progress = null;
	Context mContext = null;
	
	public WSAsync( View progress, WSBase ...ws)
	{
		this.ws = ws;
		this.progress = progress;
	}

	public WSAsync(WSBase ...ws) 
	{
		this.ws = ws;
	}
	
	@Override
	protected void onPreExecute() 
	{
		if (progress!=null)
			progress.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if (progress!=null)
			progress.setVisibility(View.GONE);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
			if ( ws != null )
			{
				for ( WSBase w : ws )
				{
					if ( w != null )
					{
						try 
						{
							w.update();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// Reporting the error and continuing means one failed request does not
							// stop the later ones.
							w.deserializeError();
						}
					}
				}
			}

		return null;
	}

	private void noInternetMessage()
	{
		// The dialog is posted to the main looper because it is built from the background thread
		// but must be shown on the UI thread. Pressing OK reports an error to each request.
		new Handler(Looper.getMainLooper()).post(new Runnable() 
	   	{
    		public void run() 
    		{
    			AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
    	               .setMessage("Seems we are having problems updating your app. Please be sure you are connected to the internet and ty again.")
    	               .setTitle("Data temporarily unavailable")
    	        	   .setPositiveButton("OK", new DialogInterface.OnClickListener()
    	        	   {
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							for ( WSBase w : ws )
							{
								if ( ws != null )
									w.deserializeError();
							}
						}} );
    			builder.show();
    		}
    	});
	}
	
	public void execute()
	{
		// The context of the first request is kept for the dialog in noInternetMessage.
		if (ws.length>0 && ws[0] != null)
			mContext = ws[0].getContext();
		super.execute();
	}
	
   private boolean isInternetAvailable() 
   {
       try 
       {
 	      String ipAddr = "apps.museum-host.example";
 	      // Any failure to resolve the host name returns false.
 	      return !(InetAddress.getByName(ipAddr).equals(""));
       }
       catch (Exception e) 
       {
 	      return false;
       }

   }
}
