package com.fenrevia.puleysmart.model;

/**
 * Result of adding a gateway to a family: the gateway's id.
 */
public class AddGatewayResult {
    private int id;

    public int getId() {
        return id;
    }
}
