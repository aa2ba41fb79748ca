/*
 * Extends ViewPager's PagerAdapter so that each page object made through instantiateItem goes into
 * a weak set and leaves it again in destroyItem. findChildView can then map a position back to a
 * child view of the pager. The framework entry points are final, so subclasses supply page
 * creation and teardown through createItemView and destroyItemView. Registered observers that are
 * DataChangeListeners are also kept in a list, and notifyDataSetChanged calls their onDataChanged
 * before the framework's own notification.
 */
package com.ixvoza.mCare.ui.base;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ixvoza.mCare.utils.ListUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

abstract public class CachingPagerAdapter extends PagerAdapter
{

    /**
     * Created lazily on the first DataChangeListener registration, so it stays null until then and
     * callers must allow for that.
     */
    protected List<DataChangeListener> attachedObservers;

    abstract static public class DataChangeListener extends DataSetObserver
    {

        public void onDataChanged() {}

    }

    abstract public Object createItemView(ViewGroup container, int position);

    abstract public void destroyItemView(ViewGroup container, int position, Object object);

    /**
     * Weak keys let a page object drop out of the set once it is garbage collected, even if
     * destroyItem never ran for it.
     */
    protected Set<Object> instantiatedItems = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    /**
     * Finds the tracked object whose getItemPosition equals position, then scans the pager's
     * children for the view that isViewFromObject matches. Returns null when no object or view
     * matches. A match depends on getItemPosition reporting a real position for page objects.
     */
    public View findChildView(@NonNull MCareViewPager parent, int position)
    {
        View view;

        int childCount = parent.getChildCount();

        for (Object item : instantiatedItems) {

            int itemPos = getItemPosition(item);

            if (position == itemPos) {

                // after finding the position, iterate through child views and find the item's view
                for (int index = 0; index < childCount; index++) {

                    view = parent.getChildAt(index);

                    if (isViewFromObject(view, item)) {
                        return view;
                    }
                }
            }
        }

        return null;
    }

    final void untrackItem(View container, int position, Object object)
    {
        instantiatedItems.remove(object);
    }

    /**
     * Subclasses implement {@link #destroyItemView(ViewGroup, int, Object)}.
     */
    @Override
    final public void destroyItem(ViewGroup container, int position, Object object)
    {
        untrackItem(container, position, object);
        destroyItemView(container, position, object);
    }

    final void trackItem(ViewGroup container, int position, Object object)
    {
        instantiatedItems.add(object);
    }

    /**
     * Delegates to PagerAdapter, which returns POSITION_UNCHANGED. findChildView can only match a
     * position when a subclass returns actual positions here.
     */
    @Override
    public int getItemPosition(Object object)
    {
        return super.getItemPosition(object);
    }

    /**
     * Subclasses implement {@link #createItemView(ViewGroup, int)}.
     */
    @Override
    final public Object instantiateItem(ViewGroup container, int position)
    {
        Object item = createItemView(container, position);
        trackItem(container, position, item);
        return item;
    }

    /**
     * DataChangeListeners get onDataChanged first, then super notifies every registered observer
     * through the framework, DataChangeListeners included.
     */
    @Override
    public void notifyDataSetChanged()
    {
        if (!ListUtils.isEmpty(attachedObservers)) {
            for (DataChangeListener observer : attachedObservers) {
                observer.onDataChanged();
            }
        }

        super.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        // Only DataChangeListener instances are copied into attachedObservers, but every observer
        // is still passed to super below.
        if (observer instanceof DataChangeListener) {
            if (attachedObservers == null) {
                attachedObservers = new LinkedList<>();
            }
            attachedObservers.add((DataChangeListener) observer);
        }

        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        if (observer instanceof DataChangeListener) {
            if (attachedObservers != null) {
                attachedObservers.remove(observer);
            }
        }

        super.unregisterDataSetObserver(observer);
    }

    /**
     * Subclasses implement {@link #destroyItemView(ViewGroup, int, Object)}.
     */
    @Override
    final public void destroyItem(View container, int position, Object object)
    {
        untrackItem(container, position, object);
        destroyItemView((ViewGroup) container, position, object);
    }

}
