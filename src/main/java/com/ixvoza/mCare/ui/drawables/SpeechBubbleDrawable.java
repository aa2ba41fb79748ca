/*
 * Draws a filled rounded rectangle with a curved speech-bubble leg, built as one Path. The
 * constructor validates and stores the geometry and packed flags, and it prepares an anti-aliased
 * fill Paint. onSizeChanged decodes the flags and shrinks the rectangle by the leg height on the
 * leg's side. It then computes the leg's bounding box, appends the leg as two quadratic curves and
 * closes the path. onDraw only draws that path and ignores selector state, so nothing appears
 * until onSizeChanged has run.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.ixvoza.mCare.utils.logging.AppLogger;

/**
 * Subclasses pass all geometry in pixels and one flags word made of a placement bit, a direction
 * constant and optionally LEG_OFFSET_START.
 */
abstract class SpeechBubbleDrawable extends MCareDrawable {

    // ------------------------------------------------------------------------------------------ //
    // CLASS FIELDS
    // ------------------------------------------------------------------------------------------ //

    protected static final int LEG_PLACEMENT_LEFT   = 0x0004;
    /**
     * Placement bits fill the low nibble (mask 0xF) and name the edge of the bounds that the leg
     * sticks out of.
     */
    protected static final int LEG_PLACEMENT_TOP    = 0x0008;
    protected static final int LEG_PLACEMENT_RIGHT  = 0x0002;
    protected static final int LEG_PLACEMENT_BOTTOM = 0x0001;

    /**
     * Each direction's second nibble (mask 0xF0) holds, shifted left by 4, the placements it
     * allows. Its top nibble (mask 0xF000) holds, shifted by 12, the placements where the leg box
     * widens by the base width. For example, 0x4450 allows LEFT (0x4) and BOTTOM (0x1) but widens
     * only on LEFT.
     */
    public static final int LEG_DIRECTION_BOTTOM_TO_LEFT = 0x4450;
    public static final int LEG_DIRECTION_BOTTOM_TO_RIGHT = 0x2330;
    public static final int LEG_DIRECTION_LEFT_TO_BOTTOM = 0x1750;
    public static final int LEG_DIRECTION_LEFT_TO_TOP = 0x88C0;
    public static final int LEG_DIRECTION_RIGHT_TO_BOTTOM = 0x1530;
    public static final int LEG_DIRECTION_RIGHT_TO_TOP = 0x86A0;
    public static final int LEG_DIRECTION_TOP_TO_LEFT = 0x41C0;
    public static final int LEG_DIRECTION_TOP_TO_RIGHT = 0x22A0;
    // When set, the leg is placed at the offset from the start edge instead of the end edge
    protected static final int LEG_OFFSET_START = 0x10000;

    protected int mBackgroundColor;
    /**
     * Used for all four corners, each drawn as a quadratic curve whose control point is the sharp
     * corner.
     */
    protected int mCornerRadiusPx;
    /**
     * How far the leg reaches out of the rectangle; the rectangle is inset by this much on the
     * leg's edge.
     */
    protected int mSpeechLegHeightPx;
    /**
     * Length of the leg box along its edge, from the tip to the far base corner.
     */
    protected int mSpeechLegWidthPx;
    /**
     * Width of the leg's base where it meets the rectangle.
     */
    protected int mSpeechLegStartWidthPx;
    /**
     * Distance of the leg box from the end edge (bottom for left or right legs, right for top or
     * bottom legs), or from the start edge when LEG_OFFSET_START is set.
     */
    protected int mSpeechLegOffsetPx;
    /**
     * Fraction of the leg's length where the curve control points sit; 0 gives a nearly straight
     * leg and 1.0 the fullest bulge.
     */
    protected float mSpeechLegCurveFactor;
    protected int mSpeechLegFlags;

    /**
     * Reset and rebuilt on every size change, then drawn unchanged by onDraw.
     */
    protected Path mBackgroundPath;
    protected Paint mBackgroundPaint;
    
    // ------------------------------------------------------------------------------------------ //
    // CONSTRUCTORS
    // ------------------------------------------------------------------------------------------ //

