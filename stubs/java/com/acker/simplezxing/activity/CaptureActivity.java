/*
 * Stand-in for the QR-code scanner screen (library not served; the camera is a device): it answers
 * at once with the text of the system property "simplezxing.scan.result" as "SCAN_RESULT", or
 * cancels when the property is unset.
 */
package com.acker.simplezxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scanned = System.getProperty("simplezxing.scan.result");
        if (scanned == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", scanned));
        }
        finish();
    }
}
