/*
 * Mutable group of RotateInfo entries under one rotate name and sort id. The list starts empty and
 * is exposed directly, so callers add entries through getRotateInfos.
 */
package com.selnolix.tvmall.model.metadata;

import java.util.ArrayList;
import java.util.List;

public class RotateModule {
    private int sortid;
    private String rotateName;
    private List<RotateInfo> rotateInfos;

    public RotateModule() {
        // Starts as an empty list, so getRotateInfos is non-null until setRotateInfos replaces it.
        rotateInfos = new ArrayList<>();
    }

    public int getSortid() {
        return sortid;
    }

    public void setSortid(int sortid) {
        this.sortid = sortid;
    }

    public String getRotateName() {
        return rotateName;
    }

    public void setRotateName(String rotateName) {
        this.rotateName = rotateName;
    }

    /**
     * Returns the stored list itself, so changes made through it change this module.
     */
    public List<RotateInfo> getRotateInfos() {
        return rotateInfos;
    }

    /**
     * Replaces the list reference as given; passing null makes getRotateInfos return null.
     */
    public void setRotateInfos(List<RotateInfo> rotateInfos) {
        this.rotateInfos = rotateInfos;
    }
}
