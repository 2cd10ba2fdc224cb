/*
 * Source of a single int value, read through getValue on demand.
 */
package com.garnebex.djcore.theme;

public interface IntegerProvider
{
    int getValue();
}
