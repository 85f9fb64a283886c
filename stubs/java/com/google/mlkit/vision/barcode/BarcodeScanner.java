// Stand-in for ML Kit's BarcodeScanner (an on-device detector), decoding with ZXing: the frame's Y
// plane is read as luminance (PlanarYUVLuminanceSource, HybridBinarizer, MultiFormatReader limited
// to the options' formats). Decoding runs on the calling thread, before process returns; the
// result is a play-services Task, so its listeners run on the main thread. It holds the one code
// found (empty when none is), and fails when the image cannot be read.
package com.google.mlkit.vision.barcode;

import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class BarcodeScanner {
    private final BarcodeScannerOptions options;

    BarcodeScanner(BarcodeScannerOptions options) {
        this.options = options;
    }

    public Task<List<Barcode>> process(InputImage image) {
        try {
            return Tasks.forResult(decode(image.getMediaImage()));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private List<Barcode> decode(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        byte[] luma = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                luma[y * width + x] = buffer.get(y * rowStride + x * pixelStride);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, options.zxingFormats());
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(luma, width, height, 0, 0, width, height, false)));
        try {
            Result result = new MultiFormatReader().decode(bitmap, hints);
            return List.of(new Barcode(formatOf(result), result));
        } catch (ReaderException e) {
            return List.of();
        }
    }

    private static int formatOf(Result result) {
        for (Map.Entry<Integer, com.google.zxing.BarcodeFormat> entry : BarcodeScannerOptions.FORMATS.entrySet()) {
            if (entry.getValue() == result.getBarcodeFormat()) return entry.getKey();
        }
        return Barcode.FORMAT_ALL_FORMATS; // not reached: the reader only looks for formats in the table
    }
}
