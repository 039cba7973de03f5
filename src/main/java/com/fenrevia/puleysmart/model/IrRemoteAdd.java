package com.fenrevia.puleysmart.model;

/**
 * Result of adding an IR remote centre: its new id.
 */
public class IrRemoteAdd {
    private int id;

    public int getId() {
        return id;
    }
}
