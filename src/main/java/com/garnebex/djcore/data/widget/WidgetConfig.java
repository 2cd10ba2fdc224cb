/*
 * Gson model for widget configuration: a default page, pages per broker key, and page modes with
 * their message-count options. DefaultPage extends WidgetSettings with a display count and a home
 * list. Its copy path builds a new page, copies the fields and then calls normalizeDisplay, so the
 * derived display arrays match the copied widget list. Every mapped field is tagged @Since with
 * the 1.0 constant.
 */
package com.garnebex.djcore.data.widget;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.Map;

public class WidgetConfig {
    /**
     * copy makes a new option that holds the same id, title and value strings; clone returns that
     * copy.
     */
    public static class ConfigOption {

        @SerializedName("ID")
        @Since(_VERSION)
        public String id;

        @SerializedName("Title")
        @Since(_VERSION)
        public String title;

        @SerializedName("Value")
        @Since(_VERSION)
        public String value;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public ConfigOption copy() {
            ConfigOption copy = new ConfigOption();
            copy.id = id;
            copy.value = value;
            copy.title = title;
            return copy;
        }
    }

    /**
     * Mode entry with an id, title and its own message-count options; as a non-static inner class,
     * creating one in code needs an enclosing WidgetConfig instance.
     */
    public class PageMode {

        @SerializedName("ID")
        @Since(_VERSION)
        public String id;

        @SerializedName("Title")
        @Since(_VERSION)
        public String title;

        @SerializedName("MsgCount")
        @Since(_VERSION)
        public WidgetConfig.ConfigOption[] msgCounts;
    }

    /**
     * Home list strings; copy gives a new DisplayList that holds the same two strings.
     */
    public class DisplayList {
        @SerializedName("Display")
        @Since(_VERSION)
        public String display;

        @SerializedName("List")
        @Since(_VERSION)
        public String list;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public DisplayList copy() {
            WidgetConfig.DisplayList copy = new DisplayList();
            copy.display = display;
            copy.list = list;
            return copy;
        }
    }

    public static class DefaultPage extends WidgetSettings {
        @SerializedName("WidgetDisplayCount")
        @Since(_VERSION)
        public int widgetDisplayCount;

        @SerializedName("HomeList")
        @Since(_VERSION)
        public WidgetConfig.DisplayList homeList;

        /**
         * Both copy and clone go through copyPage, so a copied DefaultPage keeps its subclass
         * fields instead of becoming a plain WidgetSettings.
         */
        @Override
        public WidgetSettings copy() {
            return (WidgetSettings) copyPage();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copyPage();
        }

        @Override
        public void normalizeDisplay() {
            super.normalizeDisplay();
            // Runs after super has rebuilt activeWidgetIDs. A count of zero or less falls back to
            // the number of active IDs; for example, list "A,B,C" with count 0 gives 3.
            if (widgetDisplayCount <= 0)
                widgetDisplayCount = activeWidgetIDs.length;
        }

        public WidgetConfig.DefaultPage copyPage() {
            WidgetConfig.DefaultPage copy = new WidgetConfig.DefaultPage();
            // homeList and widgetList are dereferenced here, so both must be set on the source
            // page.
            copy.homeList = homeList.copy();
            copy.widgetDisplayCount = widgetDisplayCount;
            copy.widgetList = widgetList.copy();
            copy.showWidget = showWidget;
            // The new array holds the same ConfigOption objects, unlike
            // WidgetSettings.copyMsgCounts, which copies each one; a null source keeps the empty
            // array from the constructor.
            if (msgCounts != null) {
                copy.msgCounts = new WidgetConfig.ConfigOption[msgCounts.length];
                for (int i = 0; i < copy.msgCounts.length; i++)
                    copy.msgCounts[i] = msgCounts[i];
            }
            // Derives display and activeWidgetIDs for the copy and applies the display-count
            // fallback.
            copy.normalizeDisplay();
            return copy;
        }
    }

    private static final double _VERSION = 1.0;

    @SerializedName("Default")
    @Since(_VERSION)
    public WidgetConfig.DefaultPage pageSetting;

    /**
     * Each broker key maps to a complete DefaultPage.
     */
    @SerializedName("Brokers")
    @Since(_VERSION)
    public Map<String, WidgetConfig.DefaultPage> brokers;

    @SerializedName("Modes")
    @Since(_VERSION)
    public WidgetConfig.PageMode[] pageModes;
}
