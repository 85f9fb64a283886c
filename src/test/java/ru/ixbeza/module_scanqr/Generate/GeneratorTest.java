/*
 * Checks that the Generator's GenerateCode task renders a BarCode's value as an image that decodes
 * back to the same text with ZXing. The generate helper runs the task, lets pending work run with
 * App.settle, and returns what the callback delivered. A type with no writer is expected to
 * deliver null through the callback.
 */
package ru.ixbeza.module_scanqr.Generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import ru.ixbeza.module_scanqr.BarCode.BarCode;

@RunWith(RobolectricTestRunner.class)
public class GeneratorTest {
    private Bitmap[] generate(BarCode.TypeBarCode type, String value) {
        BarCode code = new BarCode(type);
        code.setValue(value);
        // The slot starts as a 1x1 bitmap and not null, so a null result proves the callback ran
        // and passed null.
        Bitmap[] result = {Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)};
        new Generator(bitmap -> result[0] = bitmap).new GenerateCode(App.context(), code).execute();
        // execute may finish later, so settle runs the pending work before the result is read.
        App.settle();
        return result;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The pixels are copied row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white, and MultiFormatReader detects
        // the format by itself.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void generatedCodesDecodeToTheirValue() throws Exception {
        new App();
        assertEquals("hello", decode(generate(BarCode.TypeBarCode.QR_CODE, "hello")[0]));
        // A linear EAN-13 decodes to its 13 digits, including the check digit.
        assertEquals("4006381333931", decode(generate(BarCode.TypeBarCode.EAN_13, "4006381333931")[0]));
        // MAXICODE has no writer: the callback still gets its one call, with null
        assertNull(generate(BarCode.TypeBarCode.MAXICODE, "hello")[0]);
    }
}
