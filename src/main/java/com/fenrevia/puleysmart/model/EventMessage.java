/*
 * Carries an action name and a map of extras between components. set overwrites any earlier value
 * for the same key, and get and getInt fall back to the given default when a key is absent.
 */
package com.fenrevia.puleysmart.model;

import java.util.HashMap;
import java.util.Map;

/**
 * EventBus message: an action name plus optional key/value extras.
 */
public class EventMessage {
    private String action;
    private Map<String, Object> extras = new HashMap<>();

    public EventMessage(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void set(String key, Object value) {
        extras.put(key, value);
    }

    /**
     * 取值，没有时返回默认值
     */
    public Object get(String key, Object def) {
        Object value = extras.get(key);
        return value == null ? def : value;
    }

    public int getInt(String key, int def) {
        Object value = extras.get(key);
        // A non-Number value, even a numeric String such as "5", returns def, and a Long or Double
        // is truncated by intValue.
        return value instanceof Number ? ((Number) value).intValue() : def;
    }
}
