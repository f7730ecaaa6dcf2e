package com.cyleto.spintowinslots.ui.animation;

import android.animation.TypeEvaluator;

/**
 * Gives the point at fraction t of the way from one PathPoint to the next: along the cubic Bézier
 * curve for a CURVE end, or the end point itself for a MOVE.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {

    @Override
    public PathPoint evaluate(float t, PathPoint start, PathPoint end) {
        if (end.operation != PathPoint.CURVE) {
            return end;
        }
        float u = 1 - t;
        float a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
        return PathPoint.moveTo(
                a * start.x + b * end.control0X + c * end.control1X + d * end.x,
                a * start.y + b * end.control0Y + c * end.control1Y + d * end.y);
    }
}
