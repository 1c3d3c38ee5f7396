/*
 * Wraps an HTML fragment in a full page that declares the app's regular typeface as a web font and
 * sets link, text and background colours from resources. The WebView overloads load the page into
 * the view; the Context overloads return the HTML string for the caller to load. Colours become
 * #RRGGBB by padding the hex string and keeping its last six digits, which drops alpha.
 */
package com.syrato.museumibeacon.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.webkit.WebView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.widgets.TypefaceHelper;

public class HtmlHelper {

	private static final String kFontSize = "15px";
	
	public static void initVebView(WebView webview) {
		// Fully transparent ARGB, so the WebView itself paints no background.
		webview.setBackgroundColor(0x00000000);		
	}
	
	/**
	 * Zero (transparent black) returns the eight-digit "#00000000". Any other colour loses its
	 * alpha: 0xFF336699 becomes "000000ff336699", whose last six digits give "#336699". The
	 * padding keeps small values whole: 0xFF gives "#0000ff".
	 */
	private static String colorToHex(Resources res, int res_id) {
		int color = res.getColor(res_id);

		String resString;
		if(color == 0)
			resString = "#00000000";
		else {
			resString = "000000" + Integer.toHexString(color);
			resString = "#" + resString.substring(resString.length() - 6);
		}

		return resString;
	}
	
	public static void addTeamColor(WebView webView, String page){
		String link_color = colorToHex(webView.getResources(), R.color.html_link_color);
		String def_text_color = colorToHex(webView.getResources(), R.color.html_def_text);
		String def_bg_color = colorToHex(webView.getResources(), R.color.html_def_bg);		

		// The font is referenced by an absolute asset URL, so it loads with the null base URL, and
		// !important makes the text colour override inline styles in the page.
		String res = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<style type=\"text/css\">@font-face {font-family: 'feast'; src: url('file:///android_asset/"
				+ TypefaceHelper.getTypeFacePath(webView.getContext(), TypefaceHelper.TypefaceName.tf_regular)
				+ "') format('opentype');\n}\nbody, p, span {font-family: 'feast'; font-size:"
				+ kFontSize + "; color: " + def_text_color + " !important;  background-color: "+ def_bg_color +"; text-align: left;}\n"
				+ "a{color:"+link_color+";}</style></head><body>"
				+ page + "</body></html>";
		
		webView.loadDataWithBaseURL(null, res, "text/html", "utf-8", null);
	}
	
	public static void addRegulatFonts(WebView webView, String page) {
		// Same conversion done inline without the zero case, so a transparent colour comes out as
		// "#000000".
		String link_color = "000000" + Integer.toHexString(webView.getResources().getColor(R.color.html_link_color));
		link_color = "#" + link_color.substring(link_color.length() - 6);

		String res = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<style type=\"text/css\">@font-face {font-family: 'feast'; src: url('file:///android_asset/"
				+ TypefaceHelper.getTypeFacePath(webView.getContext(), TypefaceHelper.TypefaceName.tf_regular)
				+ "') format('opentype');\n}\nbody, p {font-family: 'feast'; font-size:"
				+ kFontSize + ";}\n"
				+ "a{color:"+link_color+";}</style></head><body>"
				+ page + "</body></html>";

		Log.i("addRegulatFonts", res);

		webView.loadDataWithBaseURL(null, res, "text/html; charset=utf-8", "UTF-8", null);
	}

	public static String addTeamColor(Context context, String page){
		String def_text_color = "000000" + Integer.toHexString(context.getResources().getColor(R.color.html_def_text));
		String def_bg_color = "000000" + Integer.toHexString(context.getResources().getColor(R.color.html_def_bg));
		def_text_color = "#" + def_text_color.substring(def_text_color.length() - 6);
		def_bg_color = "#" + def_bg_color.substring(def_bg_color.length() - 6);
		
		// The colours are applied as an inline style on body rather than in the stylesheet.
		String res = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont; src: url(\"file:///android_asset/"
				+ TypefaceHelper.getTypeFacePath(context, TypefaceHelper.TypefaceName.tf_regular)
				+ "\")}</style></head><body style='font-family: MyFont, serif; font-size: medium; color: "+ def_text_color +"; background-color: " + def_bg_color + "'>"
				+ page + "</body></html>";
		
		Log.i("addTeamColor", res);
		return res;
	}

	public static String addRegulatFonts(Context context, String page) {
		String res = "<html>\n<head>\n<style type=\"text/css\">\n";

		res += "@font-face {\nfont-family: MyFont;\n";
		res += "src: url(\""+ TypefaceHelper.getTypeFacePath(context, TypefaceHelper.TypefaceName.tf_regular) +"\")\n";
		res += "}\n";

		res += "body {\n";
		res += "font-family: MyFont;\n";
		res += "font-size: medium;\n";
        res += "text-align: justify;\n";
		res += "}\n</style>\n";

        res += "</head>\n<body>\n" + page + "</body>\n</html>";

		return res;
	}

}
