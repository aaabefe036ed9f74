/*
 * Shows the about screen: the app's name as the title, its version line, and a back control that
 * closes the screen.
 */
package com.example.replace;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于我们: 应用名称和版本.
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText(R.string.app_name);
		((TextView) findViewById(R.id.info)).setText("版本 " + ScanActivity.getVersionName(this));
	}
}
