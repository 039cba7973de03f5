package com.fenrevia.puleysmart.model;

import java.io.Serializable;

/**
 * Air conditioner state from which the code-table index is computed. Serializable: passed back
 * from the IR setting screen under the "index" extra.
 */
public class AirIndexModel implements Serializable {
    /** 0 开, 1 关 */
    private int c_onoff;
    /** 0 自动, 1 制冷, 2 除湿, 3 送风, 4 制热 */
    private int c_mode;
    /** 温度减 16 */
    private int c_temp;
    /** 风速 */
    private int c_wind;
    /** 风向 */
    private int c_winddir;
    /** 按下的键 */
    private int c_key;
    private int temp_f;

    public int getC_onoff() {
        return c_onoff;
    }

    public void setC_onoff(int c_onoff) {
        this.c_onoff = c_onoff;
    }

    public int getC_mode() {
        return c_mode;
    }

    public void setC_mode(int c_mode) {
        this.c_mode = c_mode;
    }

    public int getC_temp() {
        return c_temp;
    }

    public void setC_temp(int c_temp) {
        this.c_temp = c_temp;
    }

    public int getC_wind() {
        return c_wind;
    }

    public void setC_wind(int c_wind) {
        this.c_wind = c_wind;
    }

    public int getC_winddir() {
        return c_winddir;
    }

    public void setC_winddir(int c_winddir) {
        this.c_winddir = c_winddir;
    }

    public int getC_key() {
        return c_key;
    }

    public void setC_key(int c_key) {
        this.c_key = c_key;
    }

    public int getTemp_f() {
        return temp_f;
    }

    public void setTemp_f(int temp_f) {
        this.temp_f = temp_f;
    }
}
