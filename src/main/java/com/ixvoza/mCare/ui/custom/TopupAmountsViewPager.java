/*
 * Shows pager pages overlapping around the current page, each shrunk and faded with distance. The
 * view takes the height of its tallest page. A negative page margin pulls neighbouring pages
 * inward, and turning off child clipping lets them draw past the centre page. Keeping every
 * adapter page alive puts all of them in the height measurement. While disabled, the pager ignores
 * touches and cannot be swiped.
 */
package com.ixvoza.mCare.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TopupAmountsViewPager extends ViewPager {

	public TopupAmountsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPager();
	}

	/**
	 * Initializes the pager.
	 */
	private void initPager() {
		setPageTransformer(false, new ScaleFadeTransformer());
		setClipChildren(false);
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Declining to intercept while disabled stops the pager from starting a swipe.
		if (!isEnabled()) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		// Each child is measured with an unspecified height and the tallest result becomes the
		// exact height; with no children the pager is 0 tall.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int h = view.getMeasuredHeight();
			if (h > height) {
				height = h;
			}
		}

		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

		// After the normal measure, the page margin is set to minus two-thirds of the measured
		// width, e.g. -200 for a 300px-wide pager, which draws neighbouring pages in over the
		// current one.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		//noinspection SuspiciousNameCombination
		setPageMargin((int) (-getMeasuredWidth() / 1.5f));
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			// The offscreen limit equals the page count, so every page stays attached and is
			// included in onMeasure's tallest-child pass.
			setOffscreenPageLimit(adapter.getCount());
		}
	}

	public class ScaleFadeTransformer implements PageTransformer {
		ScaleFadeTransformer() {
		}

		@Override
		public void transformPage(View page, float position) {
			// Scale is 1-1.5|position| clamped at 0 and alpha is 1-|position|; at position 0.5 a
			// page is drawn at scale 0.25 and alpha 0.5, and from 2/3 on its scale is 0.
			page.setScaleY(Math.max(0f, 1f - Math.abs(position * 1.5f)));
			page.setScaleX(Math.max(0f, 1f - Math.abs(position * 1.5f)));
			page.setAlpha(Math.max(0f, 1f - Math.abs(position * 1f)));
		}
	}
}
