/*
 * Contract for objects that expose a string key through getKey.
 */
package com.garnebex.djcore.version;

/**
 * interface KeyedItem
 */
public interface KeyedItem
{
	String getKey();
}
