/*
 * Reads android-namespace attributes from an XML attribute set as raw resource ids. Each reader
 * returns 0 when the attribute is missing or holds a literal value instead of a resource
 * reference, and the helpers treat 0 as nothing to theme.
 */
package com.garnebex.djcoreview.widget.helper;

import android.util.AttributeSet;

public class AttributeResolver
{
	static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";
	
	public static int readBackground(AttributeSet attributes)
	{
		return attributes.getAttributeResourceValue(ANDROID_SCHEMA, "background", 0);
	}
	
	/**
	 * A width written as match_parent, wrap_content or a literal dimension yields 0; only a
	 * resource reference yields an id.
	 */
	public static int readLayoutWidth(AttributeSet attributes)
	{
		return attributes.getAttributeResourceValue(ANDROID_SCHEMA, "layout_width", 0);
	}
	
	public static int readLayoutHeight(AttributeSet attributes)
	{
		return attributes.getAttributeResourceValue(ANDROID_SCHEMA, "layout_height", 0);
	}
	public static int readText(AttributeSet attributes)
	{
		return attributes.getAttributeResourceValue(ANDROID_SCHEMA, "text", 0);
	}
	
	public static int readHint(AttributeSet attributes)
	{
		return attributes.getAttributeResourceValue(ANDROID_SCHEMA, "hint", 0);
	}
	
	public static int readTextColor(AttributeSet attributes)
	{
		return attributes.getAttributeResourceValue(ANDROID_SCHEMA, "textColor", 0);
	}
	
	public static int readTextSize(AttributeSet attributes)
	{
		return attributes.getAttributeResourceValue(ANDROID_SCHEMA, "textSize", 0);
	}
	public static int readTextStyle(AttributeSet attributes)
	{
		return attributes.getAttributeResourceValue(ANDROID_SCHEMA, "textStyle", 0);
	}

}
