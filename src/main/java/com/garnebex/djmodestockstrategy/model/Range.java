/*
 * Describes one adjustable parameter of a strategy: its placeholder name, title, selection and a
 * default value read from JSON. A runtime override held in newDefault takes precedence over that
 * default.
 */
package com.garnebex.djmodestockstrategy.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Range implements Cloneable {

    @SerializedName("Default")
    @Expose
    private String _default;

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("Selection")
    @Expose
    private String selection;

    @SerializedName("Title")
    @Expose
    private String title;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyDeep();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unannotated, unlike the JSON fields; it starts null and changes only through setNewDefault,
     * which Strategy.selectCombination calls.
     */
    private String newDefault;

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so an empty override falls back to
     * _default; e.g. _default "5" with newDefault "10" gives "10", and with newDefault null gives
     * "5".
     */
    public String getEffectiveDefault() {
        if (TextUtils.isEmpty(newDefault)) {
            return _default;
        }
        return newDefault;
    }

    public void setNewDefault(String newDefault) {
        this.newDefault = newDefault;
    }

    public String getName() {
        return name;
    }

    public String getSelection() {
        return selection;
    }

    /**
     * All fields are Strings, so the shallow clone is already independent and keeps any newDefault
     * override.
     */
    protected Range copyDeep() throws CloneNotSupportedException {
        return (Range) super.clone();
    }
}
