/*
 * Holds the data for drawing one chart line: an ordered list of LinePoint plus the stroke colour
 * and the fill-below flag and colour. Colours are packed ARGB ints, so the defaults are opaque
 * black for the line and translucent black for the fill.
 */
package com.belrevex.lepaoplus.module.component.lineChart;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a LineGraph: its points in ascending X, its colour, and an optional fill below it.
 */
public class Line {
    private List<LinePoint> points = new ArrayList<LinePoint>();
    private int color = 0xFF000000;
    private boolean showPoints = false;
    private boolean fillBelow = false;
    private int fillBelowColor = 0x33000000;

    /**
     * Appends without sorting, so callers must add points already in ascending X.
     */
    public void addPoint(LinePoint point) {
        points.add(point);
    }

    /**
     * Returns the internal list itself, so changes made through it change this line.
     */
    public List<LinePoint> getPoints() {
        return points;
    }

    public LinePoint getPoint(int index) {
        return points.get(index);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isShowPoints() {
        return showPoints;
    }

    public boolean isFillBelow() {
        return fillBelow;
    }

    public void setFillBelow(boolean fillBelow) {
        this.fillBelow = fillBelow;
    }

    public int getFillBelowColor() {
        return fillBelowColor;
    }

    public void setFillBelowColor(int fillBelowColor) {
        this.fillBelowColor = fillBelowColor;
    }
}
