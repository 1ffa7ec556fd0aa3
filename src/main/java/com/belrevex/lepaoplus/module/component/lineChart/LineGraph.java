/*
 * Draws up to two line series over a shared grid in a custom view, each series scaled to its own
 * vertical range, with optional fills, point dots, axes and text labels around the plot. Callers
 * fill the two slots through setLines, then call update so onMeasure widens the view to fit the
 * data and onDraw repaints. onDraw recomputes the margins, maps every point to pixels, and stores
 * a touch path and region on each dot it draws. onTouchEvent tests those stored shapes to track
 * the pressed point and report taps to an OnPointClickedListener. Range fields and margins are
 * shared between drawing, measuring and touch handling, so their order across calls matters.
 */
package com.belrevex.lepaoplus.module.component.lineChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belrevex.lepaoplus.util.DensityUtil;
import com.belrevex.lepaoplus.util.DimenUtil;
import com.belrevex.lepaoplus.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class LineGraph extends View {
    private final static String TAG = "LineGraph";

    /**
     * Spaces grid lines every gridSize pixels.
     */
    public final static byte GRID_TYPE_FIXED_SIZE = 0;
    /**
     * Splits the plot area into horizontalGridCount by verticalGridCount cells.
     */
    public final static byte GRID_TYPE_FIXED_COUNT = 1;

    private OnPointClickedListener listener;

    /**
     * Margins are recomputed at the start of each onDraw from the label flags, so values set
     * elsewhere are overwritten on the next draw.
     */
    private float topPadding;
    private float bottomPadding;
    /**
     * Also read by getDataWidth during onMeasure, so measuring uses the value left by the most
     * recent draw (zero before the first one).
     */
    private float sidePadding;

    /**
     * Slot 0 holds the line passed as lineRight to setLines and slot 1 the line passed as
     * lineLeft; either slot may be null.
     */
    private Line[] lines = new Line[2];
    private Paint paint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * Hold either the range given to setRangeYLeft/Right or the range last scanned by the
     * getMin/getMax methods; onDraw reads them for the side margin before rescanning.
     */
    private float minYLeft;
    private float maxYLeft;
    private float minYRight;
    private float maxYRight;

    private boolean isRangeYLeftUserSet = false;
    private boolean isRangeYRightUserSet = false;
    /**
     * Index of the pressed point counted across both slots, slot 0's points first; -1 means none
     * is pressed.
     */
    private int indexSelected = -1;

    /**
     * True while a redraw is pending; onDraw clears it after drawing lines and axes, and
     * onTouchEvent only posts a redraw while it is false.
     */
    private boolean shouldUpdate = false;
    private int lineStrokeWidth = 5;

    // text label around border
    private boolean showSideLabel = false;
    private boolean showBottomLabel = false;
    private boolean showTopLabel = false;

    private List<String> leftTextList = new ArrayList<String>();

    private List<String> rightTextList = new ArrayList<String>();

    private List<String> topTextList = new ArrayList<String>();

    private List<String> bottomTextList = new ArrayList<String>();

    private int defaultTextSize = 20;
    private int sideTextSize = defaultTextSize;
    private int topTextSize = defaultTextSize;
    private int bottomTextSize = defaultTextSize;

    private Context context;
    // grid
    private boolean showGrid = true;
    private int gridColor = 0x32000000; // default
    private int gridStrokeWidth = 1; // default
    private int gridSize = 15; // default
    private byte gridType = GRID_TYPE_FIXED_SIZE;
    /**
     * Cell counts used only when gridType is GRID_TYPE_FIXED_COUNT.
     */
    private int horizontalGridCount = 45;
    private int verticalGridCount = 25;

    // axis
    private boolean showBottomAxis = true;
    private int bottomAxisColor = 0x32000000; // default
    private int bottomAxisStrokeWidth = 1; // default

    private boolean showLeftAxis = false;
    private int leftAxisColor = 0x32000000; // default
    private int leftAxisStrokeWidth = 1; // default

    private boolean showRightAxis = false;
    private int rightAxisColor = 0x32000000; // default
    private int rightAxisStrokeWidth = 1; // default

    /**
     * Measured size; width only ever grows in onMeasure, and height stays at 160dp.
     */
    private int width;

    private int height;

    public LineGraph(Context context) {
        this(context, null);
    }

    public LineGraph(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(defaultTextSize);
        textPaint.setAntiAlias(true);
        // Starting width is the screen width less 45dp on each side, plus 10 pixels.
        width = DimenUtil.getScreenWidth()-DensityUtil.dip2px(context, 45f) * 2+10;
        height = DensityUtil.dip2px(context, 160f);
        // Needed so onDraw runs for this View subclass.
        setWillNotDraw(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent result is replaced below: the measure specs from the layout are not applied.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = getDataWidth();
        // Width grows to fit the data but never shrinks, since the field keeps the largest width
        // seen.
        if (width < maxWidth) {
            width = maxWidth;
        }
        setMeasuredDimension(width, height);
    }


    /**
     * Returns the pixel width the data needs: the larger of the two lines' last x values times
     * 1.5, plus both side margins. Example: last x 600 and sidePadding 40 give 900 + 80 = 980.
     */
    private int getDataWidth() {
        int line1PointCount = lines[0] != null ? lines[0].getPoints().size() : 0;
        int line2PointCount = lines[1] != null ? lines[1].getPoints().size() : 0;
        float maxWidth1 = 0, maxWidth2 = 0;
        if (line1PointCount > 0) {
            // Only the last point is read, so this width matches the data span when points are
            // stored in rising x order.
            maxWidth1 = lines[0].getPoints().get(line1PointCount - 1).getX() * 15.0f / 10.0f;
        }
        if (line2PointCount > 0) {
            maxWidth2 = lines[1].getPoints().get(line2PointCount - 1).getX() * 15.0f / 10.0f;
        }
        return (int) ((maxWidth1 < maxWidth2 ? maxWidth2 : maxWidth1) + sidePadding * 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read before this draw rescans the ranges, so these hold the user-set ranges or those
        // stored by the previous draw.
        String maxYLeftStr = (int) maxYLeft + "";
        String maxYRightStr = (int) maxYRight + "";
        paint.reset();
        paint.setAntiAlias(true);

        Path path = new Path();

        // It's not real "paddingLeft".
        if (showSideLabel) {
            // The margin is twice the width of the label for the larger of the two maxima (by
            // value, not by text length); it is zero when side labels are off.
            sidePadding = 2 * textPaint.measureText(maxYLeft < maxYRight ? maxYRightStr : maxYLeftStr);
        } else {
            sidePadding = 0;
        }

        if (showTopLabel) {
            if (topTextList.size() > 0) {
                // Top margin is twice topTextSize, which setTextSize does not change.
                topPadding = 2 * topTextSize;
            } else {
                topPadding = 0;
            }
        } else {
            topPadding = 0;
        }

        if (showBottomLabel) {
            bottomPadding  = DensityUtil.dip2px(context, 30f);
        } else {
            // Keeps a one-pixel gap below the plot when no bottom labels are drawn.
            bottomPadding = 1;
        }

        // The plot area lies between the margins; every y mapping below scales into usableHeight
        // and rests on the line at getHeight() - bottomPadding.
        float usableHeight = getHeight() - bottomPadding - topPadding;
        float usableWidth = getWidth() - sidePadding * 2;
        // draw grid
        if (showGrid) {
            paint.setColor(gridColor);
            paint.setStrokeWidth(gridStrokeWidth);
            switch (gridType) {
                case GRID_TYPE_FIXED_SIZE:
                    // gridSize must be above zero for these loops to advance.
                    for (int i = 0; i <= (getHeight() - topPadding - bottomPadding); i += gridSize) {
                        canvas.drawLine(sidePadding, topPadding + i, getWidth() - sidePadding, topPadding + i, paint);
                    }
                    for (int i = 0; i <= (getWidth() - sidePadding * 2); i += gridSize) {
                        canvas.drawLine(sidePadding + i, topPadding, sidePadding + i, getHeight() - bottomPadding, paint);
                    }
                    break;
                case GRID_TYPE_FIXED_COUNT:
                    // Cell sizes are truncated to whole pixels, so the last line can stop short of
                    // the far edge. Example: a 910-pixel plot width over 45 cells gives 20, so the
                    // final vertical line is at 900.
                    int cellHeight = (int) ((getHeight() - topPadding - bottomPadding) / verticalGridCount);
                    for (int i = 0; i <= verticalGridCount; i++) {
                        canvas.drawLine(sidePadding, topPadding + (i * cellHeight), getWidth() - sidePadding, topPadding
                                + (i * cellHeight), paint);
                    }
                    int cellWidth = (int) ((getWidth() - sidePadding * 2) / horizontalGridCount);
                    for (int i = 0; i <= horizontalGridCount; i++) {
                        canvas.drawLine(sidePadding + (i * cellWidth), topPadding, sidePadding + (i * cellWidth), getHeight()
                                - bottomPadding, paint);
                    }
                    break;
            }
        }

        int pointIndex;
        float lastXPixels;
        float lastYPixels;
        float newXPixels;
        float newYPixels;
        float maxY;
        float minY;

        // The line in slot 0 is drawn first, so the line in slot 1 paints over it where they
        // overlap.
        Line lineRight = lines[0];
        if (lineRight != null) {
            paint.reset();
            paint.setAntiAlias(true);

            pointIndex = 0;
            lastXPixels = 0;
            lastYPixels = 0;
            // getMax/getMinYRight read point 0 when no range was set, so the line must not be
            // empty. A level line (maxY equal to minY) is drawn across the middle.
            maxY = getMaxYRight(lineRight);
            minY = getMinYRight(lineRight);
            if (maxY == minY) {
                maxY += 1;
                minY -= 1;
            }
            // fill below line
            if (lineRight.isFillBelow()) {
                paint.setColor(lineRight.getFillBelowColor());

                for (LinePoint p : lineRight.getPoints()) {
                    // the percentage, from 0 to 1, of where the y coordinate lies on.
                    float yPercent = (p.getY() - minY) / (maxY - minY);

                    // The first point is always placed at the left plot edge; later points go to
                    // sidePadding + 1.5 * x.
                    if (pointIndex == 0) {
                        lastXPixels = sidePadding;
                        // Example: minY 60, maxY 180, y 120 give yPercent 0.5; with height 230,
                        // bottomPadding 30 and usableHeight 200 the pixel y is 230 - 30 - 100 =
                        // 100.
                        lastYPixels = getHeight() - bottomPadding - (usableHeight * yPercent);
                        path.moveTo(lastXPixels, lastYPixels);
                    } else {
                        newXPixels = sidePadding + ((15.0f * p.getX()) / 10);
                        newYPixels = getHeight() - bottomPadding - (usableHeight * yPercent);
                        path.lineTo(newXPixels, newYPixels);

                        // Each segment gets its own closed trapezoid down to the plot bottom, so
                        // the area under the line is filled one slice at a time.
                        Path pa = new Path();
                        pa.moveTo(lastXPixels, lastYPixels);
                        pa.lineTo(newXPixels, newYPixels);
                        pa.lineTo(newXPixels, getHeight() - bottomPadding);
                        pa.lineTo(lastXPixels, getHeight() - bottomPadding);
                        pa.close();

                        canvas.drawPath(pa, paint);

                        lastXPixels = newXPixels;
                        lastYPixels = newYPixels;
                    }
                    pointIndex++;
                }
            }

            // draw line
            lastXPixels = 0;
            lastYPixels = 0;
            // Reset the walk so the stroke pass starts again from the first point with the line's
            // own color and width.
            paint.setColor(lineRight.getColor());
            paint.setStrokeWidth(lineStrokeWidth);
            pointIndex = 0;

            for (LinePoint p : lineRight.getPoints()) {
                float yPercent = (p.getY() - minY) / (maxY - minY);

                if (pointIndex == 0) {
                    lastXPixels = sidePadding;
                    lastYPixels = getHeight() - bottomPadding - (usableHeight * yPercent);
                } else {
                    newXPixels = sidePadding + ((15.0f * p.getX()) / 10);
                    newYPixels = getHeight() - bottomPadding - (usableHeight * yPercent);
                    canvas.drawLine(lastXPixels, lastYPixels, newXPixels, newYPixels, paint);
                    lastXPixels = newXPixels;
                    lastYPixels = newYPixels;
                }
                pointIndex++;
            }

            // draw points
            paint.setStrokeCap(Paint.Cap.ROUND);
            pointIndex = 0;

            if (lineRight.isShowPoints()) {
                for (LinePoint p : lineRight.getPoints()) {
                    float yPercent = (p.getY() - minY) / (maxY - minY);
                    // correct X pixel from axis value
                    float xPixels = sidePadding + ((15.0f * p.getX()) / 10);
                    float yPixels = getHeight() - bottomPadding - (usableHeight * yPercent);
                    paint.setColor(p.getColor());
                    // Dot radius is lineStrokeWidth / 2 in integer math, so the default 5 gives 2.
                    canvas.drawCircle(xPixels, yPixels, lineStrokeWidth / 2, paint);

                    // clickable area around the point
                    Path pa = new Path();
                    // The 30-pixel circle and the 60-pixel square below are what onTouchEvent
                    // combines into the hit area; points only become clickable after a draw with
                    // isShowPoints on.
                    pa.addCircle(xPixels, yPixels, 30, Path.Direction.CW);

                    p.setPath(pa);
                    p.setRegion(new Region((int) (xPixels - 30), (int) (yPixels - 30), (int) (xPixels + 30), (int) (yPixels + 30)));

                    // The highlight shows only while a listener is set, even if a point was
                    // pressed.
                    if (indexSelected == pointIndex && listener != null) {
                        paint.setColor(Color.parseColor("#33B5E5"));
                        paint.setAlpha(100);
                        canvas.drawPath(p.getPath(), paint);
                        paint.setAlpha(0xff);
                    }

                    pointIndex++;
                }
            }

        }

        Line lineLeft = lines[1];

        if (lineLeft != null) {
            paint.reset();
            paint.setAntiAlias(true);
            pointIndex = 0;
            lastXPixels = 0;
            lastYPixels = 0;
            // These calls also store the scanned range in minYLeft/maxYLeft when no left range was
            // set, which the next draw reads for the side margin.
            maxY = getMaxYLeft(lineLeft);
            minY = getMinYLeft(lineLeft);
            if (maxY == minY) {
                maxY += 1;
                minY -= 1;
            }

            // fill below line
            if (lineLeft.isFillBelow()) {
                paint.setColor(lineLeft.getFillBelowColor());

                for (LinePoint p : lineLeft.getPoints()) {
                    // the percentage, from 0 to 1, of where the y coordinate lies on.
                    float yPercent = (p.getY() - minY) / (maxY - minY);
                    if (pointIndex == 0) {
                        lastXPixels = sidePadding;
                        lastYPixels = getHeight() - bottomPadding - (usableHeight * yPercent);

                        path.moveTo(lastXPixels, lastYPixels);

                    } else {
                        newXPixels = sidePadding + ((15.0f * p.getX()) / 10);
                        newYPixels = getHeight() - bottomPadding - (usableHeight * yPercent);
                        path.lineTo(newXPixels, newYPixels);
                        Path pa = new Path();

                        pa.moveTo(lastXPixels, lastYPixels);
                        pa.lineTo(newXPixels, newYPixels);
                        pa.lineTo(newXPixels, getHeight() - bottomPadding);
                        pa.lineTo(lastXPixels, getHeight() - bottomPadding);
                        pa.close();
                        canvas.drawPath(pa, paint);

                        lastXPixels = newXPixels;
                        lastYPixels = newYPixels;
                    }
                    pointIndex++;
                }
            }

            // draw line
            lastXPixels = 0;
            lastYPixels = 0;
            paint.setColor(lineLeft.getColor());
            paint.setStrokeWidth(lineStrokeWidth);
            pointIndex = 0;

            // Same stroke pass as for slot 0, joining consecutive points with straight segments.
            for (LinePoint p : lineLeft.getPoints()) {
                float yPercent = (p.getY() - minY) / (maxY - minY);

                if (pointIndex == 0) {
                    lastXPixels = sidePadding;
                    lastYPixels = getHeight() - bottomPadding - (usableHeight * yPercent);
                } else {
                    newXPixels = sidePadding + ((15.0f * p.getX()) / 10);
                    newYPixels = getHeight() - bottomPadding - (usableHeight * yPercent);
                    canvas.drawLine(lastXPixels, lastYPixels, newXPixels, newYPixels, paint);
                    lastXPixels = newXPixels;
                    lastYPixels = newYPixels;
                }
                pointIndex++;
            }

            // draw points
            paint.setStrokeCap(Paint.Cap.ROUND);
            pointIndex = 0;

            if (lineLeft.isShowPoints()) {
                for (LinePoint p : lineLeft.getPoints()) {
                    float yPercent = (p.getY() - minY) / (maxY - minY);
                    // correct X pixel from axis value
                    float xPixels = sidePadding + ((15.0f * p.getX()) / 10);
                    float yPixels = getHeight() - bottomPadding - (usableHeight * yPercent);
                    paint.setColor(p.getColor());
                    canvas.drawCircle(xPixels, yPixels, lineStrokeWidth / 2, paint);

                    // clickable area around the point
                    Path pa = new Path();
                    pa.addCircle(xPixels, yPixels, 30, Path.Direction.CW);

                    p.setPath(pa);
                    p.setRegion(new Region((int) (xPixels - 30), (int) (yPixels - 30), (int) (xPixels + 30), (int) (yPixels + 30)));

                    // indexSelected counts the points of slot 0 first (see onTouchEvent).
                    if (indexSelected == (lineRight != null ? lineRight.getPoints().size() : 0) + pointIndex
                            && listener != null) {
                        paint.setColor(Color.parseColor("#33B5E5"));
                        paint.setAlpha(100);
                        canvas.drawPath(p.getPath(), paint);
                        paint.setAlpha(0xff);
                    }

                    pointIndex++;
                }
            }
        }

        // draw bottom line
        paint.reset();
        paint.setAntiAlias(true);

        if (showBottomAxis) {
            paint.setColor(bottomAxisColor);
            paint.setStrokeWidth(bottomAxisStrokeWidth);
            canvas.drawLine(sidePadding, getHeight() - bottomPadding, getWidth() - sidePadding, getHeight() - bottomPadding, paint);
        }

        // draw left line
        if (showLeftAxis) {
            paint.setColor(leftAxisColor);
            paint.setStrokeWidth(leftAxisStrokeWidth);
            canvas.drawLine(sidePadding, topPadding, sidePadding, getHeight() - bottomPadding, paint);
        }

        // draw right line
        if (showRightAxis) {
            paint.setColor(rightAxisColor);
            paint.setStrokeWidth(rightAxisStrokeWidth);
            canvas.drawLine(getWidth() - sidePadding, topPadding, getWidth() - sidePadding, getHeight() - bottomPadding, paint);
        }

        // Cleared before the labels are drawn; from here onTouchEvent may post another redraw.
        shouldUpdate = false;

        // draw side label
        if (showSideLabel) {
            // draw left label
            int leftTextCount = leftTextList.size();
            if (leftTextCount > 0) {
                // Labels run upward from the plot bottom in equal steps of plot height / count, so
                // the last one sits one step below the top. Example: 4 labels over 200 pixels land
                // at bottom, -50, -100 and -150.
                float leftTextSpace = (getHeight() - topPadding - bottomPadding) / leftTextCount;
                for (int i = 0; i < leftTextCount; i++) {
                    // Each left label is centered in the left margin; right labels below are
                    // centered in the right margin.
                    canvas.drawText(leftTextList.get(i), (sidePadding - textPaint.measureText(leftTextList.get(i))) / 2,  getHeight() - bottomPadding - i * leftTextSpace, textPaint);
                }
            }

            // draw right label
            int rightTextCount = rightTextList.size();
            if (rightTextCount > 0) {
                float rightTextSpace = (getHeight() - topPadding - bottomPadding) / rightTextCount;
                for (int i = 0; i < rightTextCount; i++) {
                    canvas.drawText(rightTextList.get(i), getWidth() - sidePadding + (sidePadding - textPaint.measureText(rightTextList.get(i))) / 2,
                            getHeight() - bottomPadding - i * rightTextSpace, textPaint);
                }
            }
        }
        // draw top label
        if (showTopLabel) {
            int topTextCount = topTextList.size();
            if (topTextCount > 0) {
                float topTextSpace = (getWidth() - sidePadding * 2) / topTextCount;

                // Centers the baseline in the top margin. Example: topTextSize 20 gives topPadding
                // 40 and startY 40 - 10 = 30.
                float startY = topPadding - ((topPadding - topTextSize) / 2);
                // One label is centered on the whole view width; two are pinned to the left and
                // right plot edges.
                if (topTextCount == 1) {
                    canvas.drawText(topTextList.get(0), (getWidth() - textPaint.measureText(topTextList.get(0))) / 2, startY,
                            textPaint);
                } else if (topTextCount == 2) {
                    canvas.drawText(topTextList.get(0), sidePadding, startY, textPaint);
                    canvas.drawText(topTextList.get(1), getWidth() - sidePadding - textPaint.measureText(topTextList.get(1)),
                            startY, textPaint);
                } else {
                    canvas.drawText(topTextList.get(0), sidePadding, startY, textPaint);
                    canvas.drawText(topTextList.get(topTextCount - 1), getWidth() - sidePadding - textPaint.measureText(topTextList.get(topTextCount - 1)), startY, textPaint);
                    // With three or more, the first and last are pinned to the edges and each
                    // middle label i is centered in the cell from sidePadding + i * space.
                    // Example: 4 labels over 800 pixels put label 1 in 200..400.
                    for (int i = 1; i < topTextCount - 1; i++) {
                        canvas.drawText(topTextList.get(i), sidePadding + (i * topTextSpace) + (topTextSpace - textPaint.measureText(topTextList.get(i))) / 2,
                                startY, textPaint);
                    }
                }
            }
        }

        // draw bottom label
        if (showBottomLabel) {
            // Bottom labels are placed every 90 pixels, regardless of bottomTextList.
            float delayTime = 90;
            float timeFrac = bottomPadding / 2;
            for (float i = sidePadding; i < sidePadding + usableWidth; i += delayTime) {
                // Dividing the pixel offset by 1.5 inverts the x mapping used for points. Example:
                // an offset of 90 pixels passes 60 to TimeUtil.formatTimeFromSecondCount.
                String text = TimeUtil.formatTimeFromSecondCount((int) ((i - sidePadding) / 15 * 10));
                // Baseline sits halfway through the bottom margin.
                canvas.drawText(text, i  , getHeight() - timeFrac, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point point = new Point();
        point.x = (int) event.getX();
        point.y = (int) event.getY();

        // count numbers points across both slots, matching indexSelected; lineCount is the slot
        // index and still advances past an empty slot.
        int count = 0;
        int lineCount = 0;
        for (Line line : lines) {
            if (line == null) {
                lineCount++;
                continue;
            }
            int pointCount = 0;
            for (LinePoint p : line.getPoints()) {
                // Points without stored shapes, as when dots were not drawn, cannot be hit.
                if (p.getPath() != null && p.getRegion() != null) {
                    // This check the Point is on the clickable area or not.
                    Region r = new Region();
                    // The hit area is the 30-pixel circle clipped to its 60-pixel square.
                    r.setPath(p.getPath(), p.getRegion());
                    // On a press the last matching point wins when hit areas overlap.
                    if (r.contains(point.x, point.y) && event.getAction() == MotionEvent.ACTION_DOWN) {
                        indexSelected = count;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // On release every point whose area holds the finger is reported, as slot
                        // index and index within that line, and any selection is cleared.
                        if (r.contains(point.x, point.y) && listener != null) {
                            listener.onClick(lineCount, pointCount);
                        }
                        indexSelected = -1;
                    }
                }
                pointCount++;
                count++;
            }
            lineCount++;
        }

        // Only postInvalidate once, to prevent double postInvalidate.
        if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)) {
            if (!shouldUpdate) {
                shouldUpdate = true;
                postInvalidate();
            }
        }

        // Returning true keeps receiving the rest of the gesture, so the release reaches this
        // view.
        return true;
    }

    public void setOnPointClickedListener(OnPointClickedListener l) {
        listener = l;
    }

    public void setShowBottomAxis(boolean showBottomAxis) {
        this.showBottomAxis = showBottomAxis;
    }

    public void setBottomAxisColor(int bottomAxisColor) {
        this.bottomAxisColor = bottomAxisColor;
    }

    public void setBottomAxisStrokeWidth(int bottomAxisStrokeWidth) {
        this.bottomAxisStrokeWidth = bottomAxisStrokeWidth;
    }

    public void setShowLeftAxis(boolean showLeftAxis) {
        this.showLeftAxis = showLeftAxis;
    }

    public void setLeftAxisColor(int leftAxisColor) {
        this.leftAxisColor = leftAxisColor;
    }

    public void setLeftAxisStrokeWidth(int leftAxisStrokeWidth) {
        this.leftAxisStrokeWidth = leftAxisStrokeWidth;
    }

    public void setShowRightAxis(boolean showRightAxis) {
        this.showRightAxis = showRightAxis;
    }

    public void setRightAxisColor(int rightAxisColor) {
        this.rightAxisColor = rightAxisColor;
    }

    public void setRightAxisStrokeWidth(int rightAxisStrokeWidth) {
        this.rightAxisStrokeWidth = rightAxisStrokeWidth;
    }

    public void setShowSideLabel(boolean show) {
        showSideLabel = show;
    }

    public void setShowTopLabel(boolean show) {
        showTopLabel = show;
    }

    public void setShowBottomLabel(boolean show) {
        showBottomLabel = show;
    }

    /**
     * The list object is kept, so later changes to it appear on the next draw.
     */
    public void setLeftTextList(List<String> leftTextList) {
        this.leftTextList = leftTextList;
    }

    public void setRightTextList(List<String> rightTextList) {
        this.rightTextList = rightTextList;
    }

    public void setTopTextList(List<String> topTextList) {
        this.topTextList = topTextList;
    }

    /**
     * Stored only: no drawing code in this class reads this list.
     */
    public void setBottomTextList(List<String> bottomTextList) {
        this.bottomTextList = bottomTextList;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextSize(float s) {
        // Affects every label and the side margin width, but not the top margin, which uses
        // topTextSize.
        textPaint.setTextSize(s);
    }

    /**
     * Call if you added Line or Points.
     */
    public void update() {
        shouldUpdate = true;
        // requestLayout makes onMeasure widen the view for the new data; setLines alone only
        // repaints.
        requestLayout();
        postInvalidate();
    }

    /**
     * Remove all current lines.
     */
    public void removeAllLines() {
        lines[0] = null;
        lines[1] = null;
        shouldUpdate = true;
        postInvalidate();
    }

    /**
     * Set the left and right lines.
     */
    public void setLines(Line lineLeft, Line lineRight) {
        // The line given as lineRight goes to slot 0, which is also listener lineIndex 0 and is
        // counted first in indexSelected.
        lines[0] = lineRight;
        lines[1] = lineLeft;
        shouldUpdate = true;
        postInvalidate();
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setLineStrokeWidth(int lineStrokeWidth) {
        this.lineStrokeWidth = lineStrokeWidth;
    }

    public int getGridSize() {
        return gridSize;
    }

    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
    }

    public byte getGridType() {
        return gridType;
    }

    public void setGridType(byte gridType) {
        this.gridType = gridType;
    }

    public int getHorizontalGridCount() {
        return horizontalGridCount;
    }

    public void setHorizontalGridCount(int horizontalGridCount) {
        this.horizontalGridCount = horizontalGridCount;
    }

    public int getVerticalGridCount() {
        return verticalGridCount;
    }

    public void setVerticalGridCount(int verticalGridCount) {
        this.verticalGridCount = verticalGridCount;
    }

    public int getGridStrokeWidth() {
        return gridStrokeWidth;
    }

    public void setGridStrokeWidth(int gridStrokeWidth) {
        this.gridStrokeWidth = gridStrokeWidth;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public Line getLine(int index) {
        Line line = null;
        // Indexes of 2 or more log an error and return null; a negative index throws from the
        // array access.
        if (index >= 2) {
            Log.e(TAG, "Wrong index!");
        } else {
            line = lines[index];
        }
        return line;
    }

    /**
     * Fixes the left range for every later draw; nothing in this class clears the flag, so later
     * draws stop scanning points for this side.
     */
    public void setRangeYLeft(float min, float max) {
        minYLeft = min;
        maxYLeft = max;
        isRangeYLeftUserSet = true;
    }

    public void setRangeYRight(float min, float max) {
        minYRight = min;
        maxYRight = max;
        isRangeYRightUserSet = true;
    }

    /**
     * Without a user range, scans all points starting from point 0 (so the line needs at least one
     * point) and stores the maximum before returning it; with one, returns the stored value.
     */
    public float getMaxYLeft(Line lineLeft) {
        float max;
        if (!isRangeYLeftUserSet) {
            max = lineLeft.getPoint(0).getY();
            for (LinePoint point : lineLeft.getPoints()) {
                if (point.getY() > max) {
                    max = point.getY();
                }
            }
            maxYLeft = max;
        } else {
            return maxYLeft;
        }
        return maxYLeft;
    }

    /**
     * Same scan as getMaxYLeft for the smallest y, stored in minYLeft.
     */
    public float getMinYLeft(Line lineLeft) {
        float min;
        if (!isRangeYLeftUserSet) {
            min = lineLeft.getPoint(0).getY();
            for (LinePoint point : lineLeft.getPoints()) {
                if (point.getY() < min) {
                    min = point.getY();
                }
            }
            minYLeft = min;
        } else {
            return minYLeft;
        }
        return minYLeft;
    }

    /**
     * Same as getMaxYLeft but for the line in slot 0 and the right-side range.
     */
    public float getMaxYRight(Line lineRight) {
        float max;
        if (!isRangeYRightUserSet) {
            max = lineRight.getPoint(0).getY();
            for (LinePoint point : lineRight.getPoints()) {
                if (point.getY() > max) {
                    max = point.getY();
                }
            }
            maxYRight = max;
        } else {
            return maxYRight;
        }
        return maxYRight;
    }

    /**
     * Same scan for the smallest y of the slot 0 line, stored in minYRight.
     */
    public float getMinYRight(Line lineRight) {
        float min;
        if (!isRangeYRightUserSet) {
            min = lineRight.getPoint(0).getY();
            for (LinePoint point : lineRight.getPoints()) {
                if (point.getY() < min) {
                    min = point.getY();
                }
            }
            minYRight = min;
        } else {
            return minYRight;
        }
        return minYRight;
    }

    /**
     * lineIndex is the slot (0 for the line passed as lineRight) and pointIndex the point's
     * position in that line's list.
     */
    public interface OnPointClickedListener {
        public void onClick(int lineIndex, int pointIndex);
    }
}
