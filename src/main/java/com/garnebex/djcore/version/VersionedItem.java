/*
 * Contract for objects that report an integer version code through getVersionCode.
 */
package com.garnebex.djcore.version;

/**
 * interface VersionedItem
 */
public interface VersionedItem
{
	int getVersionCode();
}
