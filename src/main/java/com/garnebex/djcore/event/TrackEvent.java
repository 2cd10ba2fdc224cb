/*
 * Carries a tracking event as a kind plus three untyped objects for info, options and source.
 * Through NamedItem, each kind exposes a string name; for example TradeOrder yields "Trade_Order".
 */
package com.garnebex.djcore.event;

import com.garnebex.djcore.version.NamedItem;

public class TrackEvent extends BaseEvent {
    public enum TrackEventKind implements NamedItem {
        PV("pv"),
        TradeOrder("Trade_Order"),
        Empty("");

        private String value = "";

        TrackEventKind(String value) {
            this.value = value;
        }

        @Override
        public String getName() {
            // Empty returns an empty string.
            return value;
        }
    }

    public TrackEventKind mKind;
    public Object mInfoObj;
    public Object mOptionsObj;
    public Object mSourceObj;

    public TrackEvent(TrackEventKind kind, Object infoObj, Object optionsObj, Object sourceObj) {
        mKind = kind;
        mInfoObj = infoObj;
        mOptionsObj = optionsObj;
        mSourceObj = sourceObj;
    }
}
