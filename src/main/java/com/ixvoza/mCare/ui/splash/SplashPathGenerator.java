/*
 * Cuts two stroke segments out of the builder's scaled path for one animation step. For each
 * segment, the start and end fractions are interpolated linearly between the step's initial and
 * final values, then multiplied by the path length. The class also reports the path's bounds so
 * the view can measure itself.
 */
package com.ixvoza.mCare.ui.splash;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import com.ixvoza.mCare.ui.splash.models.SplashAnimationStep;

/**
 * Utility class that generates partial paths based on the percentage of the values
 * given by the config model.
 */
public class SplashPathGenerator {


    private Path path;
    private SplashParametersBuilder steps;
    private SplashAnimationStep model;

    public SplashPathGenerator(SplashParametersBuilder steps, SplashAnimationStep model) {
        this.steps = steps;
        this.model = model;
        // Keeps the path reference the builder holds at construction; a later setPath on the
        // builder does not change it.
        this.path = steps.getPath();
    }


    /**
     * Measures only the first contour, because forceClosed is false and PathMeasure starts at the
     * first contour.
     */
    public static float getLength(Path path) {
        PathMeasure pm = new PathMeasure(path, false);
        return pm.getLength();
    }

    public Path[] generateSubpath(float advance) {
        // first stroke
        float totalLength = getLength(path);
        PathMeasure pm = new PathMeasure(path, false);
        Path[] paths = new Path[2];
        paths[0] = new Path();

        // A weight of (1 - advance) gives the initial value at advance 0 and the final value at 1;
        // initial 0.2, final 0.6 and advance 0.5 give 0.4, which becomes 200 on a 500 px path.
        float value = model.getFirstStrokeStartFinal() + (model.getFirstStrokeStartInitial() - model.getFirstStrokeStartFinal()) * (1 - advance);
        value *= totalLength;
        float length = model.getFirstStrokeEndFinal() + (model.getFirstStrokeEndInitial() - model.getFirstStrokeEndFinal()) * (1 - advance);
        length *= totalLength;
        // Distances are clamped to the contour length, and if start is not below end nothing is
        // appended, so the stroke is drawn empty.
        pm.getSegment(value, length, paths[0], true);

        // second stroke
        value = model.getSecondStrokeStartFinal() + (model.getSecondStrokeStartInitial() - model.getSecondStrokeStartFinal()) * (1 - advance);
        value *= totalLength;
        // Same interpolation as the first stroke's end, using the second stroke's bounds.
        float max_value = model.getSecondStrokeEndFinal() + (model.getSecondStrokeEndInitial() - model.getSecondStrokeEndFinal()) * (1 - advance);
        max_value *= totalLength;
        paths[1] = new Path();
        pm.getSegment(value, max_value, paths[1], true);
        return paths;
    }


    public Float[] getSize() {
        RectF boundaries = new RectF();
        path.computeBounds(boundaries, true);
        // Bounds exclude the stroke width; onMeasure adds it.
        return new Float[]{boundaries.width(), boundaries.height()};
    }
}
