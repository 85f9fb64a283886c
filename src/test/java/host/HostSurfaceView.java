package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

/**
 * The host's part: a SurfaceView as a device gives it. Robolectric's own never creates the surface
 * and lends no canvas; this one tells its callbacks the surface exists once the view is attached
 * (with the view's size), lends a Canvas over a Bitmap of that size, and destroys the surface when
 * the view is detached.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowView {
    @RealObject private SurfaceView mView;
    private final Holder mHolder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return mHolder;
    }

    @Implementation
    protected void onAttachedToWindow() {
        new Handler(Looper.getMainLooper()).post(mHolder::create);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        mHolder.destroy();
    }

    /** What the game drew last. */
    public Bitmap getBitmap() {
        return mHolder.mBitmap;
    }

    private class Holder implements SurfaceHolder {
        private final List<Callback> mCallbacks = new CopyOnWriteArrayList<>();
        private volatile Bitmap mBitmap;

        void create() {
            if (mBitmap != null) return;
            int w = mView.getWidth() > 0 ? mView.getWidth() : 480, h = mView.getHeight() > 0 ? mView.getHeight() : 640;
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            for (Callback c : mCallbacks) {
                c.surfaceCreated(this);
                c.surfaceChanged(this, PixelFormat.RGBA_8888, w, h);
            }
        }

        void destroy() {
            if (mBitmap == null) return;
            for (Callback c : mCallbacks) c.surfaceDestroyed(this);
            mBitmap = null;
        }

        @Override public void addCallback(Callback callback) { mCallbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { mCallbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) {}
        @Override public void setFixedSize(int width, int height) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int format) {}
        @Override public void setKeepScreenOn(boolean screenOn) {}
        @Override public Canvas lockCanvas() { Bitmap b = mBitmap; return b == null ? null : new Canvas(b); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) {}
        @Override public Rect getSurfaceFrame() { Bitmap b = mBitmap; return b == null ? new Rect() : new Rect(0, 0, b.getWidth(), b.getHeight()); }
        @Override public Surface getSurface() { return null; }
    }
}
