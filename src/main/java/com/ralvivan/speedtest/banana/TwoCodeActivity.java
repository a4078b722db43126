/*
 * Shows a MAC string received as the "mac" extra, both as text and as a QR code image. onCreate
 * creates the generator and binds both views before calling showQrCode, which uses them.
 */
package com.ralvivan.speedtest.banana;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.speedtest.util.QrCodeGenerator;

public class TwoCodeActivity extends Activity {

    ImageView codeImage;
    TextView macText;
    QrCodeGenerator qrEncoder = null;


    /**
     * A null or empty string, or an exception from the encoder, leaves the image view unchanged.
     * The exception is only printed, so no error reaches the caller.
     */
    public void showQrCode(String content) {
        Bitmap bitmap = null;
        if (null != content) {
            try {
                if (!"".equals(content)) {
                    bitmap = this.qrEncoder.encode(content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            return;
        } else codeImage.setImageBitmap(bitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twocode);
        qrEncoder = new QrCodeGenerator();
        codeImage = (ImageView) findViewById(R.id.code_img);
        macText = (TextView) findViewById(R.id.textView_mac);

        Intent intent = getIntent();
        String mac = intent.getStringExtra("mac");
        macText.setText(mac);
        showQrCode(mac);


    }
}
