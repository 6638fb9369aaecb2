/*
 * Stand-in for the barcode scanner library's com.google.zxing.client.android.CaptureActivity,
 * which can't be had here. For now an empty screen of that name.
 */
package com.google.zxing.client.android;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
