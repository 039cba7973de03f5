package com.fenrevia.puleysmart.biz.speech;

/**
 * A spoken action: the keyword heard and what it asks a device to do.
 */
public class Action {
    public static final int OPEN = 1;
    public static final int CLOSE = 0;
    public static final int STOP = 2;
    public static final int NONE = -1;

    private String name;
    private int oprate;

    public Action(String name, int oprate) {
        this.name = name;
        this.oprate = oprate;
    }

    public String getName() {
        return name;
    }

    /**
     * @return 1 open, 0 close, 2 stop (curtains), -1 none
     */
    public int getOprate() {
        return oprate;
    }
}
