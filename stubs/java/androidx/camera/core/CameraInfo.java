// Stand-in for CameraX's CameraInfo (a device): the camera's zoom state as LiveData.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<ZoomState> getZoomState();
}
