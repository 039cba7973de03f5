package com.fenrevia.puleysmart.model;

/**
 * An appliance brand of the IR code library.
 */
public class IrBrand {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
