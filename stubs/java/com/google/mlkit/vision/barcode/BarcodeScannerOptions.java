// Stand-in for ML Kit's BarcodeScannerOptions (an on-device detector's settings): the formats to
// look for, as the ZXing formats the stand-in scanner hands to its reader. FORMAT_ALL_FORMATS, or
// no format at all, means every format in the table.
package com.google.mlkit.vision.barcode;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public final class BarcodeScannerOptions {
    /** ML Kit's format constants and the ZXing formats they stand for. */
    static final Map<Integer, BarcodeFormat> FORMATS = Map.ofEntries(
            Map.entry(Barcode.FORMAT_CODE_128, BarcodeFormat.CODE_128),
            Map.entry(Barcode.FORMAT_CODE_39, BarcodeFormat.CODE_39),
            Map.entry(Barcode.FORMAT_CODE_93, BarcodeFormat.CODE_93),
            Map.entry(Barcode.FORMAT_CODABAR, BarcodeFormat.CODABAR),
            Map.entry(Barcode.FORMAT_DATA_MATRIX, BarcodeFormat.DATA_MATRIX),
            Map.entry(Barcode.FORMAT_EAN_13, BarcodeFormat.EAN_13),
            Map.entry(Barcode.FORMAT_EAN_8, BarcodeFormat.EAN_8),
            Map.entry(Barcode.FORMAT_ITF, BarcodeFormat.ITF),
            Map.entry(Barcode.FORMAT_QR_CODE, BarcodeFormat.QR_CODE),
            Map.entry(Barcode.FORMAT_UPC_A, BarcodeFormat.UPC_A),
            Map.entry(Barcode.FORMAT_UPC_E, BarcodeFormat.UPC_E),
            Map.entry(Barcode.FORMAT_PDF417, BarcodeFormat.PDF_417),
            Map.entry(Barcode.FORMAT_AZTEC, BarcodeFormat.AZTEC));

    private final Set<BarcodeFormat> zxingFormats;

    private BarcodeScannerOptions(Set<BarcodeFormat> zxingFormats) {
        this.zxingFormats = zxingFormats;
    }

    Set<BarcodeFormat> zxingFormats() {
        return zxingFormats;
    }

    public static final class Builder {
        private final Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        private boolean all = true;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats.clear();
            all = false;
            add(format);
            for (int more : moreFormats) add(more);
            return this;
        }

        private void add(int format) {
            if (format == Barcode.FORMAT_ALL_FORMATS) all = true;
            else if (FORMATS.containsKey(format)) formats.add(FORMATS.get(format));
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(all || formats.isEmpty()
                    ? EnumSet.copyOf(FORMATS.values()) : EnumSet.copyOf(formats));
        }
    }
}
