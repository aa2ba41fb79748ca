/*
 * React Native view manager registered as ExtraTabView that wraps the view from an optional
 * factory in a full-size FrameLayout, or leaves the frame empty when no factory is given.
 */
package com.lorrania.netperform.speedchecker.extratab

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

internal class ExtraTabManager(
    private val tabContentView: (() -> View)?,
) : SimpleViewManager<FrameLayout>() {
    override fun getName() = "ExtraTabView"

    override fun createViewInstance(reactContext: ThemedReactContext): FrameLayout {
        val view = FrameLayout(reactContext)
        val tabContentView = tabContentView?.invoke()
        (tabContentView?.parent as? ViewGroup)?.removeView(tabContentView)
        if (this.tabContentView != null) {
            view.removeAllViews()
            view.addView(tabContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return view
    }
}
