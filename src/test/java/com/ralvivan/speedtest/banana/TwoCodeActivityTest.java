package com.ralvivan.speedtest.banana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoCodeActivityTest {

    private static TwoCodeActivity start(Intent intent) {
        return Robolectric.buildActivity(TwoCodeActivity.class, intent).setup().get();
    }

    /** The module MAC from the About dialog, as text and as a QR code that reads back as the MAC. */
    @Test
    public void showsTheMacAsAQrCode() throws Exception {
        TwoCodeActivity activity = start(new Intent().putExtra("mac", "00:11:22:AA:BB:CC"));
        assertEquals("00:11:22:AA:BB:CC", ((TextView) activity.findViewById(R.id.textView_mac)).getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.code_img)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("00:11:22:AA:BB:CC", read);
    }

    @Test
    public void noMacDrawsNoCode() {
        TwoCodeActivity activity = start(new Intent());
        assertNull(((ImageView) activity.findViewById(R.id.code_img)).getDrawable());
    }
}
