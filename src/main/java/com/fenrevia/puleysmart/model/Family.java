package com.fenrevia.puleysmart.model;

/**
 * A family (home) the user owns or belongs to. irVer is the version of its IR remote data, used to
 * tell whether the local copy is current.
 */
public class Family {
    private int id;
    private String name;
    /** 户主 */
    private User parent;
    /** 当前用户创建的家庭 */
    private boolean myFamily;
    /** 当前选中的家庭 */
    private boolean current;
    private int irVer;

    public Family(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public User getParent() {
        return parent;
    }

    public void setParent(User parent) {
        this.parent = parent;
    }

    public boolean isMyFamily() {
        return myFamily;
    }

    public void setMyFamily(boolean myFamily) {
        this.myFamily = myFamily;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public int getIrVer() {
        return irVer;
    }

    public void setIrVer(int irVer) {
        this.irVer = irVer;
    }
}
