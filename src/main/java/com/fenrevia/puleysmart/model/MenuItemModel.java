package com.fenrevia.puleysmart.model;

/**
 * One entry of the top-right drop-down menu: text and an optional icon (0 = none).
 */
public class MenuItemModel {
    private int icon;
    private String text;

    public MenuItemModel(String text) {
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
