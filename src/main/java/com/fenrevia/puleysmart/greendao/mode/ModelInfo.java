package com.fenrevia.puleysmart.greendao.mode;

/**
 * Entity of table "MODEL_INFO" (see ModelInfoDao).
 * A remote model (code table) known to the app.
 */
public class ModelInfo {

    private Long id;
    private String modelId;
    private String name;

    public ModelInfo() {
    }

    public ModelInfo(Long id, String modelId, String name) {
        this.id = id;
        this.modelId = modelId;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
