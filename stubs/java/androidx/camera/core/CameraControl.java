// Stand-in for CameraX's CameraControl (a device): sets the zoom ratio; a ratio outside the camera's
// range fails the returned future with IllegalArgumentException and leaves the zoom as it was.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    ListenableFuture<Void> setZoomRatio(float ratio);
}
