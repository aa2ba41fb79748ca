/*
 * Maps this module's three data-binding layouts to their binding classes. A layout id is first
 * turned into a small index through layoutIndexById, then the view's tag string is checked against
 * the expected tag before the binding is built. getLayoutId goes the other way, from tag to layout
 * id through LayoutIdMap. Unknown ids and tags yield null or 0, and collectDependencies returns
 * the base-adapters and foundation mappers so their layouts resolve too.
 */
package com.lorrania.netperform;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrania.netperform.databinding.FrameLayoutBindingImpl;
import com.lorrania.netperform.databinding.LinearLayoutBindingImpl;
import com.lorrania.netperform.databinding.NestedScrollBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl
		extends DataBinderMapper {

	/**
	 * Indexes start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 means the
	 * layout is not this module's.
	 */
	private static final int LAYOUT_FRAGMENTDATAUSAGE = 1;

	private static final int LAYOUT_FRAGMENTSPEEDCHECKER = 2;

	private static final int LAYOUT_LAYOUTLOADINGSPEEDCHECKER = 3;

	/**
	 * Capacity 3, one entry per layout of this module.
	 */
	private static final SparseIntArray layoutIndexById = new SparseIntArray(3);

	static {
		layoutIndexById.put(LayoutIds.dataUsageLayout, LAYOUT_FRAGMENTDATAUSAGE);
		layoutIndexById.put(LayoutIds.speedCheckerLayout, LAYOUT_FRAGMENTSPEEDCHECKER);
		layoutIndexById.put(LayoutIds.loadingSpeedCheckerLayout, LAYOUT_LAYOUTLOADINGSPEEDCHECKER);
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
		// An unknown layoutId, such as one from a dependency, gives 0 and leads to a null result.
		int tagId = layoutIndexById.get(layoutId);
		ViewDataBinding v;

		if(tagId <= 0) {
			v = null;
		} else {
			Object tag = view.getTag();

			// A known layout on an untagged view fails hard instead of returning null.
			if (tag == null) {
				throw new RuntimeException("view must have a tag");
			} else {
				switch (tagId) {
					case LAYOUT_LAYOUTLOADINGSPEEDCHECKER:
						// The tag must match exactly, including the _0 suffix. Any other tag
						// throws and names the received value.
						if ("layout/layout_loading_speed_checker_0".equals(tag)) {
							v = new LinearLayoutBindingImpl(bindingComponent, view);
						} else {
							throw new IllegalArgumentException("The tag for layout_loading_speed_checker is invalid. Received: " + tag);
						}
						break;
					case LAYOUT_FRAGMENTSPEEDCHECKER:
						if ("layout/fragment_speed_checker_0".equals(tag)) {
							v = new FrameLayoutBindingImpl(bindingComponent, view);
						} else {
							throw new IllegalArgumentException("The tag for fragment_speed_checker is invalid. Received: " + tag);
						}
						break;
					case LAYOUT_FRAGMENTDATAUSAGE:
						if ("layout/fragment_data_usage_0".equals(tag)) {
							v =  new NestedScrollBindingImpl(bindingComponent, view);
						} else {
							throw new IllegalArgumentException("The tag for fragment_data_usage is invalid. Received: " + tag);
						}
						break;
					// Only reached if an index is added to layoutIndexById without a matching case
					// here.
					default:
						v = null;
				}
			}
		}

		return v;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
		ViewDataBinding v;

		if(views==null) {
			v = null;
		}
			else if (views.length==0) {
			v = null;
		} else {
			int tagId = layoutIndexById.get(layoutId);
			v = null;

			if (tagId > 0) {
				if (views[0].getTag() == null) {
					throw new RuntimeException("view must have a tag");
				}
			}
		}

		return v;
	}

	@Override
	public int getLayoutId(String tag) {
		// A null tag returns 0 before the lookup, the same value as an unregistered tag.
		if(tag == null) {
			return 0;
		}
		Integer tmpVal = LayoutIdMap.layoutIds.get(tag);

		// The null check avoids unboxing a missing entry; e.g. an unknown tag gives 0.
		return tmpVal == null ? 0 : tmpVal;
	}

	@Override
	public String convertBrIdToString(int localId) {
		// SparseArray.get returns null for any id outside 0 to 7.
		return BrIdNames.names.get(localId);
	}

	@Override
	public List<DataBinderMapper> collectDependencies() {
		List<DataBinderMapper> result = new ArrayList<>(2);
		// Order is kept in the returned list: base adapters first, then the foundation module.
		result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
		result.add(new com.lorrania.foundation.DataBinderMapperImpl());
		return result;
	}

	/**
	 * Maps layout tags to layout ids.
	 *
	 * @see DataBinderMapperImpl#getLayoutId(String)
	 */
	private static class LayoutIdMap {
		/**
		 * These keys must stay identical to the tag strings checked in getDataBinder, or tag and
		 * layout lookups disagree.
		 */
		static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(3);

		static {
			layoutIds.put("layout/fragment_data_usage_0", LayoutIds.dataUsageLayout);
			layoutIds.put("layout/fragment_speed_checker_0", LayoutIds.speedCheckerLayout);
			layoutIds.put("layout/layout_loading_speed_checker_0", LayoutIds.loadingSpeedCheckerLayout);
		}
	}

	/**
	 * Maps binding ids to their property names.
	 */
	private static class BrIdNames {
		/**
		 * Ids 0 to 7 are contiguous, with _all at 0.
		 */
		static final SparseArray<String> names = new SparseArray<>(8);

		static {
			names.put(0, "_all");
			names.put(1, "fragmentManager");
			names.put(2, "isAnimatedTutorial");
			names.put(3, "item");
			names.put(4, "page");
			names.put(5, "secondaryLockedComponentEntryModel");
			names.put(6, "tertiaryLockedComponentEntryModel");
			names.put(7, "viewModel");
		}
	}
}
