/*
 * Empty interface with no members, so it adds no behaviour.
 */
package com.garnebex.djcoreapp.view.place.neworder;

public interface TradeOrderMarker
{
}
