/*
 * Stateless string helpers for HTML bodies, used through one eagerly created shared instance.
 * wrapInHtml turns line breaks into <br> and wraps the text in html and font tags. stripCdata
 * removes a surrounding CDATA section. isHtmlWrapped reports whether text already starts with an
 * html tag and ends with its closing tag.
 */
package com.garnebex.djcoreview.view.onlinesigning;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HtmlFormatter{
	
    private static final Logger logger = LoggerFactory.getLogger(HtmlFormatter.class);

	private static HtmlFormatter ourInstance = new HtmlFormatter();	
    private final String TAG =  getClass().getSimpleName();
    
    private final String TAG_HTML_START    = "<html";
    private final String TAG_HTML_BEGIN    = "<html>";
    private final String TAG_HTML_END      = "</html>";
    private final String TAG_FONT_BEGIN    = "<font>";
    private final String TAG_FONT_END      = "</font>";
    
    private final String REPLACE_TOKEN_1   = "\r\n";
    private final String REPLACE_TOKEN_2   = "\r";
    private final String REPLACE_TOKEN_3   = "\n";
    
    private final String REPLACE_TARGET    = "<br>";
    
    private final String TAG_CDATA_BEGIN   = "<![cdata[";
    private final String TAG_CDATA_END     = "]]>";
    
    public static HtmlFormatter getInstance() {
        return ourInstance;
    }

	private HtmlFormatter() {
	}
	
	public String wrapInHtml(String string, String fontsize) {
		
		String html = "";
		String target = string;

		// \r\n must be replaced before the lone \r and \n, or "a\r\nb" would become "a<br><br>b"
		// instead of "a<br>b". A null or empty input comes back as "", giving
		// "<html><font></font></html>".
		target    = replaceAll(target, REPLACE_TOKEN_1, REPLACE_TARGET);
		target    = replaceAll(target, REPLACE_TOKEN_2, REPLACE_TARGET);
		target    = replaceAll(target, REPLACE_TOKEN_3, REPLACE_TARGET);

		 StringBuffer htmlBuffer = new StringBuffer();
		 htmlBuffer.append(TAG_HTML_BEGIN);
		 htmlBuffer.append(TAG_FONT_BEGIN);
		 
		 htmlBuffer.append(target);
		 
         htmlBuffer.append(TAG_FONT_END);
		 htmlBuffer.append(TAG_HTML_END);
		 html = htmlBuffer.toString();
		
		return html;
	}

	public String stripCdata(String string) {
		String target = "" + string;
		if(string == null){
			return "";
		} else if(string.isEmpty()){
			return target;
		}
	
		int lenString = target.length();
		

		int lenCdata_B = TAG_CDATA_BEGIN.length(); // 9	
		int lenCdata_E = TAG_CDATA_END.length();   // 3
		
		int lenCdata =  lenCdata_B + lenCdata_E;
		
		// Anything under 12 characters (9 for the opening marker plus 3 for the closing one)
		// cannot hold both markers and is returned unchanged.
		if(lenString < lenCdata ){
			return target;
		}
		
		// Both ends are compared ignoring case, so "<![CDATA[abc]]>" becomes "abc"; a string with
		// only one of the markers is returned unchanged.
		if(TAG_CDATA_BEGIN.compareToIgnoreCase(string.substring(0, lenCdata_B)) != 0)
		{
			return target;
		}

		if(TAG_CDATA_END.compareToIgnoreCase(string.substring(lenString-lenCdata_E, lenString)) != 0)
		{
			return target;
		}
		
		target = target.substring(lenCdata_B, lenString-lenCdata_E );
		
		return target;
	}
	
	public boolean isHtmlWrapped(String htmlWrapped) {
		
		boolean bHtmlWrapped = false;
		
		if(htmlWrapped == null){
			return bHtmlWrapped;
		} else if(htmlWrapped.isEmpty()){
			return bHtmlWrapped;
		}
	
		int lenString = htmlWrapped.length();
		int lenHtml_B = TAG_HTML_START.length(); // 5	
		int lenHtml_E = TAG_HTML_END.length();   // 7
		
		int lenHtml =  lenHtml_B + lenHtml_E;
		
		// A string under 12 characters, the 5-character start plus the 7-character end, cannot
		// hold both tags.
		if(lenString < lenHtml ){
			return bHtmlWrapped;
		}
		
		// Only the 5-character prefix "<html" is checked, so '<html lang="en">...</html>' counts
		// as wrapped, while content that starts with a doctype does not.
		if(TAG_HTML_START.compareToIgnoreCase(htmlWrapped.substring(0, lenHtml_B)) != 0){
			return bHtmlWrapped;
		} else if(TAG_HTML_END.compareToIgnoreCase(htmlWrapped.substring(lenString-lenHtml_E, lenString)) != 0){
			return bHtmlWrapped;
		}
		bHtmlWrapped = true;
		
		return bHtmlWrapped;
	}
	
	/*
	 *  Replaces every occurrence of strToken; null or empty input gives an empty string.
	 */
	private String replaceAll(final String strTarget, final String strToken, final String strReplace) 
	{
		if(strTarget == null || strTarget.isEmpty()){
			return "";
		}
		
		return strTarget.replace(strToken, strReplace);
	}
	
}
