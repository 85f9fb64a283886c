// Stand-in for ML Kit's InputImage (an on-device detector's input): wraps a camera frame. The
// rotation is not kept: the ZXing readers behind the stand-in scanner find 2D codes in any
// orientation and try 1D codes turned by 90 degrees as well.
package com.google.mlkit.vision.common;

import android.media.Image;

public final class InputImage {
    private final Image mediaImage;

    private InputImage(Image mediaImage) {
        this.mediaImage = mediaImage;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(image);
    }

    public Image getMediaImage() {
        return mediaImage;
    }
}
