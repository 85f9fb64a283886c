// Stand-in for CameraX's ZoomState (a device): the current zoom ratio and the camera's range.
package androidx.camera.core;

public interface ZoomState {
    float getZoomRatio();

    float getMinZoomRatio();

    float getMaxZoomRatio();
}
