/*
 * Finishes at once with RESULT_OK, so a caller that started it for a result goes on to read
 * whatever file it named.
 */
package com.huaerlala.ocr.activitys;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the camera screen of the OCR library. The camera is a device that this build
 * cannot drive, so the screen takes no picture: it returns RESULT_OK at once and leaves the file
 * named by the "outputFilePath" extra as it is, holding the picture that a run put there (with
 * none, recognition of that file reports an error). The "contentType" extra is not read.
 */
public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set before finish so that it reaches the caller.
        setResult(RESULT_OK);
        finish();
    }
}
