package com.ixvoza.mCare.react;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A React deep link opens ReactActivity, which runs the link's journey with the session's initial props. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class ReactActivityTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = com.ixvoza.mCare.ui.ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Signs a returning user in and follows the deep link mcare://page/<page>. */
    public static ReactActivity openJourney(String page) throws Exception {
        com.ixvoza.mCare.ui.ScreenFlow.signIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mcare://page/" + page));
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0)
                .getComponentInfo().getComponentName());
        return (ReactActivity) AppStart.follow(link);
    }

    public static ReactRootView rootView(ReactActivity activity) {
        return (ReactRootView) ((ViewGroup) activity.findViewById(R.id.react_root_view_container)).getChildAt(0);
    }

    @Test
    public void deepLinkRunsItsJourneyWithTheInitialProps() throws Exception {
        ReactRootView root = rootView(openJourney("ESim"));

        assertEquals("ESim", root.getJSModuleName());
        assertEquals("912345678", root.getAppProperties().getString("msisdn"));
        assertEquals("http://127.0.0.1:18480/", root.getAppProperties().getString("serverUrl"));
        assertTrue(root.getAppProperties().getString("serverHeaders"), root.getAppProperties().getString("serverHeaders").contains("Authorization"));
        assertTrue(root.getAppProperties().getString("i18nData"), root.getAppProperties().getString("i18nData").contains("\"userGroupId\""));
        String run = root.getReactInstanceManager().getCurrentReactContext().getJSCalls().get(0);
        assertTrue(run, run.startsWith("AppRegistry.runApplication[ESim, "));
    }
}
