/*
 * Shows either a web address or a supplied HTML string in a WebView that is built in code rather
 * than inflated. The static factories store title, url or html in the arguments bundle, and
 * createContentView reads them back and loads whichever content is present. A WebViewClient hands
 * tel, mailto, geo and sms links to other apps through intents and loads every other link in the
 * same view. The shared progress view is shown at each load and hidden by the WebChromeClient once
 * progress passes 95. When no title was supplied, the page's own title is used after it finishes
 * loading.
 */
package com.syrato.museumibeacon.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HtmlFragment extends BaseFragment {

	/**
	 * Each of these stays null unless its argument key is present, and onPageFinished reads title
	 * to decide whether to fall back to the page title.
	 */
	String title, url, html;
	WebView webView;
	
	/**
	 * Only the url is stored, so title stays null and the loaded page's own title becomes the
	 * screen title.
	 */
	public static HtmlFragment newInstance(String url) 
	{
		HtmlFragment f = new HtmlFragment();
		Bundle b = new Bundle();
		b.putString("url", url);
		f.setArguments(b);
		return f;
	}
	public static HtmlFragment newInstance(String title, String url) 
	{
		HtmlFragment f = new HtmlFragment();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("url", url);
		f.setArguments(b);
		return f;
	}
	
	/**
	 * Stores the markup instead of a url, so createContentView takes the loadDataWithBaseURL
	 * branch with a null base URL.
	 */
	public static HtmlFragment newInstanceFromHtml(String title, String html) 
	{
		HtmlFragment f = new HtmlFragment();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("html", html);
		f.setArguments(b);
		return f;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// The progress view is made visible before anything loads, and onProgressChanged hides it
		// again near completion.
		View v = getProgress();
		if (v!=null) 
		{
			v.setVisibility(View.VISIBLE);
		}
		
		if (getArguments()!=null && getArguments().containsKey("title"))
		{
			title = getArguments().getString("title");
			setTitle(title);
		}
		if (getArguments()!=null && getArguments().containsKey("url"))
		{
			url = getArguments().getString("url");
		}
		if (getArguments()!=null && getArguments().containsKey("html"))
		{
			html = getArguments().getString("html");
		}
		webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} 
				else if (url.startsWith("mailto:")) 
                {
					String s = url.replaceFirst("mailto:", "").trim();
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822").putExtra(Intent.EXTRA_EMAIL,
                                                    new String[] {s});
                    startActivity(i);
				}
            	else if (url.startsWith("geo:") || url.startsWith("sms:")) 
                {
                    Intent searchAddress = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(searchAddress);
                }
				else 
				{
					view.loadUrl(url);
					// The progress view was hidden when the previous page passed 95 percent, so it
					// is shown again for the new page.
					View v = getProgress();
					if (v!=null && v.getVisibility() == View.GONE) 
					{
						v.setVisibility(View.VISIBLE);
					}
					
				}
            	return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	Log.i("HtmlFragment", "on finish");
            	// Because a supplied title is never empty, the page title is used only for the
            	// url-only factory or when an empty title was passed.
            	if (title==null || title.length() < 1) 
            	{
            		setTitle(view.getTitle());
				}
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
        	@Override
            public void onProgressChanged(WebView view, int newProgress) {
        		Log.i("HtmlFragment", "newProgress = " + newProgress);
        		// A threshold of 95 means values from 96 to 100 hide the progress view, so the
        		// page is treated as done just before it reports 100.
        		if (newProgress > 95) 
        		{
        			View v = getProgress();
        			if (v!=null && v.getVisibility() == View.VISIBLE) 
        			{
        				v.setVisibility(View.GONE);
        			}
				}
        		super.onProgressChanged(view, newProgress);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Each content source is loaded if present, but no factory sets both html and url.
        if (html != null) 
        {
			webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);
		}
        if (url != null) 
        {
			webView.loadUrl(url);
		}
        return webView;
	}

}
