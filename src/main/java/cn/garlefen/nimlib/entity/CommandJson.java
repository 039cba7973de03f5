/*
 * Mutable holder for one doorbell command's three string fields, filled through setters before it
 * becomes the JSON text the class comment shows; any field left unset stays null.
 */
package cn.garlefen.nimlib.entity;

/**
 * 发给门铃的命令，以 JSON 文本消息发送：{"commandType":..., "command":..., "flag":...}
 */
public class CommandJson {
    private String commandType;
    private String command;
    private String flag;

    public String getCommandType() {
        return commandType;
    }

    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
