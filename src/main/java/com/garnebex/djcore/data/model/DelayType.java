package com.garnebex.djcore.data.model;

/**
 * How a quote is delayed: real time, delayed by minutes, end of day, or closing values only.
 */
public enum DelayType {
    Normal,
    Delay,
    EOD,
    CLOSE
}
