package com.fenrevia.puleysmart.model;

/**
 * A room name offered when creating a family, ticked or not; preset is false for a name the user
 * typed.
 */
public class RoomAdd {
    private String name;
    private boolean checked;
    private boolean preset = true;

    public RoomAdd(String name) {
        this.name = name;
    }

    public RoomAdd(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public RoomAdd(String name, boolean checked, boolean preset) {
        this.name = name;
        this.checked = checked;
        this.preset = preset;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
