package com.fenrevia.puleysmart.model;

/**
 * A permission request the user received (PermissionMessage "receive_authority"); no screen
 * reads its fields yet.
 */
public class ReceivePermissionMessage {
}
