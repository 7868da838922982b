/*
 * Stand-in for the zxing camera scanner. No camera is used: the scanned text comes from the system
 * property "standin.scan" and is handed to ScanResultActivity as "param", as the scanner does after
 * a read. With no such setting the scan is cancelled.
 */
package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syneVel.personCenter.ScanResultActivity;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = System.getProperty("standin.scan");
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent intent = new Intent(this, ScanResultActivity.class);
			intent.putExtra("param", text);
			startActivity(intent);
		}
		finish();
	}
}
