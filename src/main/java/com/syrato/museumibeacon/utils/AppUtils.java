package com.syrato.museumibeacon.utils;

import android.util.Log;

import java.util.Collection;
import java.util.List;

public class AppUtils {

	/**
	 * Seeds the hash with the list size, then computes res*111 + l for each element, so order
	 * matters and overflow wraps. For example, [2, 5] gives 2 → 2*111+2 = 224 → 224*111+5 = 24869.
	 * Null or empty gives 0.
	 */
	public static long  listHash(List<Long> list) {
		long res = 0;
		if (list!=null && list.size()>0) {
			res = list.size();
			for (long l : list) res = res*111 + l;
		}
		return res;
	}

	/**
	 * Logs lines such as "ids [1,2,3]". A null def logs just the bracketed list.
	 */
	public static void showList(String def, Collection<Long> list) {
		String res = "";
		def = def==null ? "[" : def+" [";
		if (list!=null && list.size()>0) {
			for (long l : list) {
				if (res.length()>0) res+=",";
				res += String.valueOf(l);
			}
		}
		Log.i("showList", (def==null ? "" : def)+res+"]");
	}	
	
	  public static boolean isValidEmail(String emailString)
	    {
		  	// Null or empty input is false. The domain must end with a 2 to 6 letter suffix.
		  	return emailString!=null && emailString.length()>0 ? emailString.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}") : false;
	    }
		
	  /**
	   * Keeps only digits and the first dot, so signs and letters are dropped: "v1.2.3" becomes
	   * "1.23", which is 1.23. Text with no digits fails to parse and gives 0. str must not be
	   * null.
	   */
	  public static double parseToDouble(String str)
	  {
		  StringBuilder res = new StringBuilder();
		  boolean dot = true;
		  for(int i=0;i<str.length();i++)
		  {
		    char c = str.charAt(i);
		    if(c>='0' && c<='9')
		    	res.append(c);
		    else if(dot && c=='.')
		    {
		      res.append(c);
		      dot=false;
		    }
		  }
		  double d = 0;
		  try {
			  d = Double.parseDouble(res.toString());
		  } catch (Exception e) {
		  }
		  return d;
		} //parseToDouble

	  /** True when the dotted version is newer than the other, part by part: 2.1.10 is newer than 2.1.5. */
	  public static boolean isNewerVersion(String version, String than)
	  {
		  String[] a = version.split("\\."), b = than.split("\\.");
		  for (int i = 0; i < Math.max(a.length, b.length); i++) {
			  // A missing part counts as 0, so "2.1" versus "2.1.0" is false. Parts go through
			  // parseToDouble, so "5-beta" reads as 5.
			  double x = i < a.length ? parseToDouble(a[i]) : 0, y = i < b.length ? parseToDouble(b[i]) : 0;
			  if (x != y) return x > y;
		  }
		  return false;
	  }
	  
	
}
