/*
 * Gson target for unread message counts: permission, family and total, each read from its own JSON
 * field. A field missing from the JSON stays 0.
 */
package com.fenrevia.puleysmart.model;

import com.google.gson.annotations.SerializedName;

public class UnreadMessageCount {
    @SerializedName("authority_message_count")
    private int permissionMessageCount;
    @SerializedName("family_message_count")
    private int familyMessageCount;
    /**
     * Taken as sent in "all_count"; nothing here computes it from the other two counts.
     */
    @SerializedName("all_count")
    private int allCount;

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getFamilyMessageCount() {
        return familyMessageCount;
    }

    public void setFamilyMessageCount(int familyMessageCount) {
        this.familyMessageCount = familyMessageCount;
    }

    public int getPermissionMessageCount() {
        return permissionMessageCount;
    }

    public void setPermissionMessageCount(int permissionMessageCount) {
        this.permissionMessageCount = permissionMessageCount;
    }
}
