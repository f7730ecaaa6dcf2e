package com.cyleto.spintowinslots.ui.animation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A path for an animator to follow: a start point and the curves after it, animated with a
 * PathEvaluator over getPoints().
 */
public class AnimatorPath {
    private final List<PathPoint> points = new ArrayList<>();

    public void moveTo(float x, float y) {
        points.add(PathPoint.moveTo(x, y));
    }

    /** A cubic Bézier curve from the last point to (x, y) with control points c0 and c1. */
    public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        points.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
    }

    public Collection<PathPoint> getPoints() {
        return points;
    }
}
