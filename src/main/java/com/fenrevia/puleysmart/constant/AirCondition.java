/*
 * Integer codes for air-conditioner power, mode, fan speed and temperature-index settings.
 */
package com.fenrevia.puleysmart.constant;

public interface AirCondition {
    int POWER_ON = 0;
    int POWER_OFF = 1;

    int MODE_AUTO = 0;
    int MODE_COLD = 1;
    int MODE_DRY = 2;
    int MODE_HOT = 3;
    int MODE_WIND = 4;

    int SPEED_AUTO = 0;
    int SPEED_LIGHT = 1;
    int SPEED_MID = 2;
    int SPEED_STRONG = 3;

    int TEMP_MIN = 0;
    int TEMP_MAX = 14;
    /**
     * Evaluates to 14 - 0 + 2 = 16, one more than the 15 indices from TEMP_MIN to TEMP_MAX
     * inclusive.
     */
    int TEMP_SUM=TEMP_MAX-TEMP_MIN+2;
}
