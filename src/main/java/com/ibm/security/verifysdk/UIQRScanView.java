/*
 * Activity that scans QR codes with the back camera and hands the parsed result back to whoever
 * started it. On create it either asks for camera permission and shows nothing, or builds a
 * QR-only barcode detector, a camera source that starts once the surface is sized, and a
 * full-screen surface view. Each detection is URL-decoded and offered to four parsers in turn. The
 * first non-null result goes into the result Intent and the activity finishes. Permission results
 * recreate the activity when granted or end it otherwise, onStop stops the camera, and onDestroy
 * releases it.
 */
package com.ibm.security.verifysdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Outcomes seen by the caller: RESULT_OK with the scan result extra, RESULT_CANCELED when the
 * camera fails, the cancel item is pressed or the retry is denied, and 99 when permission is
 * denied and no rationale is offered.
 */
@SuppressLint("Registered")
public final class UIQRScanView extends AppCompatActivity {

    private static final String TAG = "com.ibm.security.verifysdk." + UIQRScanView.class.getSimpleName() + "(v2.0.6)";

    /**
     * Assigned only in the permission-granted branch of onCreate.
     */
    private SurfaceView surfaceView;

    /**
     * Stays null when onCreate only requested permission, which is why onStop and onDestroy check
     * it.
     */
    private CameraSource cameraSource;

    /**
     * onRequestPermissionsResult compares against the literal 11, so this value and that check
     * must stay equal.
     */
    private final int cameraPermissionRequestCode = 11;

    /**
     * Used only for the request made from the rationale dialog, and a denial there ends the scan
     * without asking again.
     */
    private final int permissionRetryRequestCode = 12;

    // Variable for flagging whether or not the scanning is still in progress.
    private boolean scanInProgress = false;

    /**
     * Without camera permission this pass only sends the request. The scanning UI is built on a
     * later pass, after the result handler calls recreate() once permission is granted.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        LogHelper.lookupString("GlkHcKdo4BdZ2MV8LNYh");

        // The finally block makes the closing lookupString call run even if the body throws.
        try {
            super.onCreate(savedInstanceState);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request missing camera permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        cameraPermissionRequestCode);
            } else {

                //create the barcode detector
                BarcodeDetector barcodeDetector =
                        new BarcodeDetector.Builder(this)
                                .setBarcodeFormats(Barcode.QR_CODE)
                                .build();


                //set the camera source with the barcode detector just created
                cameraSource = new CameraSource.Builder(this, barcodeDetector)
                        .setFacing(CameraSource.CAMERA_FACING_BACK)
                        .setAutoFocusEnabled(true)
                        .build();

                //programmatically creating the surface view
                RelativeLayout relay = new RelativeLayout(this);
                // Parameters for the root layout passed to setContentView, so the layout fills the
                // window.
                RelativeLayout.LayoutParams relayParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // The preview surface also fills the layout, so the camera image covers the whole
                // screen.
                surfaceView = new SurfaceView(this);
                RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                surfaceView.setLayoutParams(slp);

                //set the callback
                surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    // Nothing is done here, because the camera is started in surfaceChanged, which
                    // follows creation.
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                    }


                    // The lint warning is suppressed because this callback is only registered
                    // inside the branch where CAMERA was already granted.
                    @SuppressLint("MissingPermission")
                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        try {
                            // Starts the preview into this surface, and from then on frames are
                            // fed to the barcode detector.
                            cameraSource.start(surfaceView.getHolder());
                        } catch (IOException ie) {
                            // Camera could not be started; end the scan as cancelled.
                            setResult(RESULT_CANCELED, new Intent());
                            // The guard keeps finish() from running again when the activity is
                            // already closing.
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    }


                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                    }
                });

                //set the barcode processor & receiving the detections
                barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
                    // There is nothing to free, since the processor holds no resources of its own.
                    @Override
                    public void release() {
                    }

                    @Override
                    public void receiveDetections(Detector.Detections<Barcode> detections) {
                        // Runs on the detector's thread for each processed frame, and the array
                        // may be empty when no code is in view.
                        final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                        if (barcodes.size() != 0) {
                            // Only the entry at index 0 is read, so when several QR codes are in
                            // view the others are ignored.
                            String qrCodeResult = barcodes.valueAt(0).displayValue;
                            //make sure we're not already doing something, otherwise execute the scan result
                            try {
                                // While a result is being handled, later frames return here at
                                // once and skip the reset at the end.
                                if (scanInProgress) {
                                    return;
                                }

                                scanInProgress = true;
                                // Turns escapes into characters, so "a%2Fb+c" becomes "a/b c". A
                                // malformed escape such as "%G1" throws IllegalArgumentException,
                                // which is caught below and drops the frame.
                                qrCodeResult = URLDecoder.decode(qrCodeResult, "UTF-8");
                                final String decodedContent = qrCodeResult;

                                // Returns null when no known format matches, and then scanning
                                // simply continues on later frames.
                                IQRScanResult scanResult = parseScanResult(decodedContent);

                                if (scanResult != null) {
                                    // The extra key is the full class name of IQRScanResult, so
                                    // the caller must read it with the same key.
                                    setResult(RESULT_OK, new Intent().putExtra(IQRScanResult.class.getName(), scanResult));
                                    if(!isFinishing()) {
                                        finish();
                                    }
                                } else {
                                    scanInProgress = false;
                                }
                            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            }
                        }               //barcodes.size() != 0
                        // Clears the flag after every call that got past the early return,
                        // including calls with no barcodes or a failed decode.
                        scanInProgress = false;
                    }   //public void receiveDetections()
                });


                relay.addView(surfaceView);
                setContentView(relay, relayParams);
            }
        } finally {
            LogHelper.lookupString("RRBw4F2eaRX2VmPWozvA");
        }
    }

    /**
     * Tries the parsers in a fixed order: cloud, on-premise, login, then OTP. When content fits
     * more than one format, the earlier parser wins, so reordering changes which result type is
     * returned.
     */
    private static final IQRScanResult parseScanResult(final String decodedContent) {


        if(decodedContent == null) {
            return null;
        }

        // Try each initializer, stop at the first one that doesn't return null.
        IQRScanResult scanResult;
        scanResult = CloudQRScan.parse(decodedContent);
        if (scanResult != null) {
            return scanResult;
        }
        scanResult = OnPremiseQRScan.parse(decodedContent);
        if (scanResult != null) {
            return scanResult;
        }
        scanResult = LoginQrScan.parse(decodedContent);
        if (scanResult != null) {
            return scanResult;
        }
        scanResult = OtpQRScan.parse(decodedContent);
        if (scanResult != null) {
            return scanResult;
        }
        return null;
    }

