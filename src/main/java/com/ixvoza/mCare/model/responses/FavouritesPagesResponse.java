/*
 * Keeps two separate lists side by side: favourites as SearchTopResult items and pages as
 * SearchResult items. Each list is set and read on its own, with no link enforced between them.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.SearchResult;
import com.ixvoza.mCare.model.SearchTopResult;

import java.util.List;

/**
 Response with the favourites and the pages.*/
public final class FavouritesPagesResponse extends BaseResponse {

    private List<SearchTopResult> favourites;
    private List<SearchResult> pages;

    public final List<SearchTopResult> getFavourites() {
        return favourites;
    }

    public final List<SearchResult> getPages() {
        return pages;
    }

    public final void setFavourites(List<SearchTopResult> favourites) {
        this.favourites = favourites;
    }

    public final void setPages(List<SearchResult> pages) {
        this.pages = pages;
    }
}
