package com.ixvoza.mCare.network;

import com.ixvoza.mCare.ResourceConfigProvider;
import com.ixvoza.mCare.model.requests.PromotionDetailRequest;
import com.ixvoza.mCare.model.requests.ReferenceDataVersionRequest;
import com.ixvoza.mCare.ui.base.ScreenInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

/** How a request's getters become its URL and parameters, on the configured server URL. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class RequestUrlTest {

    private final ScreenInfo screen = new ScreenInfo("test", "mcare:test");

    @Test
    public void gettersBecomeQueryParametersOnTheRestV2Url() {
        ReferenceDataVersionRequest request = new ReferenceDataVersionRequest(screen);
        request.setCountry("PT");
        request.setCurrentVersion(3);
        request.setUserGroupId(7);
        ServiceRequestInfo info = new ServiceRequestInfo(request);
        UrlBuilder urlBuilder = new UrlBuilder(new ResourceConfigProvider(RuntimeEnvironment.getApplication()));

        assertEquals("http://127.0.0.1:18480/RESTv2/referencedata.json",
                urlBuilder.buildUrl(info.buildUrl(), info.getServiceContentType()));
        assertEquals(new HashSet<>(Arrays.asList("Country=PT", "CurrentVersion=3", "UserGroupId=7")),
                new HashSet<>(Arrays.asList(urlBuilder.buildQueryString(info.getParameters()).split("&"))));
    }

    @Test
    public void indexedGetterFillsThePathAndValuesAreEncoded() {
        PromotionDetailRequest request = new PromotionDetailRequest(screen, "promo 5", true);
        ServiceRequestInfo info = new ServiceRequestInfo(request);
        UrlBuilder urlBuilder = new UrlBuilder(new ResourceConfigProvider(RuntimeEnvironment.getApplication()));

        assertEquals("http://127.0.0.1:18480/RESTv2/promotionslist/promo%205.json",
                urlBuilder.buildUrl(info.buildUrl(), info.getServiceContentType()));
        assertEquals("Category=true", urlBuilder.buildQueryString(info.getParameters()));
        assertEquals("a+b=1%262", urlBuilder.buildQueryString(Arrays.asList(new Parameter("a b", "1&2", false))));
    }
}
