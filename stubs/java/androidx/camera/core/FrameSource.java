// Part of the CameraX stand-in (a device): the camera's picture, read from the image file (PNG or
// JPEG) named by the system property camera.stub.image and decoded by BitmapFactory from the
// file's bytes, and the frames made from it. A frame is a YUV_420_888 android.media.Image: the Y
// plane holds the picture's luminance (rowStride = width, pixelStride 1, transparent pixels taken
// as lying on white), the U and V planes are neutral grey.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

final class FrameSource {
    static final String PROPERTY = "camera.stub.image";

    private final int width;
    private final int height;
    private final byte[] luma;
    private final byte[] chroma;

    private FrameSource(int width, int height, byte[] luma) {
        this.width = width;
        this.height = height;
        this.luma = luma;
        this.chroma = new byte[((width + 1) / 2) * ((height + 1) / 2)];
        Arrays.fill(chroma, (byte) 128);
    }

    /** The picture named by the property, or null when there is none to read. */
    static FrameSource load() {
        String path = System.getProperty(PROPERTY);
        if (path == null || path.isEmpty() || !new File(path).canRead()) return null;
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(Path.of(path));
        } catch (IOException e) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] y = new byte[w * h];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            int a = c >>> 24;
            int lum = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
            y[i] = (byte) ((lum * a + 255 * (255 - a)) / 255);
        }
        return new FrameSource(w, h, y);
    }

    /** A new frame; onClose runs once, when the frame is closed. */
    ImageProxy frame(Runnable onClose) {
        return new Frame(new FrameImage(), onClose);
    }

    private final class FrameImage extends Image {
        private final long timestamp = System.nanoTime();
        private final Plane[] planes = {
                new FramePlane(luma, width), new FramePlane(chroma, (width + 1) / 2), new FramePlane(chroma, (width + 1) / 2)};
        private volatile boolean closed;

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            if (closed) throw new IllegalStateException("Image is already closed");
            return planes.clone();
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    private static final class FramePlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        FramePlane(byte[] bytes, int rowStride) {
            this.buffer = ByteBuffer.wrap(bytes).asReadOnlyBuffer();
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    private static final class Frame implements ImageProxy {
        private final Image image;
        private final Runnable onClose;
        private final AtomicBoolean closed = new AtomicBoolean();

        Frame(Image image, Runnable onClose) {
            this.image = image;
            this.onClose = onClose;
        }

        @Override
        public Image getImage() {
            return image;
        }

        @Override
        public ImageInfo getImageInfo() {
            return () -> 0;
        }

        @Override
        public void close() {
            if (!closed.compareAndSet(false, true)) return;
            image.close();
            onClose.run();
        }
    }
}
