/*
 * Declares an empty interface with no members, usable only as a type tag.
 */
package com.garnebex.djcoreapp.mode.place.more.cachebox;

public interface PlaceCacheBoxMarker {
}
