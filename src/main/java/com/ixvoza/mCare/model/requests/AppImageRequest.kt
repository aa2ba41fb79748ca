/*
 * Describes a session-aware service request for a single app image, whose result is read as an
 * AppImagesResponse.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.AppImagesResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(
  target = "appimages/get/{0}",
  serviceContentType = ServiceType.MVA,
  resultType = AppImagesResponse::class)
/**
 * The image getter is marked with index 0, the same index as the {0} placeholder in the target
 * path.
 */
class AppImageRequest(
  caller: BaseScreen?,
  @get:IndexedMethod(index = 0) val image: String) : SessionAwareRequest<AppImagesResponse>(caller)
