/*
 * Turns each entry of a Menu into a row of a caller-chosen ModelRow subclass and inserts the rows
 * into a RecyclerScrollView, starting at a given index and with optional separators between them.
 * Each row is built reflectively through the subclass's (Menu, MenuEntry) constructor. A row
 * without a caller listener gets one that logs the click, reports it to the analytics tracker and
 * navigates to the entry's link.
 */
package com.ixvoza.mCare.ui.helpers;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.Menu;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.rows.ModelRow;
import com.ixvoza.mCare.ui.rows.Row;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.ui.rows.RowViewHolder;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class MenuInflater {
	
	/**
	 * Returns how many rows were inserted, separators included, so callers can offset later
	 * inserts. A null or empty menu inserts nothing and returns 0. Example: three entries, a
	 * separator and rowsCount 5 place rows at 5, 6, 7, 8 and 9 and return 5.
	 */
	public static <T extends ModelRow> int inflateMenu(@NonNull final BaseFragment fragment, @NonNull final RecyclerScrollView recyclerScrollView, @NonNull final Menu menu,
																							@NonNull Class<T> rowClass, @Nullable final Row separatorRow, @IntRange(from = 0) final int rowsCount,
																							@Nullable Row.OnRowClickListener rowListener, @NonNull final String screenName) {
		int rowsAdded = 0;
		if (menu != null && !ListUtils.isEmpty(menu.getMenuEntrys())) {
			
			try {
				
				// getConstructor finds only a public constructor taking exactly (Menu, MenuEntry).
				// A row class without one fails with NoSuchMethodException, which is rethrown
				// below.
				Constructor<T> c = rowClass.getConstructor(Menu.class, MenuEntry.class);
				for (int i = 0; i < menu.getMenuEntrys().size(); i++) {
					// Setup row and listeners.
					final MenuEntry menuEntry = menu.getMenuEntrys().get(i);
					final T row = c.newInstance(menu, menuEntry);
					if (rowListener != null) {
						row.setOnRowClickListener(rowListener);
					} else {
						row.setOnRowClickListener(new Row.OnRowClickListener() {
							@Override
							public void onRowClick(RowViewHolder holder, Row clickedRow) {
								AppLogger.logVerbose(AppLogger.LogCategory.LINKS, "Menu item has been clicked for menuEntry " + row.getModel());
								KoinJavaComponent.<AnalyticsTracker>get(AnalyticsTracker.class)
										.trackScreenEventWithReplace(screenName,"<destination url>",
												"<destination url>",
												menuEntry.getDestinationUrl());

								final Link link = Link.fromPageModel(menuEntry);
								link.navigateFragment(fragment);
							}
						});
					}
					
					// Add row with separator to recycler view.
					recyclerScrollView.insertRow(row, rowsCount + rowsAdded);
					rowsAdded++;
					// Separators go only between entries and never after the last one. The same
					// separatorRow instance is inserted at each gap.
					if (separatorRow != null && i < menu.getMenuEntrys().size() - 1) {
						recyclerScrollView.insertRow(separatorRow, rowsCount + rowsAdded);
						rowsAdded++;
					}
				}
			} catch (NoSuchMethodException e) {
				// Each reflective failure is rethrown unchecked with its cause kept. This includes
				// an exception thrown inside the row constructor, which arrives as
				// InvocationTargetException.
				throw new UnsupportedOperationException("Error while inflating menu.", e);
			} catch (IllegalAccessException e) {
				throw new UnsupportedOperationException("Error while inflating menu.", e);
			} catch (InstantiationException e) {
				throw new UnsupportedOperationException("Error while inflating menu.", e);
			} catch (InvocationTargetException e) {
				throw new UnsupportedOperationException("Error while inflating menu.", e);
			}
		}
		return rowsAdded;
	}
}
