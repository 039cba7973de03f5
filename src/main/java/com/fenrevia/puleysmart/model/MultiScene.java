package com.fenrevia.puleysmart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene as the user sees it (name and picture), made of one Scene per gateway it uses.
 */
public class MultiScene implements Cloneable {
    private String name;
    /** 图片序号: index into SceneManager.PIC_ARRAY (the gateway keeps it + 1 in the scene name) */
    private int pic;
    private List<Scene> scenes = new ArrayList<>();
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    /**
     * The part of this scene stored on the given gateway, or null.
     */
    public Scene getScene(String gatewayUuid) {
        for (Scene scene : scenes) {
            if (scene.getUuid() != null && scene.getUuid().equals(gatewayUuid)) {
                return scene;
            }
        }
        return null;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Copy with its own list holding the same Scene objects.
     */
    @Override
    public MultiScene clone() throws CloneNotSupportedException {
        MultiScene copy = (MultiScene) super.clone();
        copy.scenes = new ArrayList<>(scenes);
        return copy;
    }

    /**
     * Copy of name, pic and selection with an empty scene list.
     */
    public MultiScene cloneWithoutScenes() throws CloneNotSupportedException {
        MultiScene copy = (MultiScene) super.clone();
        copy.scenes = new ArrayList<>();
        return copy;
    }
}
