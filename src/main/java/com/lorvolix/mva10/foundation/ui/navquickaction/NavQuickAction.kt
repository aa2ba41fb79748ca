/*
 * Configures and opens a NavQuickActionDialog through a fluent Builder bound to a FragmentManager.
 * show builds an immutable, serializable NavQuickAction from the builder's settings and hands it
 * to the dialog. The instance does not hold the view factory itself. Instead, the factory is
 * stored in a shared companion map under the instance's random key.
 */
package com.lorvolix.mva10.foundation.ui.navquickaction

import androidx.fragment.app.FragmentManager

import java.io.Serializable
import java.util.UUID

class NavQuickAction private constructor(builder: Builder) : Serializable {
    class Builder(private val fragmentManager: FragmentManager) {
        private var tag: String? = null
        private var title: String? = null
        private var navView: QuickActionViewFactory? = null
        /**
         * Fraction used when setHeightRatio is never called.
         */
        private var heightRatio = .8

        private var expanded = false
        private var closeable = false

        fun setExpanded(expanded: Boolean): Builder {
            this.expanded = expanded
            return this
        }

        fun setCloseable(closeable: Boolean): Builder {
            this.closeable = closeable
            return this
        }

        fun setHeightRatio(heightRatio: Double): Builder {
            this.heightRatio = heightRatio
            return this
        }

        fun setNavView(navNavQuickActionView: QuickActionViewFactory): Builder {
            this.navView = navNavQuickActionView
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun show() {
            // A destroyed manager cannot show the dialog, so the call does nothing.
            if (fragmentManager.isDestroyed) return
            NavQuickActionDialog.newInstance(NavQuickAction(this))
                .show(fragmentManager, tag)
        }

        internal fun isExpanded(): Boolean = expanded
        internal fun isCloseable(): Boolean = closeable
        internal fun getHeightRatio() = heightRatio
        internal fun getNavView() = navView
        internal fun getTitle() = title
    }

    companion object {
        // Views are kept outside the serializable instance, keyed by its random id
        internal val navViews = hashMapOf<String, QuickActionViewFactory?>()
    }

    internal val title = builder.getTitle()
    internal val heightRatio = builder.getHeightRatio()
    internal val isExpanded = builder.isExpanded()
    internal val isCloseable = builder.isCloseable()
    /**
     * Declared before the init block so the key exists when the map entry is written.
     */
    internal val key: String = UUID.randomUUID().toString()

    init {
        if (!navViews.containsKey(key)) {
            // A builder without a nav view stores null under the key.
            navViews[key] = builder.getNavView()
        }
    }
}
