package com.fenrevia.puleysmart.model;

/**
 * 多功能情景按键: each of its keys is bound to a device (BaseDevice) or a scene (Scene), or to
 * nothing (null).
 */
public class Key extends BaseDevice {
    private int keyId;
    private Object[] datas = new Object[4];

    public Key(String name, String type, String mac, Gateway gateway, String protocol) {
        super(name, type, mac, gateway, protocol);
    }

    public int getKeyId() {
        return keyId;
    }

    public Object[] getDatas() {
        return datas;
    }
}
