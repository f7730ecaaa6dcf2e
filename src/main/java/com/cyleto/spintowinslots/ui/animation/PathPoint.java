package com.cyleto.spintowinslots.ui.animation;

/**
 * One step of an AnimatorPath: a jump to (x, y), or a cubic Bézier curve from the previous point
 * to (x, y) with the two control points.
 */
public class PathPoint {
    public static final int MOVE = 0;
    public static final int CURVE = 1;

    public final int operation;
    public final float x, y;
    public final float control0X, control0Y, control1X, control1Y;

    private PathPoint(int operation, float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        this.operation = operation;
        this.control0X = c0X;
        this.control0Y = c0Y;
        this.control1X = c1X;
        this.control1Y = c1Y;
        this.x = x;
        this.y = y;
    }

    public static PathPoint moveTo(float x, float y) {
        return new PathPoint(MOVE, 0, 0, 0, 0, x, y);
    }

    public static PathPoint curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        return new PathPoint(CURVE, c0X, c0Y, c1X, c1Y, x, y);
    }
}
