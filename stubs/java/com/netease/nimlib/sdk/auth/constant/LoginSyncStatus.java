// Stand-in for the NetEase IM SDK: the data-sync state after a login, reported to observeLoginSyncDataStatus observers.
package com.netease.nimlib.sdk.auth.constant;

public enum LoginSyncStatus {
    NO_BEGIN, BEGIN_SYNC, SYNC_COMPLETED
}
