/*
 * Builds and encodes request URLs. getBaseUrl and getHostUrl derive the directory prefix and the
 * host prefix of an http URL, each ending in a slash, and resolveUrl joins a link to whichever
 * prefix fits. A leading "l=1024&" or "l=8192&" marker carries compression level 1 or 2 through
 * resolution and is put back in front of the result. replaceAll substitutes text, and urlEncode
 * percent-encodes it as UTF-8.
 */
package unnamed;

public final class UrlUtils {
	private static int hexBase = 16;
	private static int hexLength = 16;

	/**
	 * Replaces every occurrence of strFrom in strSource with strTo.
	 */
	public static String replaceAll(String strSource, String strFrom, String strTo) {
    	int i=0;
    	String s = strSource;
    	String strOld = strFrom;
    	String strNew = strTo;
    	String strOut = "";
    	
        // An empty strFrom returns the source unchanged; without this check indexOf would match at
        // 0 forever.
        if (s == null || strOld == null || strNew == null || strOld.length() == 0) {
            return s;
        }
        // Each match adds the text before it plus strTo to the output and cuts the source past the
        // match, so inserted text is never rescanned: "a-b-c" with "-" to "+" gives "a+b+c".
        while ((i = s.indexOf(strOld)) != -1) {
            strOut = strOut + s.substring(0, i) + strNew;
            s = s.substring(i + strOld.length());
        }
        strOut = strOut + s;
        return strOut;
	}
	
	public static String getBaseUrl(String strUrl) {
		String strBase = "";
		int i;
		int nLength;
		if (strUrl == null) {
			return strBase;
		}
		strBase = strUrl;
		if (strBase.startsWith("http://") == false) {
			strBase = "http://" + strBase;
		}
		nLength = strBase.length();
    	for (i=nLength-1; i>= 0; i--) {
    		if (strBase.charAt(i) == '/' || strBase.charAt(i) == '\\') {
    			break;
    		}
    	}    	
    	strBase = strBase.substring(0, i+1);
    	/* Hack, in case strBase is just http:// */
    	if (strBase.equals("http://")) {
    		strBase = (strUrl.startsWith("http://") ? strUrl : "http://" + strUrl) + "/";
    	}
		return strBase;
	}
	
	public static String getHostUrl(String strUrl) {
		String strHost = "";
		int i, nLength;
		if (strUrl == null) {
			return strHost;
		}
		strHost = strUrl;
		if (strHost.startsWith("http://")) {
			strHost = strHost.substring(7);
		}
		nLength = strHost.length();
		if (nLength == 0) {
			return strHost;
		}
		for (i=0; i<nLength; i++) {
			if (strHost.charAt(i) == '/' || strHost.charAt(i) == '\\') {
				break;
			}
		}
		if (i < nLength) {
	    	strHost = strHost.substring(0, i + 1);
		} else {
			strHost = strHost + "/";
		}
		strHost = "http://" + strHost;
		return strHost;
	}
	
	public static String resolveUrl( String strUrl, String strBaseUrl, String strHostUrl, int nCompression) {
		String strResult;
		/* Added compression info to url, parse it from url */
		while (true) {
			if (strUrl.startsWith("l=1024&")) {
				nCompression = 1;
				strUrl = strUrl.substring(7);
			} else if (strUrl.startsWith("l=8192&")) {
				nCompression = 2;
				strUrl = strUrl.substring(7);
			}
			if (strUrl.startsWith("./")) {
				strUrl = strUrl.substring(2);
			} else if (strUrl.startsWith("../")) {
				strUrl = strUrl.substring(3);
				//pop string off the right side of the basurl
				do {
					if (strBaseUrl.length() == 0) {
						break;
					}
					strBaseUrl = strBaseUrl.substring(0, strBaseUrl.length() -1 );
				} while (strBaseUrl.endsWith("/") == false);
			} else {
				break;
			}
		}
		// Absolute URLs are kept, root-relative ones join the host prefix without their leading
		// slash, and others join the base; the marker comes from nCompression, even if the URL
		// carried none.
		if (strUrl.startsWith("http://")) {
			if (nCompression == 1) {
				strResult = "l=1024&";
			} else if (nCompression == 2) {
				strResult = "l=8192&";
			} else {
				strResult = "";
			}
			strResult = strResult + strUrl;
		} else if (strUrl.startsWith("/")) {
			if (nCompression == 1) {
				strResult = "l=1024&" + strHostUrl + strUrl.substring(1);
			} else if (nCompression == 2) {
				strResult = "l=8192&" + strHostUrl + strUrl.substring(1);
			} else {
				strResult = strHostUrl + strUrl.substring(1);
			}
		} else {
			if (nCompression == 1) {
				strResult = "l=1024&" + strBaseUrl + strUrl;
			} else if (nCompression == 2) {
				strResult = "l=8192&" + strBaseUrl + strUrl;
			} else {
				strResult = strBaseUrl + strUrl;
			}
		}
		return strResult;
	}
	
	/**
	 * Percent-encodes every character of <code>message</code> using UTF-8 encoding
	 */
	public static String urlEncode(String message) {
		if (message == null) {
			return "";
		}   
		StringBuffer out = new StringBuffer();   
		for (int index = 0; index < message.length(); index++) {     
			char c = message.charAt(index);     
			String sc = String.valueOf(c);      
			// A high surrogate followed by a low one is encoded as a single pair, so getBytes
			// gives its one four-byte UTF-8 sequence.
			if (c >= 0xD800 && c <= 0xDBFF && index + 1 < message.length()
					&& message.charAt(index + 1) >= 0xDC00 && message.charAt(index + 1) <= 0xDFFF) {
				sc = message.substring(index, index + 2);
				index++;
			}
			byte[] utf8 = null;
			try {
				utf8 = sc.getBytes("UTF-8");      
				for (int i = 0; i < utf8.length; i++) {       
					out.append('%');       
					// Every byte becomes two uppercase hex digits, letters and digits included:
					// "a" gives "%61" and "é" gives "%C3%A9".
					out.append("0123456789ABCDEF".charAt((utf8[i] & 0xF0) >> 4));       
					out.append("0123456789ABCDEF".charAt(utf8[i] & 0x0F));
				}
			} catch (Exception e) {
				//Do nothing - ignore this character               
			}
		}
		return (out.toString());
	}
	
}
