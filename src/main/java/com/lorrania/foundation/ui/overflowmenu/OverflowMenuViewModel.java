/*
 * An empty BaseObservable subclass: it inherits listener registration and change notification but
 * declares no properties.
 */
package com.lorrania.foundation.ui.overflowmenu;

import androidx.databinding.BaseObservable;

public final class OverflowMenuViewModel extends BaseObservable {
}
