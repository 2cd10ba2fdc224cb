/*
 * Declares a table column for TableProvider, TableSpec and TableStore: title, value, label, color,
 * width, alignment, sort order, format and visibility.
 */
package com.garnebex.djcore.data.news;

public interface ColumnInfo {
    String getTitle();

    void setValue(String value);

    void setWidth(int width);

    String getValue();

    void setLabel(String label);

    void setAlign(int align);

    String getColor();

    void setColor(String color);

    void setSortOrder(int sortOrder);

    int getWidth();

    int getAlign();

    int getSortOrder();

    String getFormat();

    boolean isVisible();
}
