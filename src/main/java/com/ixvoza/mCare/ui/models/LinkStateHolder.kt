/*
 * Wraps a link and its optional extras as a ConsumableValue of LinkWithExtras.
 */
package com.ixvoza.mCare.ui.models

import android.os.Bundle
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.utils.arch.ConsumableValue

class LinkStateHolder(link: Link, extras: Bundle? = null) : ConsumableValue<LinkWithExtras>(LinkWithExtras(link, extras))
