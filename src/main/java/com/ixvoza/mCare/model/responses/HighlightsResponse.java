/*
 * Wraps a list of ProductInfo highlights in a protected field, so subclasses can reach it directly
 * as well as through the accessors.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.ProductInfo;

import java.util.List;

public class HighlightsResponse extends BaseResponse {
    
    protected List<ProductInfo> highlights;
    
    public List<ProductInfo> getHighlights() {
        return this.highlights;
    }
    
    public void setHighlights(List<ProductInfo> newHighlights) {
        highlights = newHighlights;
    }
}
