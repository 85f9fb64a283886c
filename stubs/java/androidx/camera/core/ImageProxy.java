// Stand-in for CameraX's ImageProxy (a device): one analysis frame; close() hands it back, and only
// then does the stand-in camera send the next one.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    ImageInfo getImageInfo();

    @Override
    void close();
}
