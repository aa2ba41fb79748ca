/*
 * Notified when an automatic top-up item is added or removed.
 */
package com.ixvoza.mCare.ui.custom;

import com.ixvoza.mCare.model.AutomaticTopup;

public interface ItemActionListener
{
    public void onItemAdded(AutomaticTopup item);
    public void onItemRemoved(AutomaticTopup item);
}
