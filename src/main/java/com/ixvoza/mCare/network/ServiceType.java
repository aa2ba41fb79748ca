/*
 * Service kinds, each with an optional path prefix and suffix, e.g. RESTV2_JSON has "RESTv2/" and
 * ".json"; MVA has no suffix and SERVLET_JSON_GET has no prefix.
 */
package com.ixvoza.mCare.network;

import androidx.annotation.Nullable;

public enum ServiceType {

    @Deprecated SERVLET_JSON_GET(null,".get"),
    RESTV2_JSON("RESTv2/",".json"),
    MVA("mva/",null);

    private final String prefix;
    private final String suffix;

    private ServiceType(@Nullable final String prefix, @Nullable final String suffix){
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getPrefix() {
        return prefix;
    }

}
