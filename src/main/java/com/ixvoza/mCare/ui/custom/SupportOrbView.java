/*
 * Draws a white filled circle, with a small curved tail toward its lower right, behind an inflated
 * label, and sizes both to the view's current bounds. The constructor reads two colours from
 * styled attributes, falling back to palette colours, inflates the label layout and prepares one
 * shared fill paint. onLayout rebuilds the circle and tail geometry whenever the bounds change.
 * onDraw then fills both shapes with that same paint, so they read as one shape.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.utils.StringUtils;

/**
 * Custom orb shaped UI widget.
 */
public class SupportOrbView extends LinearLayout {

	protected float viewWidth = 0, viewHeight = 0;

	protected Paint paint;

	protected Path orbPath;

	protected float centerX = 0, centerY = 0, radius = 0;

	protected MCareTextView topTextView;


	public SupportOrbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOrbView(context, attrs, 0, 0);
	}

	/**
	 * Initializes the UI widget.
	 */
	private void initOrbView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

		// Temporary variables for colours, initialised with default values in case of xml missing the color definitions
		int colorWhite = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_White);
		int colorRed = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Core_Red);

		// The constructor always passes 0 for both style arguments, so only a non-null attribute
		// set triggers the styled-attribute lookup.
		if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrIds.SupportOrbView);

			// Index 0 of the styleable array sets the fill colour and index 1 sets the label
			// colour; either one keeps its palette default when it is absent from XML.
			colorWhite = typedArray.getColor(0, colorWhite);
			colorRed = typedArray.getColor(1, colorRed);

			typedArray.recycle();
		}

		LayoutInflater.from(context).inflate(R.layout.view_support_orb, this, true);

		topTextView = findViewById(R.id.view_support_orb_top_text);
		topTextView.setText(StringUtils.getText("texts.inapp.screen.dashboard.assistance.support"));

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		// A LinearLayout normally skips onDraw; clearing this flag lets the orb be painted, and
		// the children are still drawn afterwards, on top of it.
		setWillNotDraw(false);

		topTextView.setTextColor(colorRed);

		orbPath = new Path();

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(colorWhite);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The tail path and the circle use the same paint, so where they overlap they merge into
		// one silhouette.
		canvas.drawPath(orbPath, paint);
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The path is empty on the first layout, so the geometry is built even when the layout
		// pass reports no change.
		if (changed || orbPath.isEmpty()) {
			orbPath.reset();
			viewWidth = getWidth();
			viewHeight = getHeight();
			centerX = viewWidth / 2;
			centerY = viewHeight / 2;
			// The radius is the smaller half-dimension, so the circle fits inside the bounds; for
			// a 200x100 view the centre is (100,50) and the radius is 50.
			radius = Math.min(centerX, centerY);

			// The absolute sine and cosine of 140 and 160 degrees place the control points below
			// and right of centre; with centre (100,50) and r=50, x4≈132.1, y4≈88.3, x2≈117.1 and
			// y2≈97.0.
			float x4 = centerX + (float) Math.abs(Math.sin(Math.toRadians(140)) * radius);
			float y4 = centerY + (float) Math.abs(Math.cos(Math.toRadians(140)) * radius);
			float x2 = centerX + (float) Math.abs(Math.sin(Math.toRadians(160)) * radius);
			float y2 = centerY + (float) Math.abs(Math.cos(Math.toRadians(160)) * radius);

			// Continuing that example, the tail starts at (112.5,75), curves out to the tip
			// (150,100), which lies outside the circle at the corner of its bounding square, and
			// returns to (133.3,75) before closing.
			orbPath.moveTo(centerX + radius / 4, centerY + radius / 2);
			orbPath.quadTo(x2, y2, centerX + radius, centerY + radius);
			orbPath.quadTo(x4, y4, centerX + radius / 1.5f, centerY + radius / 2);
			orbPath.close();
		}
	}
}
