package com.ixvoza.mCare.ui.drawables;

import android.content.Context;
import android.graphics.Path;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.utils.geom.Vector2D;

/**
 * Base for drawables whose rounded body has a hint arrow sticking out of the top or bottom edge.
 * Subclasses get both the fill path and the highlight border path rebuilt on every size change.
 * The body is shortened by the arrow height on the side the arrow points to.
 */
public abstract class HintArrowDrawable extends HighlightBorderDrawable
{
	// region === INTERFACE ============================================================================================
	public static final int HINT_ARROW_GRAVITY_TOP_LEFT = 0;
	public static final int HINT_ARROW_GRAVITY_TOP_RIGHT = 1;
	public static final int HINT_ARROW_GRAVITY_BOTTOM_LEFT = 2;
	public static final int HINT_ARROW_GRAVITY_BOTTOM_RIGHT = 3;
	public static final int HINT_ARROW_GRAVITY_BOTTOM_CENTER = 4;
	/**
	 * Places the arrow at three quarters of the width instead of measuring it from an edge.
	 */
	public static final int HINT_ARROW_GRAVITY_TOP_RIGHT_75 = 5;
	// endregion

	// region === PROTECTED MEMBERS ====================================================================================
	protected int mHintArrowGravity;
	protected int mHintArrowHeightPx;
	protected int mHintArrowWidthPx;
	protected int mHintArrowEdgeRadiusPx;
	/**
	 * The meaning of the offset depends on gravity. For left gravities it is the distance from the
	 * left edge to the arrow centre, for right gravities the distance from the right edge, and for
	 * the three-quarter gravity half of it is added past three quarters of the width.
	 */
	protected int mHintArrowOffsetPx;
	// endregion

	// region === CONSTANTS ============================================================================================
	protected static final int DEFAULT_HINT_ARROW_HEIGHT_RES_ID = R.dimen.view_hint_arrow_height;
	protected static final int DEFAULT_HINT_ARROW_WIDTH_RES_ID = R.dimen.view_hint_arrow_width;
	protected static final int DEFAULT_HINT_ARROW_EDGE_RADIUS_RES_ID = R.dimen.view_hint_arrow_edge_radius;
	protected static final int DEFAULT_HINT_ARROW_OFFSET_RES_ID = R.dimen.view_hint_arrow_offset;
	// endregion

	// region === PRIVATES =============================================================================================
	private Vector2D mAuxVector;
	// endregion