    public SpeechBubbleDrawable(
            @NonNull Context context,
            @ColorInt int backgroundColor,
            @IntRange int cornerRadiusPx,
            @IntRange int speechLegStartWidthPx,
            @IntRange int speechLegWidthPx,
            @IntRange int speechLegHeightPx,
            int speechLegFlags,
            @IntRange int speechLegOffsetPx,
            @FloatRange float speechLegCurveFactor) {
        super(context);
        // Only checks that the placement and direction bits are nonzero; whether the direction
        // allows the placement is checked later, in onSizeChanged.
        if ((speechLegFlags & 0xF) == 0) {
            throw new IllegalArgumentException(
                    "You must specify a valid placement flag for the speech bubble leg."
            );
        }
        if ((speechLegFlags & 0xFFF0) == 0) {
            throw new IllegalArgumentException(
                    "You must specify a valid direction flag for the speech bubble leg."
            );
        }
        // Equal widths are rejected too, which keeps the tip-to-base distance computed in
        // onSizeChanged positive.
        if (speechLegStartWidthPx >= speechLegWidthPx) {
            throw new IllegalArgumentException(
                    "Speech bubble leg's start width must be less or equal than its total width."
            );
        }
        mSpeechLegFlags = speechLegFlags;
        mSpeechLegHeightPx = speechLegHeightPx;
        mSpeechLegWidthPx = speechLegWidthPx;
        mSpeechLegStartWidthPx = speechLegStartWidthPx;
        mSpeechLegOffsetPx = speechLegOffsetPx;
        mCornerRadiusPx = cornerRadiusPx;
        mSpeechLegCurveFactor = speechLegCurveFactor;
        mBackgroundColor = backgroundColor;

        mBackgroundPath = new Path();

        mBackgroundPaint = new Paint();
        // Anti-aliasing smooths the curved corners and leg.
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setAntiAlias(true);
    }
    
    // ------------------------------------------------------------------------------------------ //
    // LIFECYCLE
    // ------------------------------------------------------------------------------------------ //

