package com.fenrevia.puleysmart.model;

/**
 * A permission request the user sent (PermissionMessage "send_authority"): its text and time, as a message has.
 */
public class SendPermissionMessage extends Message.Item {
}