	// region === CONSTRUCTOR/DESTRUCTOR===============================================================================
	/**
	 * Constructor.
	 *
	 * @param context      The {@link Context} of the caller.
	 * @param gravity      The gravity of the arrow. The possible values for this argument are defined by the
	 *                     {@code HINT_ARROW_GRAVITY_*} constants of this class.
	 *                     <br/><br/>
	 *                     <b><u>Important:</u></b> Invalid values for this argument will make this constructor throw
	 *                     an {@link IllegalArgumentException}.
	 */
	protected HintArrowDrawable(@NonNull Context context, @IntRange(from = 0L, to = 5L) int gravity)
	{
		// Uses a white background, the clickable corner radius, the default edge radius and the
		// default highlight border.
		this(context,
			 gravity,
			 ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_White),
			 context.getResources().getDimensionPixelSize(R.dimen.view_clickable_corner_radius),
			 context.getResources().getDimensionPixelSize(DEFAULT_HINT_ARROW_EDGE_RADIUS_RES_ID),
			 true);
	}


	/**
	 * Constructor.
	 *
	 * @param context      The {@link Context} of the caller.
	 * @param gravity      The gravity of the arrow. The possible values for this argument are defined by the
	 *                     {@code HINT_ARROW_GRAVITY_*} constants of this class.
	 *                     <br/><br/>
	 *                     <b><u>Important:</u></b> Invalid values for this argument will make this constructor throw
	 *                     an {@link IllegalArgumentException}.
	 * @param borderColor  The border color, as a resolved {@code ColorInt}.
	 */
	protected HintArrowDrawable(@NonNull Context context, @IntRange(from = 0L, to = 5L) int gravity, int borderColor)
	{
		// Uses a white background with every size taken from the default dimensions. The border is
		// always drawn at the clickable border width, in the given color.
		this(context,
			 gravity,
			 ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_White),
			 context.getResources().getDimensionPixelSize(R.dimen.view_clickable_corner_radius),
			 context.getResources().getDimensionPixelSize(DEFAULT_HINT_ARROW_EDGE_RADIUS_RES_ID),
			 context.getResources().getDimensionPixelSize(DEFAULT_HINT_ARROW_OFFSET_RES_ID),
			 context.getResources().getDimensionPixelSize(DEFAULT_HINT_ARROW_WIDTH_RES_ID),
			 context.getResources().getDimensionPixelSize(DEFAULT_HINT_ARROW_HEIGHT_RES_ID),
			 context.getResources().getDimensionPixelSize(R.dimen.view_clickable_border_width),
			 borderColor);
	}


	/**
	 * Constructor.
	 *
	 * @param context                The {@link Context} of the caller.
	 * @param gravity                The gravity of the arrow. The possible values for this argument are defined by the
	 *                               {@code HINT_ARROW_GRAVITY_*} constants of this class.
	 *                               <br/><br/>
	 *                               <b><u>Important:</u></b> Invalid values for this argument will make this
	 *                               constructor throw an {@link IllegalArgumentException}.
	 * @param backgroundColor        The background color, as a resolved {@code ColorInt}.
	 * @param cornerRadius           The corner radius, in pixels.
	 * @param arrowEdgeRadius        The radius of circular edges of the arrow, in pixels. Set to zero to use a sharp edge.
	 * @param hasHighlightBorder     Whether this drawable should have a highlight border, of which width and color will
	 *                               be taken from {@code R.dimen.view_clickable_border_width} and
	 *                               {@code R.color.PALETTE_Vodafone_Supporting_BlueIris}, respectively.
	 */
	protected HintArrowDrawable(@NonNull Context context,
								@IntRange(from = 0L, to = 5L) int gravity,
								int backgroundColor,
								@IntRange(from = 0L) int cornerRadius,
								@IntRange(from = 0L) int arrowEdgeRadius,
								boolean hasHighlightBorder)
	{
		this(context,
			 gravity,
			 backgroundColor,
			 cornerRadius,
			 arrowEdgeRadius,
			 context.getResources().getDimensionPixelSize(DEFAULT_HINT_ARROW_OFFSET_RES_ID),
			 hasHighlightBorder);
	}


	/**
	 * Constructor.
	 *
	 * @param context                The {@link Context} of the caller.
	 * @param gravity                The gravity of the arrow. The possible values for this argument are defined by the
	 *                               {@code HINT_ARROW_GRAVITY_*} constants of this class.
	 *                               <br/><br/>
	 *                               <b><u>Important:</u></b> Invalid values for this argument will make this
	 *                               constructor throw an {@link IllegalArgumentException}.
	 * @param backgroundColor        The background color, as a resolved {@code ColorInt}.
	 * @param cornerRadius           The corner radius, in pixels.
	 * @param arrowEdgeRadius        The radius of circular edges of the arrow, in pixels. Set to zero to use a sharp edge.
	 * @param arrowOffset            The offset or margin of the arrow, in pixels. Depending on the arrow’s gravity,
	 *                               this can be a margin or an offset.
	 * @param hasHighlightBorder     Whether this drawable should have a highlight border, of which width and color will
	 *                               be taken from {@code R.dimen.view_clickable_border_width} and
	 *                               {@code R.color.PALETTE_Vodafone_Supporting_BlueIris}, respectively.
	 */
	protected HintArrowDrawable(@NonNull Context context,
								@IntRange(from = 0L, to = 5L) int gravity,
								int backgroundColor,
								@IntRange(from = 0L) int cornerRadius,
								@IntRange(from = 0L) int arrowEdgeRadius,
								@IntRange(from = 0L) int arrowOffset,
								boolean hasHighlightBorder)
	{
		// Without a highlight border the width passed on is 0, but the border color is still
		// resolved.
		this(context,
			 gravity,
			 backgroundColor,
			 cornerRadius,
			 arrowEdgeRadius,
			 arrowOffset,
			 context.getResources().getDimensionPixelSize(DEFAULT_HINT_ARROW_WIDTH_RES_ID),
			 context.getResources().getDimensionPixelSize(DEFAULT_HINT_ARROW_HEIGHT_RES_ID),
			 hasHighlightBorder
				 ? context.getResources().getDimensionPixelSize(R.dimen.view_clickable_border_width)
				 : 0,
			 ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Supporting_BlueIris));
	}


	/**
	 * Constructor.
	 *
	 * @param context                The {@link Context} of the caller.
	 * @param gravity                The gravity of the arrow. The possible values for this argument are defined by the
	 *                               {@code HINT_ARROW_GRAVITY_*} constants of this class.
	 *                               <br/><br/>
	 *                               <b><u>Important:</u></b> Invalid values for this argument will make this
	 *                               constructor throw an {@link IllegalArgumentException}.
	 * @param backgroundColor        The background color, as a resolved {@code ColorInt}.
	 * @param cornerRadius           The corner radius, in pixels.
	 * @param arrowEdgeRadius        The radius of circular edges of the arrow, in pixels. Set to zero to use a sharp edge.
	 * @param arrowOffset            The offset or margin of the arrow, in pixels. Depending on the arrow’s gravity,
	 *                               this can be a margin or an offset.
	 * @param arrowWidth             The width of the arrow, in pixels.
	 * @param arrowHeight            The height of the arrow, in pixels.
	 * @param hasHighlightBorder     Whether this drawable should have a highlight border, of which width and color will
	 *                               be taken from {@code R.dimen.view_clickable_border_width} and
	 *                               {@code R.color.PALETTE_Vodafone_Supporting_BlueIris}, respectively.
	 */
	protected HintArrowDrawable(@NonNull Context context,
								@IntRange(from = 0L, to = 5L) int gravity,
								int backgroundColor,
								@IntRange(from = 0L) int cornerRadius,
								@IntRange(from = 0L) int arrowEdgeRadius,
								@IntRange(from = 0L) int arrowOffset,
								@IntRange(from = 0L) int arrowWidth,
								@IntRange(from = 0L) int arrowHeight,
								boolean hasHighlightBorder)
	{
		this(context,
			 gravity,
			 backgroundColor,
			 cornerRadius,
			 arrowEdgeRadius,
			 arrowOffset,
			 arrowWidth,
			 arrowHeight,
			 hasHighlightBorder
				 ? context.getResources().getDimensionPixelSize(R.dimen.view_clickable_border_width)
				 : 0,
			 ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Supporting_BlueIris));
	}

	/**
	 * Constructor.
	 *
	 * @param context          The {@link Context} of the caller.
	 * @param gravity          The gravity of the arrow. The possible values for this argument are defined by the
	 *                         {@code HINT_ARROW_GRAVITY_*} constants of this class.
	 *                         <br/><br/>
	 *                         <b><u>Important:</u></b> Invalid values for this argument will make this constructor throw
	 *                         an {@link IllegalArgumentException}.
	 * @param backgroundColor  The background color, as a resolved {@code ColorInt}.
	 * @param cornerRadius     The corner radius, in pixels.
	 * @param arrowEdgeRadius  The radius of circular edges of the arrow, in pixels. Set to zero to use a sharp edge.
	 * @param arrowOffset      The offset or margin of the arrow, in pixels. Depending on the arrow’s gravity, this
	 *                         can be a margin or an offset.
	 * @param arrowWidth       The width of the arrow, in pixels.
	 * @param arrowHeight      The height of the arrow, in pixels.
	 * @param borderWidth      The border width, in pixels.
	 * @param borderColor      The border color, as a resolved {@code ColorInt}.
	 */
	protected HintArrowDrawable(@NonNull Context context,
								@IntRange(from = 0L, to = 5L) int gravity,
								int backgroundColor,
								@IntRange(from = 0L) int cornerRadius,
								@IntRange(from = 0L) int arrowEdgeRadius,
								@IntRange(from = 0L) int arrowOffset,
								@IntRange(from = 0L) int arrowWidth,
								@IntRange(from = 0L) int arrowHeight,
								@IntRange(from = 0L) int borderWidth,
								int borderColor)
	{
		// The super call must come first, so gravity is validated only after the base drawable is
		// built.
		super(context, cornerRadius, borderWidth, borderColor, backgroundColor);

		// Validate gravity paramether and set up private memberes.
		if(	(gravity != HINT_ARROW_GRAVITY_TOP_LEFT)    &&
			(gravity != HINT_ARROW_GRAVITY_TOP_RIGHT)   &&
			(gravity != HINT_ARROW_GRAVITY_TOP_RIGHT_75)&&
			(gravity != HINT_ARROW_GRAVITY_BOTTOM_LEFT) &&
			(gravity != HINT_ARROW_GRAVITY_BOTTOM_RIGHT)&&
			(gravity != HINT_ARROW_GRAVITY_BOTTOM_CENTER))
		{
			// Any value outside the six HINT_ARROW_GRAVITY_* constants is rejected here. This is
			// the only validation: sizes are stored as given.
			throw new IllegalArgumentException("Invalid hint arrow gravity argument [Value: " + gravity + "]");
		}

		mHintArrowGravity = gravity;
		mHintArrowHeightPx = arrowHeight;
		mHintArrowWidthPx = arrowWidth;
		mHintArrowEdgeRadiusPx = arrowEdgeRadius;
		mHintArrowOffsetPx = arrowOffset;
		// This one vector is reused by both path builders, so no vector is allocated on each size
		// change.
		mAuxVector = new Vector2D(0f, 0f);
	}

	// endregion

	// region === VIRTUALS PROTECTED ===================================================================================
	@Override
	protected void onBackgroundSizeChanged(int oldWidth, int oldHeight, int width, int height)
	{
		// The path is cleared first; otherwise each size change would append another outline to
		// the old one.
		mBackgroundPath.reset();

		// The fill outline sits at 0.9 × border width, just outside the border outline at 0.75 ×,
		// so the border covers its edge. For example, a border of 10 px puts the fill at 9 px and
		// the border at 7 px. With no border both are 0.
		int inset = (int) (0.9f * mHighlightBorderWidthPx);
		int arrowAreaHeight = ((mHintArrowGravity == HINT_ARROW_GRAVITY_TOP_RIGHT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_TOP_LEFT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_TOP_RIGHT_75))
			? mHintArrowHeightPx
			: 0;
		// The body's top edge drops by the arrow height only for top gravities, leaving room for
		// the arrow above it.
		int top = inset + arrowAreaHeight;
		int right = width - inset;
		// The body's bottom edge rises by the arrow height for all three bottom gravities.
		int bottom = height - inset - ((mHintArrowGravity == HINT_ARROW_GRAVITY_BOTTOM_LEFT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_BOTTOM_RIGHT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_BOTTOM_CENTER)
			? mHintArrowHeightPx
			: 0);
		// Caps the arrow width at the space between the left and right insets, i.e. width − 2 ×
		// inset.
		int arrowWidth = Math.min(mHintArrowWidthPx, right - inset);
		// Keeps the arrow's width-to-height ratio when its width is capped. For example, 24×12
		// capped to 16 px wide gives 16×8. The body's top and bottom still use the full height.
		int arrowHeight = (int) (((float) mHintArrowHeightPx * (float) arrowWidth) / (float) mHintArrowWidthPx);
		int arrowLeft = 0;
		switch (mHintArrowGravity)
		{
			case HINT_ARROW_GRAVITY_TOP_LEFT:
				// Centres the arrow mHintArrowOffsetPx from the left edge. It is clamped so it
				// never starts inside the top-left corner curve.
				arrowLeft = Math.max(mCornerRadiusPx + inset, mHintArrowOffsetPx - (arrowWidth / 2));
			break;
			case HINT_ARROW_GRAVITY_BOTTOM_LEFT:
				arrowLeft = Math.max(mCornerRadiusPx + inset, mHintArrowOffsetPx - (arrowWidth / 2));
			break;
			case HINT_ARROW_GRAVITY_TOP_RIGHT_75:
				// Starts the arrow at three quarters of the width plus half the offset, with no
				// clamp. For example, width 400 and offset 20 gives 310. Integer division makes
				// width 402 give 300 + 10 as well.
				arrowLeft = (width/4)*3+(mHintArrowOffsetPx/2);
			break;
			case HINT_ARROW_GRAVITY_TOP_RIGHT:
			case HINT_ARROW_GRAVITY_BOTTOM_RIGHT:
			default:
				// Centres the arrow mHintArrowOffsetPx from the right edge. For example, width
				// 400, offset 40 and arrow width 24 gives 348, so the centre is at 360. Clamping
				// to corner radius plus inset keeps the arrow out of the rounded corner.
				arrowLeft = Math.max(mCornerRadiusPx + inset, width - mHintArrowOffsetPx - (arrowWidth / 2));
			break;
			case HINT_ARROW_GRAVITY_BOTTOM_CENTER:
				arrowLeft = Math.max(mCornerRadiusPx + inset, (width / 2) - mHintArrowOffsetPx - (arrowWidth / 2));
				break;
		}

		// top left - start
		mBackgroundPath.moveTo(inset + mCornerRadiusPx, top);

		if ((mHintArrowGravity == HINT_ARROW_GRAVITY_TOP_LEFT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_TOP_RIGHT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_TOP_RIGHT_75))
		{
			// arrow
			mBackgroundPath.lineTo(arrowLeft, top);
			if (mHintArrowEdgeRadiusPx > 0)
			{
				mAuxVector.set(arrowWidth / 2, arrowHeight);
				// Shortens the slant vector by the edge radius so the straight side stops before
				// the apex. The quad curve then rounds the tip. For example, a half-width of 12
				// and height of 16 gives length 20; with radius 4 the factor is 0.8, giving (9.6,
				// 12.8).
				mAuxVector.scale(1f - (mHintArrowEdgeRadiusPx / mAuxVector.length()));
				mBackgroundPath.lineTo(arrowLeft + mAuxVector.x, top - mAuxVector.y);
				mBackgroundPath.quadTo(arrowLeft + (arrowWidth / 2), mHighlightBorderWidthPx, arrowLeft + arrowWidth - mAuxVector.x, top - mAuxVector.y);
			}
			else
			{
				// A sharp top tip, used when mHintArrowEdgeRadiusPx is 0, stops one border width
				// below the top of the bounds.
				mBackgroundPath.lineTo(arrowLeft + (arrowWidth / 2), mHighlightBorderWidthPx);
			}
			mBackgroundPath.lineTo(arrowLeft + arrowWidth, top);
		}

		// top right
		mBackgroundPath.lineTo(right - mCornerRadiusPx, top);
		// With a zero radius the corner curve is skipped; the straight line already reaches the
		// corner point.
		if (mCornerRadiusPx > 0)
		{
			mBackgroundPath.quadTo(right, top, right, top + mCornerRadiusPx);
		}

		// bottom right
		mBackgroundPath.lineTo(right, bottom - mCornerRadiusPx);
		if (mCornerRadiusPx > 0)
		{
			mBackgroundPath.quadTo(right, bottom, right - mCornerRadiusPx, bottom);
		}

		if ((mHintArrowGravity == HINT_ARROW_GRAVITY_BOTTOM_LEFT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_BOTTOM_RIGHT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_BOTTOM_CENTER))
		{
			// arrow
			mBackgroundPath.lineTo(arrowLeft + arrowWidth, bottom);
			if (mHintArrowEdgeRadiusPx > 0)
			{
				mAuxVector.set(arrowWidth / 2, arrowHeight);
				mAuxVector.scale(1f - (mHintArrowEdgeRadiusPx / mAuxVector.length()));
				mBackgroundPath.lineTo(arrowLeft + arrowWidth - mAuxVector.x, bottom + mAuxVector.y);
				mBackgroundPath.quadTo(arrowLeft + (arrowWidth / 2), bottom + arrowHeight, arrowLeft + mAuxVector.x, bottom + mAuxVector.y);
			}
			else
			{
				// A sharp bottom tip stops one border width above the bottom of the bounds.
				mBackgroundPath.lineTo(arrowLeft + (arrowWidth / 2), height - mHighlightBorderWidthPx);
			}
			mBackgroundPath.lineTo(arrowLeft, bottom);
		}

		// bottom left
		mBackgroundPath.lineTo(inset + mCornerRadiusPx, bottom);
		if (mCornerRadiusPx > 0)
		{
			mBackgroundPath.quadTo(inset, bottom, inset, bottom - mCornerRadiusPx);
		}

		// top left - end
		mBackgroundPath.lineTo(inset, top + mCornerRadiusPx);
		if (mCornerRadiusPx > 0)
		{
			mBackgroundPath.quadTo(inset, top, inset + mCornerRadiusPx, top);
		}

		// Closes the outline back to the start point after the top-left corner.
		mBackgroundPath.close();
	}


	@Override
	protected void onHighlightBorderSizeChanged(int oldWidth, int oldHeight, int width, int height)
	{
		// Cleared for the same reason as the fill path: each rebuild starts from an empty path.
		mHighlightBorderPath.reset();

		int inset = (int) (0.75f * mHighlightBorderWidthPx);
		int insetPlusBorder = (int) (0.9f * mHighlightBorderWidthPx);
		int arrowAreaHeight = ((mHintArrowGravity == HINT_ARROW_GRAVITY_TOP_RIGHT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_TOP_LEFT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_TOP_RIGHT_75))
			? mHintArrowHeightPx
			: 0;
		int top = inset + arrowAreaHeight;
		int right = width - inset;
		int bottom = height - inset - ((mHintArrowGravity == HINT_ARROW_GRAVITY_BOTTOM_LEFT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_BOTTOM_RIGHT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_BOTTOM_CENTER)
			? mHintArrowHeightPx
			: 0);
		// Caps the arrow at the space between the fill insets, so the border arrow is never wider
		// than the fill arrow.
		int arrowWidth = Math.min(mHintArrowWidthPx, (width - insetPlusBorder) - insetPlusBorder);
		int arrowHeight = (int) (((float) mHintArrowHeightPx * (float) arrowWidth) / (float) mHintArrowWidthPx);
		// bottom center arrow is placed relative to the middle of the drawable
		int arrowLeft = (width / 2) - mHintArrowOffsetPx - (arrowWidth / 2);
		switch (mHintArrowGravity)
		{
			case HINT_ARROW_GRAVITY_TOP_LEFT:
			case HINT_ARROW_GRAVITY_BOTTOM_LEFT:
				arrowLeft = mHintArrowOffsetPx - (arrowWidth / 2);
			break;

			case HINT_ARROW_GRAVITY_TOP_RIGHT_75:
				arrowLeft = (width/4)*3+(mHintArrowOffsetPx/2);
			break;

			case HINT_ARROW_GRAVITY_TOP_RIGHT:
			case HINT_ARROW_GRAVITY_BOTTOM_RIGHT:
				arrowLeft = width - mHintArrowOffsetPx - (arrowWidth / 2);
				break;
		}

		// inner rounded rectangle - top left - start
		arrowLeft = Math.max(insetPlusBorder + mCornerRadiusPx, arrowLeft);
		mHighlightBorderPath.moveTo(inset + mCornerRadiusPx, top);

		if ((mHintArrowGravity == HINT_ARROW_GRAVITY_TOP_LEFT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_TOP_RIGHT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_TOP_RIGHT_75))
		{
			// arrow
			mHighlightBorderPath.lineTo(arrowLeft - (mHighlightBorderWidthPx / 2), top);
			if (mHintArrowEdgeRadiusPx > 0)
			{
				mAuxVector.set(arrowWidth / 2, arrowHeight);
				mAuxVector.scale(1f - (mHintArrowEdgeRadiusPx / mAuxVector.length()));
				mHighlightBorderPath.lineTo(arrowLeft + mAuxVector.x - (mHighlightBorderWidthPx / 2), top - mAuxVector.y);
				// The control point is at y = 0, whereas the fill uses the border width. The
				// border tip therefore reaches the top edge of the bounds, beyond the fill tip.
				mHighlightBorderPath.quadTo(arrowLeft + (arrowWidth / 2), 0f, arrowLeft + arrowWidth - mAuxVector.x + (mHighlightBorderWidthPx / 2), top - mAuxVector.y);
			}
			else
			{
				mHighlightBorderPath.lineTo(arrowLeft + (arrowWidth / 2), mHighlightBorderWidthPx / 2);
			}
			mHighlightBorderPath.lineTo(arrowLeft + arrowWidth + (mHighlightBorderWidthPx / 2), top);
		}

		// inner rounded rectangle - top right
		mHighlightBorderPath.lineTo(right - mCornerRadiusPx, top);
		if (mCornerRadiusPx > 0)
		{
			mHighlightBorderPath.quadTo(right, top, right, top + mCornerRadiusPx);
		}

		// inner rounded rectangle - bottom right
		mHighlightBorderPath.lineTo(right, bottom - mCornerRadiusPx);
		if (mCornerRadiusPx > 0)
		{
			mHighlightBorderPath.quadTo(right, bottom, right - mCornerRadiusPx, bottom);
		}

		if ((mHintArrowGravity == HINT_ARROW_GRAVITY_BOTTOM_LEFT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_BOTTOM_RIGHT) || (mHintArrowGravity == HINT_ARROW_GRAVITY_BOTTOM_CENTER))
		{
			mHighlightBorderPath.lineTo(arrowLeft + arrowWidth + (mHighlightBorderWidthPx / 2), bottom);
			mHighlightBorderPath.lineTo(arrowLeft + (arrowWidth / 2), height - (mHighlightBorderWidthPx / 2));
			mHighlightBorderPath.lineTo(arrowLeft + (mHighlightBorderWidthPx / 2), bottom);
		}

		// inner rounded rectangle - bottom left
		mHighlightBorderPath.lineTo(inset + mCornerRadiusPx, bottom);
		if (mCornerRadiusPx > 0)
		{
			mHighlightBorderPath.quadTo(inset, bottom, inset, bottom - mCornerRadiusPx);
		}

		// inner rounded rectangle - top left - end
		mHighlightBorderPath.lineTo(inset, top + mCornerRadiusPx);
		if (mCornerRadiusPx > 0)
		{
			mHighlightBorderPath.quadTo(inset, top, inset + mCornerRadiusPx, top);
		}

		mHighlightBorderPath.close();
	}
	// endregion
}
