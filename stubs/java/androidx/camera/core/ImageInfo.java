// Stand-in for CameraX's ImageInfo (a device): how far a frame must be turned to stand upright.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
