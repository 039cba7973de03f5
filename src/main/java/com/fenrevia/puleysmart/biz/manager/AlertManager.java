/*
 * Maps an alert type string to its description string resource by exact match, treating any
 * unknown value as a gas alert.
 */
package com.fenrevia.puleysmart.biz.manager;

import com.fenrevia.puleysmart.R;

public class AlertManager {

    /**
     * 根据不同警报类型获取警报描述资源id
     */
    public static int getDescResIdByType(String type) {
        if (type.equals("gas"))
            return R.string.gas_alert;
        else if (type.equals("smoke"))
            return R.string.smoke_alert;
        else if (type.equals("water"))
            return R.string.water_alert;
        else if (type.equals("pir"))
            return R.string.pir_alert;
        else if (type.equals("door"))
            return R.string.door_alert;
        else if (type.equals("danger_btn"))
            return R.string.sos_alert;

        // Unrecognised types fall back to the gas text; for example, "fire" yields
        // R.string.gas_alert.
        return R.string.gas_alert;
    }
}
