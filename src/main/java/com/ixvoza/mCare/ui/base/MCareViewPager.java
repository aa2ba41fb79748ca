package com.ixvoza.mCare.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.ui.drawables.MCareDrawableFactory;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Infinite paging ViewPager with changing height.
 */
public class MCareViewPager extends ViewPager {
	protected Field scrollerField, pageDrawingOrderField;

	/**
	 * Auto height modes.
	 */
	public static final int AUTO_HEIGHT_NONE = 0;
	public static final int AUTO_HEIGHT_FIXED = 0x1;
	/**
	 * Shares the AUTO_HEIGHT_FIXED bit (0x3 & 0x1 != 0), so setAutoHeightMode registers the auto
	 * height page listener for both modes.
	 */
	public static final int AUTO_HEIGHT_ALWAYS = 0x3;

	protected OnAdapterChangeListener adapterChangeListener;
	protected OnAutoHeightChangeListener autoHeightChangeListener;
	protected Interpolator autoHeightInterpolator;
	protected int autoHeightMode;
	protected int measuredHeight;
	protected List<OnPageChangeListener> pageChangeListeners;
	protected boolean pagingEnabled;
	protected boolean infiniteLoop;
	protected int selectedPosition;
	protected float lastScrollOffset;
	protected int currentPosition;
	protected float positionOffset;

	protected LoopPagerAdapter infiniteAdapter;

	/**
	 * Set while the base pager handles a key or an accessibility action: its paging then calls
	 * setCurrentItem with a virtual position, which the next setCurrentItem passes on unchanged.
	 */
	private boolean basePaging;

