/*
 * WifiDevice subclass that adds no state or behavior of its own.
 */
package com.fenrevia.puleysmart.model;

/**
 * 智能插座
 */
public class WifiSocket extends WifiDevice {

    public WifiSocket(){
        super();
    }
}
