/*
 * Plain holder of date and time parts, each kept as a string.
 */
package com.garnebex.djcoreapp.mode.news.newshelper;

public class DateParts {
    public String year;
    public String month;
    public String day;
    public String hour;
    public String minute;
    public String second;
}
