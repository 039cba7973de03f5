/*
 * Gson target for permission messages: the JSON arrays "send_authority" and "receive_authority"
 * map onto two lists of message objects. The fields have no initializers, so an array missing from
 * the JSON leaves its list null rather than empty. Callers of either getter must handle null.
 */
package com.fenrevia.puleysmart.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PermissionMessage {
    @SerializedName("send_authority")
    private List<SendPermissionMessage> sendPermissionMessages;
    @SerializedName("receive_authority")
    private List<ReceivePermissionMessage> receivePermissionMessages;

    public List<SendPermissionMessage> getSendPermissionMessages() {
        return sendPermissionMessages;
    }

    public void setSendPermissionMessages(List<SendPermissionMessage> sendPermissionMessages) {
        this.sendPermissionMessages = sendPermissionMessages;
    }

    public List<ReceivePermissionMessage> getReceivePermissionMessages() {
        return receivePermissionMessages;
    }

    public void setReceivePermissionMessages(List<ReceivePermissionMessage> receivePermissionMessages) {
        this.receivePermissionMessages = receivePermissionMessages;
    }
}
