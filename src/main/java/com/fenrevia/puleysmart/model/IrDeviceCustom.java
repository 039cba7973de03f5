/*
 * Holds one learned key of a custom IR device as an id, a key name (JSON key_name) and a code.
 * equals and hashCode use only id, so two keys with the same id match in lists and sets whatever
 * their name or code.
 */
package com.fenrevia.puleysmart.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user-learned key of a custom IR device; two keys are equal when their ids are.
 */
public class IrDeviceCustom {
    private String id;
    @SerializedName("key_name")
    private String keyName;
    private String code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IrDeviceCustom)) return false;
        String otherId = ((IrDeviceCustom) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, consistent with equals treating two null ids as equal.
        return id == null ? 0 : id.hashCode();
    }
}
