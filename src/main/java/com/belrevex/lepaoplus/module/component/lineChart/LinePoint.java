/*
 * Stores one data coordinate, fixed at construction, plus the hit-test Path and Region that the
 * drawing code attaches later for touch lookup.
 */
package com.belrevex.lepaoplus.module.component.lineChart;

import android.graphics.Path;
import android.graphics.Region;

/**
 * One point of a Line. LineGraph stores the tap circle (path) and its bounding square (region)
 * while drawing, and reads them back on touch.
 */
public class LinePoint {
    private float x;
    private float y;
    private int color = 0xFF000000;
    /**
     * Null until setPath or setRegion is called, so readers must handle a point that has not been
     * drawn yet.
     */
    private Path path;
    private Region region;

    public LinePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getColor() {
        return color;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }
}