	public MCareViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0, 0);
	}

	/**
	 * Initializes attributes from XML.
	 * <p/>
	 * If initializing from within {@link #MCareViewPager(android.content.Context, android.util.AttributeSet)}
	 * set defStyleAttr and defStyleRes to 0.
	 */
	private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		scrollerField = null;
		pageDrawingOrderField = null;
		adapterChangeListener = null;
		autoHeightChangeListener = null;
		autoHeightMode = AUTO_HEIGHT_NONE;
		measuredHeight = 0;
		pageChangeListeners = null;
		pagingEnabled = true;
		infiniteLoop = false;
		selectedPosition = -1;
		lastScrollOffset = -1;
		currentPosition = 0;
		positionOffset = 0;

		String bgId = null;
		int interpId = R.interpolator.linear;

		if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
			TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.viewPagerAttrs, defStyleAttr, defStyleRes);
			// Indexes are positions in StyleableAttrIds.viewPagerAttrs and must follow that
			// array's order.
			pagingEnabled = a.getBoolean(4, pagingEnabled);
			infiniteLoop = a.getBoolean(3, infiniteLoop);
			autoHeightMode = a.getInteger(0, autoHeightMode);

			interpId = a.getResourceId(1, interpId);
			bgId = a.getString(2);

			a.recycle();
		}

		// Registered on the base pager directly. Every other listener goes into
		// pageChangeListeners and is called from this listener with real positions.
		super.addOnPageChangeListener(internalPageListener);

		setPagingEnabled(pagingEnabled);
		// May add autoHeightPageListener through the overridden addOnPageChangeListener, so it
		// lands in pageChangeListeners and sees real positions.
		setAutoHeightMode(autoHeightMode);

		autoHeightInterpolator = AnimationUtils.loadInterpolator(context, interpId);

		if (!StringUtils.isEmpty(bgId)) {
			setBackground(MCareDrawableFactory.getDrawable(context, bgId, isInEditMode()));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addOnPageChangeListener(OnPageChangeListener listener) {
		// Created on first use; remove and getOnPageChangeListeners must cope with null until
		// then.
		if (pageChangeListeners == null) {
			pageChangeListeners = new ArrayList<>();
		}
		pageChangeListeners.add(listener);
	}

	/**
	 * Set a {@link CachingPagerAdapter} that will be displayed. This allows you to set whether
	 * or not the adapter is wrapped with a {@link LoopPagerAdapter} or not.
	 *
	 * @param adapter      Adapter to set.
	 * @param infiniteLoop If set to true, the adapter will be looped.
	 */
	public void setAdapterWithLoop(CachingPagerAdapter adapter, boolean infiniteLoop) {
		this.infiniteLoop = infiniteLoop;

		// Read before the swap and already unwrapped, so the listener only ever sees the caller's
		// adapters, never the loop wrapper.
		CachingPagerAdapter oldAdapter = getAdapter();
		if (infiniteLoop) {
			// A new wrapper each time, starting with an empty page cache.
			this.infiniteAdapter = new LoopPagerAdapter(adapter);
			super.setAdapter(infiniteAdapter);
			// ViewPager starts at virtual page 0, the edge copy of the last page; real page 0 is
			// virtual page 1.
			if (super.getCurrentItem() == 0) {
				setCurrentItem(0, false);
			}
		} else {
			super.setAdapter(adapter);
		}

		if (adapterChangeListener != null) {
			adapterChangeListener.onAdapterChanged(oldAdapter, adapter);
		}
	}

	/**
	 * Returns the used scroll interpolator for auto height calculations.
	 */
	public Interpolator getAutoHeightInterpolator() {
		return autoHeightInterpolator;
	}

	/**
	 * Returns the auto height mode.
	 *
	 * @see #AUTO_HEIGHT_NONE
	 * @see #AUTO_HEIGHT_FIXED
	 * @see #AUTO_HEIGHT_ALWAYS
	 */
	public int getAutoHeightMode() {
		return autoHeightMode;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int getCurrentItem() {
		CachingPagerAdapter adapter = (CachingPagerAdapter) super.getAdapter();

		if (adapter instanceof LoopPagerAdapter) {
			// Reports the real position, so with looping it stays within 0..count-1.
			return ((LoopPagerAdapter) adapter).toRealPosition(super.getCurrentItem());
		} else {
			return super.getCurrentItem();
		}
	}

	/**
	 * Returns the listener that listens on adapter changes.
	 */
	public OnAdapterChangeListener getOnAdapterChangeListener() {
		return adapterChangeListener;
	}

	/**
	 * Returns the listener that listens on auto height changes.
	 */
	public OnAutoHeightChangeListener getOnAutoHeightChangeListener() {
		return autoHeightChangeListener;
	}

	/**
	 * Returns the listener that listens on page changes.
	 */
	public List<OnPageChangeListener> getOnPageChangeListeners() {
		return pageChangeListeners;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// A disabled pager consumes every touch so nothing reaches the pages. With paging off,
		// touches are not intercepted and swiping does nothing.
		return !isEnabled() || pagingEnabled && super.onInterceptTouchEvent(arg0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// With no pages or auto height off, the size measured by ViewPager is kept.
		if (getChildCount() <= 0 || autoHeightMode == AUTO_HEIGHT_NONE) {
			return;
		}

		// In fixed mode, or while at rest, only the current page decides the height.
		if (autoHeightMode == AUTO_HEIGHT_FIXED || positionOffset == 0) {
			View child = getAdapter().findChildView(this, currentPosition);

			if (child != null) {
				// UNSPECIFIED height lets the page report its natural height regardless of the
				// pager's own spec.
				child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				this.measuredHeight = Math.max(child.getMeasuredHeight(), getMinimumHeight());
			}

			setMeasuredDimension(getMeasuredWidth(), measuredHeight);

			if (autoHeightChangeListener != null) {
				autoHeightChangeListener.onFixedHeight(measuredHeight);
			}
		} else if (autoHeightMode == AUTO_HEIGHT_ALWAYS) {
			View nextChild = null;
			View currentChild = null;

			currentChild = getAdapter().findChildView(this, currentPosition);
			nextChild = getAdapter().findChildView(this, currentPosition + 1);

			// If the current page has no view, fall back to the previous one; if the next page has
			// no view, try the one after it.
			if (currentChild == null && currentPosition > 0) {
				currentChild = getAdapter().findChildView(this, currentPosition - 1);
			}

			if (nextChild == null && currentPosition < (getAdapter().getCount() - 1)) {
				nextChild = getAdapter().findChildView(this, currentPosition + 2);
			}

			if (currentChild != null) {
				currentChild.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			}

			if (nextChild != null) {
				nextChild.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			}

			// current height
			float currentHeight = -1f;
			float nextHeight = -1f;

			if (currentChild != null) {
				currentHeight = currentChild.getMeasuredHeight();
			}

			if (nextChild != null) {
				nextHeight = nextChild.getMeasuredHeight();
			}

			// -1 marks a page without a view. With neither found the last measured height is kept;
			// with only one found both ends use it, so the height does not jump.
			if (currentHeight == -1f && nextHeight == -1f) {
				currentHeight = nextHeight = measuredHeight;
			} else {
				if (nextHeight == -1f) {
					nextHeight = currentHeight;
				} else if (currentHeight == -1f) {
					currentHeight = nextHeight;
				}
			}

			// applying the scroll interpolator
			float interpolation = 0;

			// selectedPosition is the page the drag started from. At or before currentPosition the
			// interpolator runs on the offset directly; otherwise it is mirrored so the curve
			// starts from the other end.
			if (selectedPosition <= currentPosition) {
				interpolation = autoHeightInterpolator.getInterpolation(positionOffset);
			} else {
				interpolation = 1 - autoHeightInterpolator.getInterpolation(1 - positionOffset);
			}

			// set the new height
			int newHeight = (int) (((nextHeight - currentHeight) * interpolation) + currentHeight);
			this.measuredHeight = Math.max(newHeight, getMinimumHeight());
			setMeasuredDimension(getMeasuredWidth(), measuredHeight);

			if (autoHeightChangeListener != null) {
				autoHeightChangeListener.onScrollHeight(positionOffset, (int) currentHeight, (int) nextHeight);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return !isEnabled() || pagingEnabled && super.onTouchEvent(arg0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		if (pageChangeListeners != null) {
			pageChangeListeners.remove(listener);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("all")
	@Override
	@Deprecated
	public void setAdapter(PagerAdapter adapter) {
		// Every adapter must be a CachingPagerAdapter. getAdapter and getCurrentItem cast without
		// checking, and this throw is what keeps their casts valid.
		throw new UnsupportedOperationException("Use alternative setAdapter() instead");
	}

	/**
	 * Set an interpolator for auto height calculation.
	 */
	public void setAutoHeightInterpolator(Interpolator autoHeightInterpolator) {
		this.autoHeightInterpolator = autoHeightInterpolator;
	}

	/**
	 * Set the auto height mode.
	 *
	 * @see #AUTO_HEIGHT_NONE
	 * @see #AUTO_HEIGHT_FIXED
	 * @see #AUTO_HEIGHT_ALWAYS
	 */
	public void setAutoHeightMode(int autoHeightMode) {
		this.autoHeightMode = autoHeightMode;
		if ((autoHeightMode & AUTO_HEIGHT_FIXED) != 0) {
			addOnPageChangeListener(autoHeightPageListener);
		} else {
			removeOnPageChangeListener(autoHeightPageListener);
		}
		requestLayout();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCurrentItem(int item) {
		// Compares real positions (virtual ones while the base pager pages); an item that is
		// already current is not scrolled to again.
		if ((basePaging ? super.getCurrentItem() : getCurrentItem()) != item) {
			setCurrentItem(item, true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean executeKeyEvent(KeyEvent event) {
		basePaging = true;
		try {
			return super.executeKeyEvent(event);
		} finally {
			basePaging = false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean performAccessibilityAction(int action, Bundle arguments) {
		basePaging = true;
		try {
			return super.performAccessibilityAction(action, arguments);
		} finally {
			basePaging = false;
		}
	}

	/**
	 * Enables page drawing in revers order.
	 */
	public void setInvertDrawingOrder(boolean enabled) {
		try {
			if (pageDrawingOrderField == null) {
				// Looked up once and cached. A lookup or access failure is only logged and the
				// drawing order stays unchanged.
				pageDrawingOrderField = ViewPager.class.getDeclaredField("mDrawingOrder");
				pageDrawingOrderField.setAccessible(true);
			}

			pageDrawingOrderField.set(this, enabled ? 2 : 1);
		} catch (NoSuchFieldException e) {
			AppLogger.logErrorWithThrowable(AppLogger.LogCategory.UI, "Could not access field mDrawingOrder", e);
		} catch (IllegalAccessException e) {
			AppLogger.logErrorWithThrowable(AppLogger.LogCategory.UI, "Could not change field mDrawingOrder", e);
		}
	}

	/**
	 * Sets the @{link OnAdapterChangeListener}.
	 *
	 * @param listener Listener to set.
	 */
	public void setOnAdapterChangeListener(OnAdapterChangeListener listener) {
		this.adapterChangeListener = listener;
	}

	/**
	 * Sets the @{link OnAutoHeightChangeListener}.
	 */
	public void setOnAutoHeightChangeListener(OnAutoHeightChangeListener listener) {
		this.autoHeightChangeListener = listener;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setOnPageChangeListener(OnPageChangeListener listener) {
		// Goes to the base pager, so this listener receives untranslated virtual positions and
		// bypasses pageChangeListeners.
		super.setOnPageChangeListener(listener);
	}

	/**
	 * Enables or disables paging.
	 */
	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	/**
	 * Enables custom {@link Scroller}.
	 */
	public void setScroller(Scroller scroller) {
		try {
			if (scrollerField == null) {
				// Looked up once and cached. On failure the error is logged and the existing
				// scroller stays in place.
				scrollerField = ViewPager.class.getDeclaredField("mScroller");
				scrollerField.setAccessible(true);
			}

			scrollerField.set(this, scroller);
		} catch (NoSuchFieldException e) {
			AppLogger.logErrorWithThrowable(AppLogger.LogCategory.UI, "Could not access field mScroller", e);
		} catch (IllegalAccessException e) {
			AppLogger.logErrorWithThrowable(AppLogger.LogCategory.UI, "Could not change field mScroller", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CachingPagerAdapter getAdapter() {
		// Callers always get the caller's own adapter, never the loop wrapper.
		CachingPagerAdapter rawAdapter = (CachingPagerAdapter) super.getAdapter();

		if (rawAdapter instanceof LoopPagerAdapter) {
			return ((LoopPagerAdapter) rawAdapter).getWrappedAdapter();
		}

		return rawAdapter;
	}

	/**
	 * Set the {@link CachingPagerAdapter} that will supply views for this pager as needed.
	 *
	 * @param adapter Adapter to use.
	 */
	public void setAdapter(CachingPagerAdapter adapter) {
		setAdapterWithLoop(adapter, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		CachingPagerAdapter adapter = (CachingPagerAdapter) super.getAdapter();
		// Only the base pager's own call is virtual; setCurrentItem from its listeners is real.
		boolean virtual = basePaging;
		basePaging = false;

		if (adapter instanceof LoopPagerAdapter && !virtual) {
			super.setCurrentItem(((LoopPagerAdapter) adapter).toVirtualPosition(item), smoothScroll);
		} else {
			super.setCurrentItem(item, smoothScroll);
		}
	}

	/**
	 * Listener notified on adapter changes.
	 */
	public interface OnAdapterChangeListener {
		void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter);
	}

	/**
	 * Listener notified on auto height changes.
	 */
	public interface OnAutoHeightChangeListener {
		void onScrollHeight(float offsetFromCurrent, int startHeight, int endHeight);

		void onFixedHeight(int height);
	}

	/**
	 * Adapter wrapper for {@link CachingPagerAdapter} that provides infinite paging.
	 */

	private class LoopPagerAdapter extends CachingPagerAdapter {
		private CachingPagerAdapter wrappedAdapter;
		private SparseArray<PageItem> pendingItems;

		LoopPagerAdapter(CachingPagerAdapter adapter) {
			this.wrappedAdapter = adapter;
			this.pendingItems = new SparseArray<>();
			// The pager's observer is set on this wrapper, but callers notify the wrapped adapter
			// that getAdapter returns; its changes are passed on to the pager here.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					pendingItems = new SparseArray<>();
					LoopPagerAdapter.super.notifyDataSetChanged();
				}
			});
		}

		private CachingPagerAdapter getWrappedAdapter() {
			return wrappedAdapter;
		}

		private int getWrappedCount() {
			return wrappedAdapter.getCount();
		}

		private int toVirtualPosition(int pos) {
			// Inverse of toRealPosition for real positions 0..count-1; real 0 maps to virtual 1,
			// never to an edge copy.
			pos = pos + getFirstVirtualPosition();
			return pos;
		}

		private int getFirstVirtualPosition() {
			return 1;
		}

		private int getLastVirtualPosition() {
			return getFirstVirtualPosition() + getWrappedCount() - 1;
		}

		@Override
		public void destroyItemView(ViewGroup container, int position, Object object) {
			int first = getFirstVirtualPosition();
			int last = getLastVirtualPosition();

			int dataPos = position;
			// Fragment adapters get the virtual position unchanged; all other adapters get the
			// real position.
			if (!(wrappedAdapter instanceof PagerFragmentAdapter)) {
				dataPos = toRealPosition(position);
			}

			// Edge pages are kept so they can be reused when the loop wraps around
			if (position == first || position == last) {
				// Kept under its virtual position; createItemView hands the same object back
				// instead of instantiating it again. notifyDataSetChanged drops the whole cache.
				pendingItems.put(position, new PageItem(container, dataPos, object));
			} else {
				wrappedAdapter.destroyItem(container, dataPos, object);
			}
		}

		@Override
		public Object createItemView(ViewGroup container, int position) {
			int dataPosition = position;

			if (!(wrappedAdapter instanceof PagerFragmentAdapter)) {
				dataPosition = toRealPosition(position);
			}

			PageItem pageItem = pendingItems.get(position);
			if (pageItem != null) {
				pendingItems.remove(position);
				return pageItem.item;
			} else {
				return wrappedAdapter.instantiateItem(container, dataPosition);
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			wrappedAdapter.finishUpdate(container);
		}

		@Override
		public int getCount() {
			// Adds one extra page before the first and one after the last real page. With 3 real
			// pages the pager sees 5: virtual 0 shows real 2, virtual 1..3 show real 0..2, virtual
			// 4 shows real 0. An empty adapter stays at 0 pages.
			int count = wrappedAdapter.getCount();
			if (count > 0) {
				count = count + 2;
			} else {
				count = 0;
			}
			return count;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Like createItemView: fragment adapters get the virtual position, all others the real one.
			return wrappedAdapter.getPageTitle(wrappedAdapter instanceof PagerFragmentAdapter ? position : toRealPosition(position));
		}

		@Override
		public float getPageWidth(int position) {
			return wrappedAdapter.getPageWidth(wrappedAdapter instanceof PagerFragmentAdapter ? position : toRealPosition(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return wrappedAdapter.isViewFromObject(view, object);
		}

		/**
		 * Returns the real position of the underlying adapter.
		 */
		int toRealPosition(int position) {
			int count = getWrappedCount();
			if (count == 0) {
				return 0;
			}

			// Shifts by one and wraps, so for count 3: virtual 0 gives -1 % 3 = -1, corrected to
			// 2; virtual 4 gives 3 % 3 = 0; virtual 1 gives 0.
			int realPosition = (position - 1) % count;
			if (realPosition < 0) {
				realPosition += count;
			}
			return realPosition;
		}

		@Override
		public void notifyDataSetChanged() {
			// The wrapped adapter's observer, set in the constructor, clears the cache before it
			// announces the change, so createItemView never returns a page built for the old data.
			wrappedAdapter.notifyDataSetChanged();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go to the wrapped adapter, so its own notifyDataSetChanged reaches them.
			wrappedAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void restoreState(Parcelable parcel, ClassLoader loader) {
			wrappedAdapter.restoreState(parcel, loader);
		}

		@Override
		public Parcelable saveState() {
			return wrappedAdapter.saveState();
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			wrappedAdapter.setPrimaryItem(container, position, object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			wrappedAdapter.startUpdate(container);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			wrappedAdapter.unregisterDataSetObserver(observer);
		}
	}

	private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int state) {
			if (infiniteLoop && infiniteAdapter != null) {
				int i = MCareViewPager.super.getCurrentItem();
				int position = infiniteAdapter.toRealPosition(i);

				// Once scrolling stops on one of the two edge copies, jump without animation to
				// the same real page inside the 1..count range so the user can keep swiping in
				// either direction. setCurrentItem converts the real position back to a virtual
				// one.
				if (state == ViewPager.SCROLL_STATE_IDLE &&
						(i == 0 || i == infiniteAdapter.getCount() - 1)) {
					setCurrentItem(position, false);
				}
			}

			if (!ListUtils.isEmpty(pageChangeListeners)) {
				for (int i = 0; i < pageChangeListeners.size(); i++) {
					pageChangeListeners.get(i).onPageScrollStateChanged(state);
				}
			}
		}

		/**
		 * This method will be invoked when the current page is scrolled, either as part
		 * of a programmatically initiated smooth scroll or a user initiated touch scroll.
		 * If looping is enabled, translates the virtual position into the real position.
		 *
		 * @param position             Position index of the first page currently being displayed.
		 *                             Page position+1 will be visible if positionOffset is nonzero.
		 * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
		 * @param positionOffsetPixels Value in pixels indicating the offset from position.
		 */
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (infiniteLoop) {
				if (infiniteAdapter != null) {
					int realPosition = infiniteAdapter.toRealPosition(position);

					// Requires two consecutive zero offsets on an edge copy before jumping, so a
					// single zero reported mid-swipe does not trigger the jump.
					if (positionOffset == 0 &&
							lastScrollOffset == 0 &&
							(position == 0 || position == infiniteAdapter.getCount() - 1)) {
						setCurrentItem(realPosition, false);
					}

					position = realPosition;
				}

				lastScrollOffset = positionOffset;
			}

			if (!ListUtils.isEmpty(pageChangeListeners)) {
				for (int i = 0; i < pageChangeListeners.size(); i++) {
					pageChangeListeners.get(i).onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

		}

		/**
		 * This method will be invoked when a new page becomes selected. Animation is not
		 * necessarily complete. If looping is enabled, translates the virtual
		 * position to the real position index.
		 *
		 * @param position Position index of the new selected page.
		 */
		public void onPageSelected(int position) {
			if (infiniteLoop) {
				// Get the selected position in real position index
				position = infiniteAdapter.toRealPosition(position);

				if (selectedPosition != position) {
					selectedPosition = position;
				}
			}

			if (!ListUtils.isEmpty(pageChangeListeners)) {
				for (int i = 0; i < pageChangeListeners.size(); i++) {
					ViewPager.OnPageChangeListener listener = pageChangeListeners.get(i);
					if (listener != null)
						listener.onPageSelected(position);
				}
			}

		}
	};

	private ViewPager.OnPageChangeListener autoHeightPageListener = new ViewPager.OnPageChangeListener() {
		private int previousScrollState = SCROLL_STATE_IDLE;
		private int scrollState = SCROLL_STATE_IDLE;
		private int currentPage = 0;
		private int scrollPosition = 0;
		private float scrollOffset = 0;

		public void onPageScrollStateChanged(int state) {
			scrollState = state;
			applyScrollPosition();
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			scrollPosition = position;
			scrollOffset = positionOffset;
			applyScrollPosition();
		}

		public void onPageSelected(int position) {
			currentPage = position;
			applyScrollPosition();
		}

		private void applyScrollPosition() {
			if (previousScrollState != scrollState) {
				// Remembers the page a drag started from; onMeasure uses it to pick the
				// interpolation direction.
				if (scrollState == SCROLL_STATE_DRAGGING) {
					selectedPosition = currentPage;
				}
			}

			boolean changed = (currentPosition != scrollPosition || positionOffset != scrollOffset);

			if (changed & getChildCount() > 0 & autoHeightMode != AUTO_HEIGHT_NONE) {
				if (Math.abs(scrollOffset) == 1f) {
					if (scrollPosition == 0) {
						scrollTo((int) getAdapter().findChildView(MCareViewPager.this, 0).getX(), 0);
					} else {
						scrollBy(-1 * (int) scrollOffset * getWidth(), 0);
					}
				} else {
					// A negative offset is moved onto the previous page: position 3 with offset
					// -0.25 becomes position 2 with offset 0.75. At position 0 it is clamped to 0.
					if (scrollOffset >= 0) {
						currentPosition = scrollPosition;
						positionOffset = scrollOffset;
					} else if (scrollPosition > 0) {
						currentPosition = scrollPosition - 1;
						positionOffset = scrollOffset + 1;
					} else {
						currentPosition = 0;
						positionOffset = 0f;
					}
				}
				// Triggers onMeasure, which reads currentPosition and positionOffset.
				requestLayout();
			}
		}
	};

	/**
	 * Cached view that are currently not added to the view hierarchy.
	 */
	private static class PageItem {
		Object item;
		ViewGroup container;

		PageItem(ViewGroup container, int position, Object item) {
			this.container = container;
			this.item = item;
		}
	}
}
