/*
 * Configuration for one usage entry: a UsageSection type, a title, a progress bar color string, an
 * identifier and a list of WidgetMenuItem entries, all optional and mutable.
 */
package com.ixvoza.mCare.model

import com.ixvoza.mCare.model.types.UsageSection

data class UsageItemConfig(var type: UsageSection? = null,
                           var title: String? = null,
                           var progressBarColor: String? = null,
                           var itemIdentifier: String? = null,
                           var items: List<WidgetMenuItem>? = null)
