/*
 * Gson-bound summary of one family's unread alerts: the JSON keys family_id and family_name fill
 * familyId and familyName, and all three values are exposed only through getters.
 */
package com.fenrevia.puleysmart.model;

import com.google.gson.annotations.SerializedName;

/**
 * A family with its number of unread alerts.
 */
public class AlertFamily {
    @SerializedName("family_id")
    private int familyId;
    @SerializedName("family_name")
    private String familyName;
    private int count;

    public int getFamilyId() {
        return familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public int getCount() {
        return count;
    }
}
