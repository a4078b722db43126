/*
 * Shows the "mac" string extra, sent from the about dialog of MultipleFunctionSelectActivity, as
 * text and as a bitmap made by CodeEncoder.
 */
package com.ralvivan.speedtest.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.CodeEncoder;
import com.ralvivan.speedtest.R;

public class TwoCodeActivity extends Activity {

	ImageView codeImage;
	TextView macText;
	CodeEncoder encoder = null;
	
	public void showCode(String text) {
		Bitmap bitmap = null;
		try {
			// Null or empty text skips encoding, and an encoder exception is printed, so in both
			// cases the image view keeps what the layout gave it.
			if (text != null && !"".equals(text))
				bitmap = encoder.encode(text);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bitmap != null)
			codeImage.setImageBitmap(bitmap);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twocode);
		
		// The encoder must exist before showCode is called at the end of onCreate.
		encoder = new CodeEncoder();
		
		codeImage = (ImageView) findViewById(R.id.code_img);
		macText = (TextView) findViewById(R.id.textView_mac);
		String mac = getIntent().getStringExtra("mac");
		macText.setText(mac);
		showCode(mac);
	}
}