    /**
     * Handles both the first request (code 11) and the retry from the dialog (code 12). A grant
     * recreates the activity, so onCreate runs again and now builds the scanner.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {

        LogHelper.lookupString("sKjkqRF4fY5yUM7Z2erA");

        try {
            // This literal matches cameraPermissionRequestCode.
            if (requestCode == 11) {

                // An empty grantResults, as when the request is interrupted, counts as a denial.
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                    // reload the app
                    recreate();

                } else {

                    // True when the user denied once but did not choose never to be asked again.
                    // In that case the dialog offers a retry; otherwise the scan ends with code
                    // 99.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                        String message = "Without this permission the app is unable to scan QR codes and this device cannot be registered.\n\n" +
                                "Are you sure you want to deny this permission?";

                        // The retry button sends a new request with code 12, and the confirm
                        // button ends the scan as cancelled.
                        showPermissionDialog(message, this::requestCameraPermission, this::cancelScan);

                    } else {

                        // 99 is neither RESULT_OK nor RESULT_CANCELED, so the caller can tell a
                        // refused permission apart from a cancel.
                        setResult(99, new Intent());

                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }
            }

            // A separate check rather than an else; since the two codes differ, at most one branch
            // runs per call.
            if (requestCode == permissionRetryRequestCode) {

                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                    // reload the app
                    recreate();

                } else {

                    // A second refusal ends the scan as cancelled, with no further dialog.
                    setResult(RESULT_CANCELED, new Intent());

                    if(!isFinishing()) {
                        finish();
                    }
                }
            }
        } finally {
            LogHelper.lookupString("wADWd29EOW4aVnY9rsC2");
        }
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource supplies the action_cancel item handled below.
        getMenuInflater().inflate(R.menu.menu_actionbar_registrationqrviewcontroller, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // finish() here sets no result, so the caller gets the default RESULT_CANCELED with no
        // data. Every item, matched or not, is reported as handled.
        if (item.getItemId() == R.id.action_cancel) {
            if(!isFinishing()) {
                finish();
            }
        }
        return true;
    }

    @Override
    protected final void onStop() {

        LogHelper.lookupString("tZtUl6t3J6zP1e5ZdeFJ");

        try {
            if (cameraSource != null) {
                // Stops the preview and detection while the activity is not visible.
                cameraSource.stop();
            }

            super.onStop();
        } finally {
            LogHelper.lookupString("JMVoq6pglkymjPZMs2pF");
        }
    }

    @Override
    protected final void onDestroy() {

        LogHelper.lookupString("AHeuDUoU9grw56OpmLbu");

        try {
            if (cameraSource != null) {
                // Frees the camera and detector resources, after which this camera source cannot
                // be started again.
                cameraSource.release();
            }

            super.onDestroy();
        } finally {
            LogHelper.lookupString("UK3es9cl4z3M5Wu08qeu");
        }
    }

    /**
     * Its signature matches DialogInterface.OnClickListener, so it can be passed as a method
     * reference.
     */
    private void cancelScan(DialogInterface dialog, int which) {
        setResult(RESULT_CANCELED, new Intent());

        if(!isFinishing()) {
            finish();
        }
    }

    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener retryListener,
                                      DialogInterface.OnClickListener confirmListener) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton("I'm sure", confirmListener);
        mBuilder.setNegativeButton("Re-Try", retryListener);
        AlertDialog dialog = mBuilder.create();
        dialog.show();
    }

    private void requestCameraPermission(DialogInterface dialog, int which) {

        // Uses the retry code, so the result is handled by the second branch of
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                permissionRetryRequestCode);
    }
}
