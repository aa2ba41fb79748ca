package com.ixvoza.netperform;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's permission checks on the app's manifest and what the user granted. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
@Config(instrumentedPackages = "com.ixvoza.netperform.own")  // a sandbox of its own: the SDK keeps static state
public class NetPerformContextTest {

    @Test
    public void permissionsMissingUntilGrantedAndUsageAccessAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> missing = Arrays.asList(NetPerformContext.Permissions.getMissingPermissions());
        assertTrue(missing.contains(ACCESS_FINE_LOCATION));
        assertFalse(NetPerformContext.Permissions.hasRequiredPermissions());

        shadowOf(app).grantPermissions(missing.toArray(new String[0]));
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        assertEquals(0, NetPerformContext.Permissions.getMissingPermissions().length);
        assertTrue(NetPerformContext.Permissions.hasRequiredPermissions());
        assertEquals(NetPerformContext.Permissions.PermissionStatus.GRANTED,
                NetPerformContext.Permissions.getPermissionStatus());
    }
}
