package com.fenrevia.puleysmart.model;

/**
 * A permission request the user sent (PermissionMessage "send_authority"); no screen reads its
 * fields yet.
 */
public class SendPermissionMessage {
}
