/*
 * Builds expandable product-list rows from MenuItem models: each item becomes a composite button
 * whose optional subitems sit in a content container that slides open or closed. One shared click
 * listener serves both rows and subitems and tells them apart by view tag: a RowTag marks a row
 * and a MenuItem marks a subitem. Rows with subitems toggle their container, guarded by a per-row
 * animating flag. Other rows and all subitems are passed to the ItemListener. Every click is also
 * reported to metrics and to analytics under the product id set by setProductId.
 */
package com.ixvoza.mCare.ui.helpers;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.ixvoza.lib.seclibng.MetricsAspect;
import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.model.MenuItem;
import com.ixvoza.mCare.ui.custom.MenuCompositeButton;
import com.ixvoza.mCare.ui.custom.ParallaxBackgroundScrollView;
import com.ixvoza.mCare.utils.ViewSlideUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class OffersAndExtrasAdapter {
	
	// Number of milliseconds the UI is blocked for transitions.
	private static final int interactiveTransitionTime = MCareApplication.getInstance().getResources().getInteger(R.integer.tm_default_interactive_transition_time_ms);
	
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Overwritten by every createItemView call, so clicks on all rows and subitems go to the
	 * listener given most recently.
	 */
	private ItemListener listener;
	public interface ItemListener<T> {
		void onItemClick(T item);
	}
	
	public OffersAndExtrasAdapter(Context context, LayoutInflater inflater) {
		this.inflater = inflater;
		this.context = context;
	}
	
	/**
	 * Used only as the screen name of the analytics event sent on each click. It stays null until
	 * setProductId is called.
	 */
	private String productId;
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * Toggles subitems.
	 *
	 * @param tag tag of the parent row
	 * @param toOpen true to open the subviews, false to close
	 */
	private void toggleSubitems(final RowTag tag, final boolean toOpen) {
		// Avoid interactions while the animation is in progress.
		if (tag.animating) {
			return;
		}
		// Set before the slide starts and cleared only by the listeners' onAnimationEnd, so clicks
		// arriving mid-animation are dropped by the check above.
		tag.animating = true;
		
		// Start subviews animation.
		if (toOpen) {
			ViewSlideUtils.expand(tag.container, createExpandListener(tag));
		} else {
			ViewSlideUtils.collapse(tag.container, createCollapseListener(tag));
		}
	}
	
	/**
	 * Only clears the animating flag, which unlocks the row for its next toggle once the collapse
	 * finishes.
	 */
	private Animation.AnimationListener createCollapseListener(final RowTag tag) {
		return new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				tag.animating = false;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		};
	}
	
	private Animation.AnimationListener createExpandListener(final RowTag tag) {
		final int[] containerHeight = new int[] { 0 };
		return new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				containerHeight[0] = tag.container.getHeight();
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				tag.animating = false;
				
				// Scrolls to the bottom of the expanded group. The scroll view is reached
				// through a fixed chain of parent views, which breaks whenever the
				// layout hierarchy changes.
				
				// View holding the entire product list.
				if (tag == null || tag.container == null) {
					return;
				}
				if (tag.container.getParent() == null || tag.container.getParent().getParent() == null || tag.container.getParent().getParent().getParent() == null
											|| tag.container.getParent().getParent().getParent().getParent() == null
											|| tag.container.getParent().getParent().getParent().getParent().getParent() == null
											|| tag.container.getParent().getParent().getParent().getParent().getParent().getParent() == null
											|| tag.container.getParent().getParent().getParent().getParent().getParent().getParent().getParent() == null
											|| tag.container.getParent().getParent().getParent().getParent().getParent().getParent().getParent().getParent() == null) {
					return;
				}
				// Eight getParent() hops up from the container. The cast throws ClassCastException
				// if the view at that depth is not a ParallaxBackgroundScrollView.
				ParallaxBackgroundScrollView scrollView = (ParallaxBackgroundScrollView) (tag.container.getParent().getParent().getParent().getParent().getParent()
						.getParent().getParent().getParent());
				
				// View holding the expanded item.
				ViewGroup group = (ViewGroup) tag.container.getParent();
				if (scrollView != null) {
					if (!scrollView.isSmoothScrollingEnabled()) {
						scrollView.setSmoothScrollingEnabled(true);
					}
					// The target is the group's top plus its first child's height. For a group at
					// top 400 whose first child is 120 tall, the view scrolls to y 520.
					scrollView.smoothScrollTo(0, group.getTop() + group.getChildAt(0).getHeight());
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		};
	}
	/**
	 * The MenuItem set as the tag is what the shared click listener uses to recognise a subitem
	 * and pass it to the ItemListener.
	 */
	private View createSubitemView(ViewGroup parent, MenuItem item, boolean lastSubitem) {
		View view = inflater.inflate(R.layout.view_offers_and_extras_subitem, parent, false);
		
		((TextView) view.findViewById(R.id.view_offers_and_extras_subitem_title)).setText(item.title);
		ViewSlideUtils.setPossiblyEncodedText((TextView) view.findViewById(R.id.view_offers_and_extras_subitem_title_description), item.description);
		
		// Remove divider for the last item.
		if (lastSubitem) {
			view.findViewById(R.id.view_offers_and_extras_subitem_divider).setVisibility(View.GONE);
		}
		
		// Add tag and click listener.
		view.setTag(item);
		view.setOnClickListener(clickListener);
		
		return view;
	}
	
	public View createItemView(ViewGroup group, MenuItem item, ItemListener listener) {
		this.listener = listener;

		RowTag rowTag = new RowTag();

		// Create item composite button and fill data.
		MenuCompositeButton view = (MenuCompositeButton) inflater.inflate(R.layout.view_product_list_item, group, false);

		// The title is looked up as a language key. An empty lookup result falls back to the raw
		// title text.
		String safeTitle = Session.getInstance().getLanguageEntry(item.title);
		if (item.boldTitle) {

			view.setTitleText(TextUtils.isEmpty(safeTitle) ? item.title : safeTitle);
		} else {
			view.setTitleTextUnBold(TextUtils.isEmpty(safeTitle) ? item.title : safeTitle);
		}

		// HTML in the description is reduced to plain text. An empty description clears the text
		// with null.
		view.setDescriptionText(TextUtils.isEmpty(item.description) ? null : Html.fromHtml(item.description).toString());
		
		ViewGroup container = view.getContentContainer();
		if (item.hasIconUrl()) {
			view.setLeftIcon(item.iconPlaceholder);
			ImageLoader.with(context, Session.getInstance()).loadDeprecated(item.iconUrl).into(view);
		} else if (item.hasIconResource()) {
			view.setLeftIcon(item.iconResource);
		} else {
			view.setLeftIconVisible(false);
		}
		
		// Create layout of subitems.
		if (item.hasSubItems()) {
			// Rows with subitems never show a left icon, overriding any icon set above. They get a
			// down arrow instead of the right arrow used by plain rows.
			view.setLeftIconVisible(false);
			view.setRightIcon(R.drawable.ic_arrow_simple_down_red);
			ViewGroup subitemsView = (ViewGroup) inflater.inflate(R.layout.view_offers_and_extras_subitem_container, container, false);
			container.addView(subitemsView);
			List<MenuItem> subitems = item.subitems;
			for (int i = 0; i < item.subitems.size(); i++) {
				MenuItem subitem = subitems.get(i);
				// The last-subitem flag hides the divider under the final subitem only.
				View subItemView = createSubitemView(subitemsView, subitem, i == item.subitems.size() - 1);
				subitemsView.addView(subItemView);
				rowTag.subViews.add(subItemView);
			}
		} else {
			view.setRightIcon(R.drawable.ic_arrow_simple_right_red);
		}
		
		rowTag.container = container;
		rowTag.item = item;
		
		// The RowTag carries the container and the open and animating state that the click
		// listener reads back from the view.
		view.setTag(rowTag);
		view.setOnClickListener(clickListener);
		
		return view;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reports the click to MetricsAspect using the static join-point descriptor built in
			// initJoinPoints.
			MetricsAspect.getInstance().trackClick(Factory.makeJP(joinPointStaticPart, this, this, v));
			
			KoinJavaComponent.<AnalyticsTracker>get(AnalyticsTracker.class).trackScreenEvent(productId, "expand");
			if (v.getTag() != null) {
				// A row item was clicked.
				if (v.getTag() instanceof RowTag) {
					RowTag rowTag = RowTag.class.cast(v.getTag());
					if (rowTag.item.hasSubItems()) {
						// A row with subitems toggles only when isRightIconActive, given the
						// transition time, reports true. Otherwise the click is ignored and open
						// is left unchanged.
						boolean active = ((MenuCompositeButton) v).isRightIconActive(interactiveTransitionTime);
						if (!active) {
							return;
						}
						if (rowTag.open) {
							toggleSubitems(rowTag, false);
						} else if (active) {
							toggleSubitems(rowTag, true);
						}
						// open is flipped after each toggle request, so it records which direction
						// the next click will slide.
						rowTag.open = !rowTag.open;
					} else if (listener != null) {
						// Handle the click directly only if there are no subitems.
						listener.onItemClick(rowTag.item);
					}
				// A subitem was clicked.
				} else if (v.getTag() instanceof MenuItem) {
					if (listener != null) {
						listener.onItemClick(MenuItem.class.cast(v.getTag()));
					}
				}
			}
		}
		
	};
	
	/**
	 * Per-row state stored as the row view's tag. One is created per createItemView call, and it
	 * is then mutated by clicks and animation listeners.
	 */
	class RowTag {
		// Row option container.
		View container;
		
		// Whether the row options are visible.
		boolean open;
		
		// Whether the row is being opened or closed.
		boolean animating;
		// Row options.
		List<View> subViews = new ArrayList<View>();
		
		// Row item.
		MenuItem item;
	}



	static {
		// Runs at class load. joinPointStaticPart has no initializer of its own, so the value
		// assigned here is kept.
		initJoinPoints();
	}

	private static JoinPoint.StaticPart joinPointStaticPart;

	private static void initJoinPoints() {
		Factory factory = new Factory("OffersAndExtrasAdapter.java", OffersAndExtrasAdapter.class);
		joinPointStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvoza.mCare.ui.helpers.OffersAndExtrasAdapter$1", "android.view.View", "v", "", "void"), 147);
	}
}
