/*
 * Mutable holder of four values, a string, two ints and a Bitmap, each exposed through a plain
 * getter and setter with no checks or copying; the ints default to 0 and the string and bitmap to
 * null until set.
 */
package com.meltatix.cmxsdk.floormap;

import android.graphics.Bitmap;

public class DirectionPOJO {
    private String direction;
    private int directionImage, directionDistance;
    private Bitmap bitmap;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public int getDirectionImage() {
        return directionImage;
    }

    public void setDirectionImage(int directionImage) {
        this.directionImage = directionImage;
    }

    public int getDirectionDistance() {
        return directionDistance;
    }

    public void setDirectionDistance(int directionDistance) {
        this.directionDistance = directionDistance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
