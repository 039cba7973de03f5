package cn.garlefen.nimlib.entity;

/**
 * 门铃工作模式参数，作为 "mode" 命令的 flag 以 JSON 发送
 */
public class DoorbellModelParam {
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
