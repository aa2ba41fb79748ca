/*
 * Runs a camera preview that decodes one QR code and returns its text to the calling activity as
 * the "CODE" extra with RESULT_OK. Closing from the toolbar, or lacking camera permission, returns
 * RESULT_CANCELED instead. onCreate checks the camera permission first and then the login status,
 * and only builds the scanner view if both pass. Because both early exits leave barcodeView null,
 * onPause and onResume guard against null. onRetry sends the user back to HomeActivity carrying a
 * "deeplink" extra.
 */
package com.ixvoza.mCare.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.Size;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.delegate.RetryDelegate;
import com.ixvoza.mCare.ui.helpers.PermissionGroup;
import com.ixvoza.mCare.ui.helpers.PermissionUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class QRCodeScannerActivity extends ActivityBase implements RetryDelegate {

    /**
     * Shared by every instance and filled once in the static block with QR_CODE only, so the
     * decoder ignores all other barcode formats.
     */
    private static final List<BarcodeFormat> formats = new ArrayList<>();

    static {
        formats.add(BarcodeFormat.QR_CODE);
    }

    private BarcodeView barcodeView;

    /**
     * Used both when the permission check fails and when the toolbar cancel icon is tapped; the
     * slide animation is applied right after finish().
     */
    private void closeScanner() {
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onRetry() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity by clearing the activities
        // above it, rather than stacking a new copy.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("deeplink", "open deeplink");
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so an early return here leaves barcodeView unset.
        if (!PermissionUtils.isGranted(this, PermissionGroup.CAMERA)) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "QRCodeScanner necessary permissions are not granted! Will close!");
            closeScanner();
            return;
        }

        // In this branch no result is set, and HomeActivity is brought to the top in place of the
        // scanner.
        if (Session.getInstance().getLoginStatus() != UserSession.SessionStatus.LOGGED_IN) {
            finish();
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            AppLogger.logInfo(AppLogger.LogCategory.UI, "Activity recreated without valid session, redirects to HomeActivity for reboot");
            return;
        }

        setContentView(R.layout.activity_qr_code_scanner);
        barcodeView = findViewById(R.id.qr_code_scannerview);

        Toolbar toolbar = findViewById(R.id.qr_code_scanner_toolbar);
        toolbar.setTitle(getTranslatedString("texts.screen.webview.qrcode.reader.title"));
        toolbar.setNavigationIcon(R.drawable.ic_browser_cancel);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScanner();
            }
        });

        // Sizing the framing rect to the whole visible window frame lets a code be decoded
        // anywhere on screen, not just inside a small centered box.
        Rect current = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(current);
        barcodeView.setFramingRectSize(new Size(current.width(), current.height()));

        barcodeView.setDecoderFactory(new DefaultDecoderFactory(formats, null, null, 2));
        // decodeSingle stops after the first successful decode, so scanCallback fires at most once
        // per start.
        barcodeView.decodeSingle(scanCallback);
    }

    /**
     * Finishes with the scanned text and without the slide animation that closeScanner uses.
     */
    private BarcodeCallback scanCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "QRCode Scanned! [" + result.getText() + "] with format [" + result.getBarcodeFormat().toString() + "]");
            Intent intent = new Intent();
            intent.putExtra("CODE", result.getText());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
            //no need
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Null while onCreate has exited early, so the camera is only paused once it has been set
        // up.
        if (barcodeView != null) {
            barcodeView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (barcodeView != null) {
            barcodeView.resume();
        }
    }

    @Override
    public String getScreenName() {
        return null;
    }
}
