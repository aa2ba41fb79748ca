/*
 * Pairs a link with an optional Bundle of extras, null by default.
 */
package com.ixvoza.mCare.ui.models

import android.os.Bundle
import com.ixvoza.mCare.links.Link

class LinkWithExtras(val link: Link, val extras: Bundle? = null)
