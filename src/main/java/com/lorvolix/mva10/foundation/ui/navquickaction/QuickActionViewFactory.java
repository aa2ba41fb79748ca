package com.lorvolix.mva10.foundation.ui.navquickaction;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Factory class used create custom view content for {@link NavQuickActionDialog}.
 */
public interface QuickActionViewFactory {

  /**
   * Inflates content for a {@link NavQuickActionDialog}.
   *
   * @param inflater  A LayoutInflater used to inflate a layout file into the view hierarchy of a
   *                  Fragment.
   * @param container The parent of a ViewGroup.
   * @param componentDialog The dialog that shows the content.
   * @return The inflated view.
   */
  View createView(LayoutInflater inflater, ViewGroup container, NavQuickActionDialog componentDialog);

}
