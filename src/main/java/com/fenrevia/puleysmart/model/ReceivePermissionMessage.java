package com.fenrevia.puleysmart.model;

/**
 * A permission request the user received (PermissionMessage "receive_authority"): its text and time, as a message
 * has.
 */
public class ReceivePermissionMessage extends Message.Item {
}
