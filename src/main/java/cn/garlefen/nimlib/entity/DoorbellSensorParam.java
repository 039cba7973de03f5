package cn.garlefen.nimlib.entity;

/**
 * 门铃人体感应参数，作为 "sensor" 命令的 flag 以 JSON 发送
 */
public class DoorbellSensorParam {
    // 0 关闭，1 开启
    private int enable;
    private int sensitivity;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }
}
