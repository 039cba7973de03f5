package com.fenrevia.puleysmart.model;

/**
 * Number of unread alerts.
 */
public class AlertCount {
    private int count;

    public int getCount() {
        return count;
    }
}
