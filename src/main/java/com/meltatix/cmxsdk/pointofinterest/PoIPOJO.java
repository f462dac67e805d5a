/*
 * Mutable holder for one point of interest: its name, map coordinates, an id and an optional
 * ImageButton. Entries parsed by PoIFloor set only the name and coordinates. The id stays 0 and
 * imageButton stays null until the five-argument constructor or the setters fill them.
 */
package com.meltatix.cmxsdk.pointofinterest;

import android.widget.ImageButton;

public class PoIPOJO {

    private String poiName;
    private float poiX;
    private float poiY;
    private int poiId;
    /**
     * Holds a view reference, so keeping entries alive also keeps that button and its Context
     * alive.
     */
    private ImageButton imageButton;

    public PoIPOJO() {

    }

    public PoIPOJO(String poiName, float poiX, float poiY) {
        this.poiName = poiName;
        this.poiX = poiX;
        this.poiY = poiY;
    }

    public PoIPOJO(String poiName, float poiX, float poiY, int poiId, ImageButton imageButton) {
        this.poiName = poiName;
        this.poiX = poiX;
        this.poiY = poiY;
        this.poiId = poiId;
        this.imageButton = imageButton;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public float getPoiX() {
        return poiX;
    }

    public void setPoiX(float poiX) {
        this.poiX = poiX;
    }

    public float getPoiY() {
        return poiY;
    }

    public void setPoiY(float poiY) {
        this.poiY = poiY;
    }

    public int getPoiId() {
        return poiId;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public ImageButton getImageButton() {
        return imageButton;
    }

    public void setImageButton(ImageButton imageButton) {
        this.imageButton = imageButton;
    }
}
