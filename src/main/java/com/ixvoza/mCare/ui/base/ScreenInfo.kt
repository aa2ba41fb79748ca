/*
 * A minimal BaseScreen that holds a screen id, random unless given, and an optional page name.
 */
package com.ixvoza.mCare.ui.base

import com.ixvoza.mCare.utils.MathUtils

class ScreenInfo @JvmOverloads constructor(override val screenId: String? = MathUtils.generateRandomId(),
                 private val pageName: String? = null) : BaseScreen {
	override val analyticsPageName get() = pageName
}
