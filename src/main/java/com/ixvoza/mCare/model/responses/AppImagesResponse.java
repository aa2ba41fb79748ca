/*
 * Wraps the list of AppImage items. The getter returns the stored list itself, so changes to it
 * show through.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.AppImage;

import java.util.List;

public final class AppImagesResponse extends BaseResponse {

    private List<AppImage> appImages;

    public final List<AppImage> getAppImages() {
        return appImages;
    }

    public final void setAppImages(List<AppImage> appImages) {
        this.appImages = appImages;
    }
}
