package com.garnebex.djcoreapp.controller.setting.option;

/**
 * One choice of a time-period list (auto logout, auto hide): its id, shown name, whether it is the
 * chosen one, and the period in minutes. The ids count from 1 in list order.
 */
public class TimePeriodOption {
    public int id;
    public String name;
    public boolean selected;
    public int timePeriod;
}
