/*
 * Carries a built route from PathFloor to its PathAsync callback. The path, pathPaint and
 * blurPaint arrays share indexes, one slot per route object in dist order. directionList pairs by
 * index with directionKeysList, whose entries are the points those instructions are keyed to.
 */
package com.meltatix.cmxsdk.path;

import android.graphics.Paint;
import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

public class PathPOJO implements Serializable {
    private Path path[];
    private Paint pathPaint[], blurPaint[];
    private ArrayList<float[]> directionKeysList;
    private ArrayList<NavigationPOJO> directionList;
    /**
     * Holds turn arrows from the last route that had points.
     */
    private ArrayList<Path> arrowList;
    /**
     * The last non-empty point read, or {-1, -1} when there was none.
     */
    private float[] endPoints;

    public Path[] getPath() {
        return path;
    }

    public void setPath(Path[] path) {
        this.path = path;
    }

    public Paint[] getPathPaint() {
        return pathPaint;
    }

    public void setPathPaint(Paint[] pathPaint) {
        this.pathPaint = pathPaint;
    }

    public Paint[] getBlurPaint() {
        return blurPaint;
    }

    public void setBlurPaint(Paint[] blurPaint) {
        this.blurPaint = blurPaint;
    }

    public ArrayList<float[]> getDirectionKeysList() {
        return directionKeysList;
    }

    public void setDirectionKeysList(ArrayList<float[]> directionKeysList) {
        this.directionKeysList = directionKeysList;
    }

    public ArrayList<NavigationPOJO> getDirectionList() {
        return directionList;
    }

    public void setDirectionList(ArrayList<NavigationPOJO> directionList) {
        this.directionList = directionList;
    }

    public ArrayList<Path> getArrowList() {
        return arrowList;
    }

    public void setArrowList(ArrayList<Path> arrowList) {
        this.arrowList = arrowList;
    }

    public float[] getEndPoints() {
        return endPoints;
    }

    public void setEndPoints(float[] endPoints) {
        this.endPoints = endPoints;
    }
}
