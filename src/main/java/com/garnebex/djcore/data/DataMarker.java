/*
 * Empty interface with no methods, usable only as a type marker.
 */
package com.garnebex.djcore.data;

public interface DataMarker
{
}
