package com.ixvoza.mCare.esim;

import android.content.Context;
import android.content.Intent;
import android.service.euicc.ICarrierEuiccProvisioningService;
import android.service.euicc.IGetActivationCodeCallback;
import android.telephony.euicc.EuiccInfo;
import android.telephony.euicc.EuiccManager;

import com.facebook.react.ReactInstanceManager;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.ui.fragments.EsimActivationFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEuiccManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

import static com.ixvoza.mCare.react.ReactActivityTest.openJourney;
import static com.ixvoza.mCare.react.ReactActivityTest.rootView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The e-SIM journey: React asks for the device's capability and hands over the activation, which the system's provisioning call reads back. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class EsimActivationTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = com.ixvoza.mCare.ui.ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void withoutEsimTheActivationDoesNothing() throws Exception {
        ReactActivity activity = openJourney("ESim");
        shadowOf((EuiccManager) activity.getSystemService(Context.EUICC_SERVICE)).setIsEnabled(false);
        ReactInstanceManager host = rootView(activity).getReactInstanceManager();

        assertEquals(false, host.callNativeMethod("RNEsimModule", "hasESimCapability"));
        host.callNativeMethod("RNEsimModule", "startEsimActivation", "{\"info\":\"LPA:1$x$y\"}");
        ShadowLooper.idleMainLooper();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("EsimFragment"));
        assertEquals("", activationCode());
    }

    @Test
    @Config(shadows = EsimActivationTest.ShadowEuiccWithInfo.class)
    public void withEsimTheActivationIsStoredShownAndHandedToTheSystem() throws Exception {
        ReactActivity activity = openJourney("ESim");
        shadowOf((EuiccManager) activity.getSystemService(Context.EUICC_SERVICE)).setIsEnabled(true);
        ReactInstanceManager host = rootView(activity).getReactInstanceManager();

        assertEquals(true, host.callNativeMethod("RNEsimModule", "hasESimCapability"));
        host.callNativeMethod("RNEsimModule", "startEsimActivation", "{\"info\":\"LPA:1$smdp.example$K2-AB12\",\"address\":\"smdp.example\"}");
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("EsimFragment") instanceof EsimActivationFragment);
        assertEquals("LPA:1$smdp.example$K2-AB12", activationCode());
    }

    /** The host's EuiccManager with the eUICC's info, which Robolectric's shadow doesn't answer. */
    @Implements(EuiccManager.class)
    public static class ShadowEuiccWithInfo extends ShadowEuiccManager {
        @Implementation
        protected EuiccInfo getEuiccInfo() {
            return new EuiccInfo("2.2.0");
        }
    }

    /** What the system's eUICC service gets when it binds the app's provisioning service and asks for the code. */
    private static String activationCode() throws Exception {
        CarrierEuiccProvisioningService service = Robolectric.buildService(CarrierEuiccProvisioningService.class).create().get();
        ICarrierEuiccProvisioningService binder = (ICarrierEuiccProvisioningService) service.onBind(new Intent());
        List<String> codes = new ArrayList<>();
        binder.getActivationCode(new IGetActivationCodeCallback.Stub() {
            @Override
            public void onSuccess(String code) {
                codes.add(code);
            }

            @Override
            public android.os.IBinder asBinder() {
                return this;
            }
        });
        return codes.get(0);
    }
}
