/*
 * Mutable widget configuration where every field is nullable; status defaults to false while type,
 * title, itemIdentifier and items default to null.
 */
package com.ixvoza.mCare.model

import com.ixvoza.mCare.model.types.TopupType

data class MyPlanTopupsWidgetConfig(var type: TopupType?=null,
                                    var title: String?=null,
                                    var status: Boolean?=false,
                                    var itemIdentifier: String?=null,
                                    var items: List<WidgetMenuItem>?=null)
