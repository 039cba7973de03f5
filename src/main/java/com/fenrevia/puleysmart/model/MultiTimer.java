package com.fenrevia.puleysmart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One timer as the user sees it: the gateway timers that share a time, repeat days and status
 * (a scene timer spread over several gateways gives several).
 */
public class MultiTimer {
    /** "HH:mm" */
    private String executeTime;
    /** 7 chars of 0/1, Sunday first */
    private String repeat;
    /** 1 开启, 0 关闭 */
    private int status;
    private List<Timer> timers = new ArrayList<>();

    public MultiTimer(String executeTime, String repeat, int status) {
        this.executeTime = executeTime;
        this.repeat = repeat;
        this.status = status;
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public String getRepeat() {
        return repeat;
    }

    public int getStatus() {
        return status;
    }

    public List<Timer> getTimers() {
        return timers;
    }
}
