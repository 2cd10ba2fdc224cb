/*
 * Contract for objects that expose a display name through getName.
 */
package com.garnebex.djcore.version;

/**
 * interface NamedItem
 */
public interface NamedItem
{
	String getName();
}
