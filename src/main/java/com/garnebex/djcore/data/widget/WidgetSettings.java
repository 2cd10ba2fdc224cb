/*
 * Gson-mapped widget settings: whether widgets show, a WidgetList of comma-separated display and
 * list strings, and message-count options. normalizeDisplay turns those strings into the transient
 * display and activeWidgetIDs arrays. copyOf, copyInto and copy copy the mapped fields and then
 * normalize, so the derived arrays are rebuilt rather than carried over. Gson skips transient
 * fields, so after parsing the arrays stay empty until normalizeDisplay runs.
 */
package com.garnebex.djcore.data.widget;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.util.DjHelper;

import java.util.Vector;

public class WidgetSettings {
    public static class WidgetList {
        @SerializedName("Display")
        @Since(_VERSION)
        public String display;

        @SerializedName("List")
        @Since(_VERSION)
        public String list;

        @Expose(serialize = false)
        @SerializedName("AlwaysOnDisplay")
        @Since(_VERSION)
        public String alwaysOnDisplay;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public WidgetSettings.WidgetList copy() {
            WidgetSettings.WidgetList copy = new WidgetSettings.WidgetList();
            copy.display = display;
            copy.list = list;
            copy.alwaysOnDisplay = alwaysOnDisplay;
            return copy;
        }
    }

    private static final double _VERSION = 1.0;

    @SerializedName("ShowWidget")
    @Since(_VERSION)
    public int showWidget;

    @SerializedName("WidgetList")
    @Since(_VERSION)
    public WidgetList widgetList;

    @SerializedName("MsgCount")
    @Since(_VERSION)
    public WidgetConfig.ConfigOption[] msgCounts;

    /**
     * Derived from widgetList by normalizeDisplay; transient, so Gson neither reads nor writes
     * them.
     */
    public transient String[] display;
    public transient String[] activeWidgetIDs;
    /**
     * Starts null and is not carried over by copyOf or copyInto.
     */
    public transient String dataVer = null;

    public WidgetSettings() {
        // The separator is used as a String.split pattern, so trailing empty entries are dropped:
        // "A,B," gives two IDs.
        split = ",";
        widgetList = new WidgetList();
        msgCounts = new WidgetConfig.ConfigOption[0];
        display = new String[0];
        activeWidgetIDs = new String[0];
    }

    /**
     * final and transient, so its value stays as the constructor sets it and it is left out of
     * JSON.
     */
    protected final transient String split;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    // Rebuilds display and activeWidgetIDs from widgetList and drops displayed IDs that are not active
    public void normalizeDisplay() {

        // With a null widgetList, both arrays keep their previous contents.
        if (widgetList != null) {


            if (!DjHelper.isNullOrEmpty(widgetList.display)) {
                display = widgetList.display.split(split);
            } else {
                display = new String[0];
            }

            if (!DjHelper.isNullOrEmpty(widgetList.list)) {
                activeWidgetIDs = widgetList.list.split(split);
            } else {
                activeWidgetIDs = new String[0];
            }

            // Collects every displayed ID that has no exact, case-sensitive match among the active
            // IDs.
            Vector<String> notValidatedWidgetIDs = new Vector<String>();
            for (String display : this.display) {
                boolean isValidated = false;
                for (String available : this.activeWidgetIDs) {
                    if (available.equals(display)) {
                        isValidated = true;
                        break;
                    }
                }
                if (!isValidated) {
                    notValidatedWidgetIDs.add(display);
                }
            }

            // Remove from display if it is not existed in activeWidgetIDs
            if (notValidatedWidgetIDs.size() > 0) {
                // Display "A,B,C" with list "A,C" gives one invalid ID, so the new array has
                // length 2 and ends up [A, C].
                String[] normalizedWidgetID = new String[display.length - notValidatedWidgetIDs.size()];
                int i = 0;
                for (String display : this.display) {
                    if (!notValidatedWidgetIDs.contains(display)) {
                        normalizedWidgetID[i++] = display;
                    }
                }
                display = normalizedWidgetID;
            }
        }
    }

    public static WidgetConfig.ConfigOption[] copyMsgCounts(WidgetConfig.ConfigOption[] msgCounts) {
        // A null source array yields an empty array, not null.
        int msgCountSize = 0;
        if (msgCounts != null)
            msgCountSize = msgCounts.length;

        WidgetConfig.ConfigOption[] copy = new WidgetConfig.ConfigOption[msgCountSize];
        for (int i = 0; i < copy.length; i++) {
            // Each option is copied, so the result shares no ConfigOption objects with the source.
            copy[i] = msgCounts[i].copy();
        }
        return copy;
    }


    public static void copyInto(WidgetSettings source, WidgetSettings hookTarget) {
        // If either side is null, the call does nothing.
        if (source == null || hookTarget == null)
            return;

        hookTarget.showWidget = source.showWidget;
        // A missing source list becomes an empty WidgetList, so normalizeDisplay then empties both
        // arrays.
        hookTarget.widgetList = ((source.widgetList != null) ? source.widgetList.copy() : new WidgetList());
        hookTarget.msgCounts = WidgetSettings.copyMsgCounts(source.msgCounts);
        hookTarget.normalizeDisplay();
    }

    public static WidgetSettings copyOf(WidgetSettings source) {
        WidgetSettings copy = new WidgetSettings();
        // A null source gives default settings: the widget is hidden and every array is empty.
        if (source != null) {
            copy.showWidget = source.showWidget;
            copy.widgetList = (source.widgetList != null) ? source.widgetList.copy() : new WidgetList();
            copy.msgCounts = WidgetSettings.copyMsgCounts(source.msgCounts);
            copy.normalizeDisplay();
        }
        return copy;
    }

    /**
     * Subclasses override this; DefaultPage routes it through copyPage.
     */
    public WidgetSettings copy() {
        return WidgetSettings.copyOf(this);
    }

    // Copies this object's settings into the given one
    public void copyFrom(WidgetSettings source) {
        WidgetSettings.copyInto(this, source);
    }


    /**
     * Stored as 1 or 0 to match the integer JSON field.
     */
    public void setShowWidget(boolean is) {
        showWidget = is ? 1 : 0;
    }

    public boolean isShowWidget() {
        // Only 1 counts as shown; a value of 2 read from JSON reads as false.
        return showWidget == 1;
    }

    public boolean isAvailable() {
        return true;
    }
}