    @Override
    protected void onSizeChanged(int left, int top, int right, int bottom) {
        int placementFlags = (mSpeechLegFlags & 0x0F);
        int directionFlags = (mSpeechLegFlags & 0xFFF0);
        int offsetFlags = (mSpeechLegFlags & 0x10000);
        // Tests the direction's second nibble against the placement shifted into it. For example,
        // flags 0x4451 give placement 0x1, and 0x50 & 0x10 is nonzero, so bottom placement is
        // valid.
        boolean hasValidPlacementFlags =
                (mSpeechLegFlags & 0xF0 & placementFlags << 4) != 0;
        // Runs the same test on the top nibble. With 0x4454 (left), 0x4000 & 0x4000 is nonzero, so
        // the leg box widens. With 0x4451 (bottom) it does not.
        boolean hasStartWidthOffsetFlag =
                (mSpeechLegFlags & 0xF000 & placementFlags << 12) != 0;

        // background* values are insets from each edge; leg* values are absolute box coordinates,
        // taking the bounds' origin as 0,0 because left and top are not read.
        int backgroundLeft, backgroundRight, backgroundTop, backgroundBottom;
        int legLeft, legRight, legTop, legBottom;
        if (!hasValidPlacementFlags) {
            // An incompatible direction yields a plain rounded rectangle over the full bounds with
            // no leg.
            backgroundLeft = backgroundRight = backgroundTop = backgroundBottom = 0;
            legLeft = legRight = legTop = legBottom = 0;
        } else if (placementFlags == LEG_PLACEMENT_LEFT) {
            // The rectangle starts one leg height in from the left. The leg box runs from x 0 to
            // the leg height, plus the base width when widened.
            backgroundRight = 0;
            backgroundLeft = mSpeechLegHeightPx;
            if (offsetFlags == LEG_OFFSET_START) {
                legTop = mSpeechLegOffsetPx;
            } else {
                legTop = bottom - mSpeechLegWidthPx - mSpeechLegOffsetPx;
            }
            legLeft = 0;
            legRight = mSpeechLegHeightPx + (hasStartWidthOffsetFlag ? mSpeechLegStartWidthPx : 0);
            // The clamp keeps a large start offset from pushing the leg box past the bottom edge.
            legBottom = Math.min(bottom /* background bottom */, legTop + mSpeechLegWidthPx);
            backgroundTop = backgroundBottom = 0;
        } else if (placementFlags == LEG_PLACEMENT_RIGHT) {
            // Mirrors the left case on the right edge.
            backgroundTop = backgroundBottom = backgroundLeft = 0;
            backgroundRight = mSpeechLegHeightPx;
            if (offsetFlags == LEG_OFFSET_START) {
                legTop = mSpeechLegOffsetPx;
            } else {
                legTop = bottom - mSpeechLegWidthPx - mSpeechLegOffsetPx;
            }
            legLeft = right - mSpeechLegHeightPx - (hasStartWidthOffsetFlag ? mSpeechLegStartWidthPx : 0);
            legRight = right; // RIGHT border
            legBottom = Math.min(bottom /* background bottom */, legTop + mSpeechLegWidthPx);
        } else if (placementFlags == LEG_PLACEMENT_TOP) {
            backgroundLeft = backgroundRight = 0;
            // The leg box's left is measured from the left edge with LEG_OFFSET_START, and
            // otherwise is width plus offset in from the right.
            backgroundTop = mSpeechLegHeightPx;
            if (offsetFlags == LEG_OFFSET_START) {
                legLeft = mSpeechLegOffsetPx;
            } else {
                legLeft = right - mSpeechLegWidthPx - mSpeechLegOffsetPx;
            }
            legTop = 0; // TOP border
            legRight = Math.min(right /* background right */, legLeft + mSpeechLegWidthPx);
            legBottom = mSpeechLegHeightPx + (hasStartWidthOffsetFlag ? mSpeechLegStartWidthPx : 0);
            backgroundBottom = 0;
        } else {
            // This branch also takes any placement value other than left, right or top. Example:
            // bounds 300 by 100, width 28, height 12, offset 35, no widening. That gives legLeft
            // 237, legRight 265, legTop 88 and legBottom 100, and the rectangle's bottom sits at
            // 88.
            backgroundLeft = backgroundRight = backgroundTop = 0;
            backgroundBottom = mSpeechLegHeightPx;
            if (offsetFlags == LEG_OFFSET_START) {
                legLeft = mSpeechLegOffsetPx;
            } else {
                legLeft = right - mSpeechLegWidthPx - mSpeechLegOffsetPx;
            }
            legTop = bottom - mSpeechLegHeightPx - (hasStartWidthOffsetFlag ? mSpeechLegStartWidthPx : 0);
            legRight = Math.min(right /* background right */, legLeft + mSpeechLegWidthPx);
            legBottom = bottom; // BOTTOM border
        }
        mBackgroundPath.reset();
        // Outlines the inset rectangle clockwise, starting just right of its top-left corner.
        mBackgroundPath.moveTo(backgroundLeft + mCornerRadiusPx, backgroundTop);
        mBackgroundPath.lineTo(right - backgroundRight - mCornerRadiusPx, backgroundTop);
        mBackgroundPath.quadTo(right - backgroundRight, backgroundTop, right - backgroundRight, backgroundTop + mCornerRadiusPx);
        mBackgroundPath.lineTo(right - backgroundRight, bottom - backgroundBottom - mCornerRadiusPx);
        mBackgroundPath.quadTo(right - backgroundRight, bottom - backgroundBottom, right - backgroundRight - mCornerRadiusPx, bottom - backgroundBottom);
        mBackgroundPath.lineTo(backgroundLeft + mCornerRadiusPx, bottom - backgroundBottom);
        mBackgroundPath.quadTo(backgroundLeft, bottom - backgroundBottom, backgroundLeft, bottom - backgroundBottom - mCornerRadiusPx);
        mBackgroundPath.lineTo(backgroundLeft, backgroundTop + mCornerRadiusPx);
        mBackgroundPath.quadTo(backgroundLeft, backgroundTop, backgroundLeft + mCornerRadiusPx, backgroundTop);

        int legWidth = legRight - legLeft;
        int legHeight = legBottom - legTop;
        // The tip-to-near-base-corner distance is used to place the second control point. It is 28
        // - 17 = 11 in the bottom example.
        int legStartWidth = legWidth - mSpeechLegStartWidthPx;
        int legStartHeight = legHeight - mSpeechLegStartWidthPx;

        if (!hasValidPlacementFlags) {
            AppLogger.log(
                    AppLogger.LogCategory.UI,
                    "Leg direction is incompatible with current placement. " +
                            "[Placement: 0x" +
                            Integer.toHexString(placementFlags) +
                            "] " +
                            "[Direction: 0x" +
                            Integer.toHexString(directionFlags) +
                            "]"
            );
        } else if (directionFlags == LEG_DIRECTION_BOTTOM_TO_LEFT) {
            // Draws the leg as its own subpath: from the far base corner, out to the tip at the
            // box's bottom-left, and back to the near base corner. With the bottom example and
            // factor 0.65, it starts at (265, 88), has a first control point at (255.2, 100) and
            // reaches the tip at (237, 100). The second control point is at (244.15, 100), and the
            // leg ends at (248, 88).
            mBackgroundPath.moveTo(legRight, legTop); // RELATIVE START
            mBackgroundPath.quadTo(legLeft + legWidth * mSpeechLegCurveFactor, legBottom, legLeft, legBottom);
            mBackgroundPath.quadTo(legLeft + legStartWidth * mSpeechLegCurveFactor, legBottom, legRight - mSpeechLegStartWidthPx, legTop); // MIDDLE
        } else if (directionFlags == LEG_DIRECTION_LEFT_TO_TOP) {
            // Every other direction follows the same pattern. It starts at one base corner, curves
            // to the tip at the named box corner, and returns to the other base corner, the base
            // width away.
            mBackgroundPath.moveTo(legRight, legBottom); // RELATIVE START
            mBackgroundPath.quadTo(legLeft, legTop + legHeight * mSpeechLegCurveFactor, legLeft, legTop);
            mBackgroundPath.quadTo(legLeft, legTop + legStartHeight * mSpeechLegCurveFactor, legRight, legBottom - mSpeechLegStartWidthPx); // MIDDLE
        } else if (directionFlags == LEG_DIRECTION_TOP_TO_RIGHT) {
            mBackgroundPath.moveTo(legLeft, legBottom); // RELATIVE START
            mBackgroundPath.quadTo(legLeft + legWidth * (1.0f - mSpeechLegCurveFactor), legTop, legRight, legTop);
            mBackgroundPath.quadTo(legLeft + mSpeechLegStartWidthPx + legStartWidth * (1.0f - mSpeechLegCurveFactor), legTop, legLeft + mSpeechLegStartWidthPx, legBottom); // MIDDLE
        } else if (directionFlags == LEG_DIRECTION_RIGHT_TO_BOTTOM) {
            mBackgroundPath.moveTo(legLeft, legTop); // RELATIVE START
            mBackgroundPath.quadTo(legRight, legBottom - legHeight * mSpeechLegCurveFactor, legRight, legBottom);
            mBackgroundPath.quadTo(legRight, legBottom - legStartHeight * mSpeechLegCurveFactor, legLeft, legTop + mSpeechLegStartWidthPx); // MIDDLE
        } else if (directionFlags == LEG_DIRECTION_TOP_TO_LEFT) {
            mBackgroundPath.moveTo(legRight - mSpeechLegStartWidthPx, legBottom); // RELATIVE START
            mBackgroundPath.quadTo(legRight - mSpeechLegStartWidthPx - legStartWidth * (1.0f - mSpeechLegCurveFactor), legTop, legLeft, legTop);
            mBackgroundPath.quadTo(legLeft + legWidth * mSpeechLegCurveFactor, legTop, legRight, legBottom); // MIDDLE
        } else if (directionFlags == LEG_DIRECTION_RIGHT_TO_TOP) {
            mBackgroundPath.moveTo(legLeft, legBottom - mSpeechLegStartWidthPx); // RELATIVE START
            mBackgroundPath.quadTo(legRight, legTop + legStartHeight * mSpeechLegCurveFactor, legRight, legTop);
            mBackgroundPath.quadTo(legRight, legTop + legHeight * mSpeechLegCurveFactor, legLeft, legBottom); // MIDDLE
        } else if (directionFlags == LEG_DIRECTION_BOTTOM_TO_RIGHT) {
            mBackgroundPath.moveTo(legLeft + mSpeechLegStartWidthPx, legTop); // RELATIVE START
            mBackgroundPath.quadTo(legLeft + mSpeechLegStartWidthPx + legStartWidth * (1.0f - mSpeechLegCurveFactor), legBottom, legRight, legBottom);
            mBackgroundPath.quadTo(legLeft + legWidth * (1.0f - mSpeechLegCurveFactor), legBottom, legLeft, legTop); // MIDDLE
        } else if (directionFlags == LEG_DIRECTION_LEFT_TO_BOTTOM) {
            mBackgroundPath.moveTo(legRight, legTop + mSpeechLegStartWidthPx); // RELATIVE START
            mBackgroundPath.quadTo(legLeft, legBottom - legStartHeight * mSpeechLegCurveFactor, legLeft, legBottom);
            mBackgroundPath.quadTo(legLeft, legTop + legHeight * (1.0f - mSpeechLegCurveFactor), legRight, legTop); // MIDDLE
        }

        // Closes the last contour: the leg, or the rectangle when no leg was added.
        mBackgroundPath.close();
    }

    @Override
    protected boolean onStateChanged(SelectorState oldState, SelectorState newState) {
        return false; // Does not change appearance for a certain state.
    }

    @Override
    protected void onDraw(Canvas canvas, SelectorState targetState) {
        // The path is built in onSizeChanged, so before the first size change it is empty and
        // nothing is drawn.
        canvas.drawPath(mBackgroundPath, mBackgroundPaint);
    }
}
