package com.ixvoza.mCare.ui;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.Decoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

import java.lang.reflect.Field;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The QR scanner hands the code it decodes back to its caller. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class QRCodeScannerActivityTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void scannedCodeComesBackInTheCodeExtra() throws Exception {
        ScreenFlow.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class).setup().get();
        BarcodeView view = scanner.findViewById(R.id.qr_code_scannerview);

        // the camera is a device: the scanner's own decoder reads a QR image, and the result reaches the view
        // as its decoder thread hands it on
        BitMatrix code = new QRCodeWriter().encode("PROMO-2024", BarcodeFormat.QR_CODE, 120, 120);
        int[] pixels = new int[120 * 120];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = code.get(i % 120, i / 120) ? 0xff000000 : 0xffffffff;
        }
        // its mixed scan reads every other frame inverted: the camera's frames come until one decodes
        Decoder decoder = view.getDecoderFactory().createDecoder(new HashMap<>());
        Result decoded = null;
        for (int frame = 0; decoded == null && frame < 2; frame++) {
            decoded = decoder.decode(new RGBLuminanceSource(120, 120, pixels));
        }
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        Message.obtain((Handler) handler.get(view), R.id.zxing_decode_succeeded, new BarcodeResult(decoded, null))
                .sendToTarget();
        AppStart.runFor(1);

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("PROMO-2024", shadowOf(scanner).getResultIntent().getStringExtra("CODE"));
    }
}
