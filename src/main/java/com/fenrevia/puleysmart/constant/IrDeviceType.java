/*
 * Integer kinds of infrared appliance; the values are not contiguous, and TID_MATCH is negative.
 */
package com.fenrevia.puleysmart.constant;

public interface IrDeviceType {
    int TID_CUSTOM = 0;
    int TID_AIR = 1;
    int TID_TV = 2;
    int TID_TV_BOX = 3;
    int TID_PROJECTOR = 8;
    int TID_FAN = 5;
    int TID_NET_BOX = 10;
    int TID_MATCH = -2;
}
