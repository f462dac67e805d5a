/*
 * Holds either one route step or one merged turn-by-turn instruction. It carries the scaled
 * distance, the direction text and its drawable resource, the step's major axis and increment, and
 * the start and reached points.
 */
package com.meltatix.cmxsdk.path;

public class NavigationPOJO {

    private float distance;
    private String direction;
    /**
     * This stays zero unless a setter assigns a drawable; PathFloor sets it only on merged
     * instructions.
     */
    private int imageResource;
    private String majorAxis;
    /**
     * currentXY is set only on the first step of a route and on merged instructions; other steps
     * leave it null.
     */
    private float[] currentXY,
            reachedXY;
    private int increment;

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public float[] getReachedXY() {
        return reachedXY;
    }

    public void setReachedXY(float[] reachedXY) {
        this.reachedXY = reachedXY;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getMajorAxis() {
        return majorAxis;
    }

    public void setMajorAxis(String majorAxis) {
        this.majorAxis = majorAxis;
    }

    public int getIncrement() {
        return increment;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public float[] getCurrentXY() {
        return currentXY;
    }

    public void setCurrentXY(float[] currentXY) {
        this.currentXY = currentXY;
    }
}
