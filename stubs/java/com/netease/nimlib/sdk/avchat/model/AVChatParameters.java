// Stand-in for the NetEase AVChat SDK: a set of call parameters, each under a typed key.
package com.netease.nimlib.sdk.avchat.model;

import java.util.HashMap;
import java.util.Map;

public class AVChatParameters {
    final Map<String, Object> values = new HashMap<>();

    public static class Key<T> {
        final String name;

        public Key(String name) {
            this.name = name;
        }
    }

    public <T> void set(Key<T> key, T value) {
        values.put(key.name, value);
    }

    public void setAll(AVChatParameters parameters) {
        values.putAll(parameters.values);
    }
}
