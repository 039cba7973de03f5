package com.fenrevia.puleysmart.model;

/**
 * A key (function) of an IR code library model; id is matched against IrBrandCode.kfid.
 */
public class IrMode {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
