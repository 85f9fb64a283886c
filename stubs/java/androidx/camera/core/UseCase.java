// Stand-in for CameraX's UseCase (a device): what ProcessCameraProvider binds. attach() and
// detach() are the stand-in's own hooks, called by the provider when the bound lifecycle starts
// and when it stops or is unbound.
package androidx.camera.core;

public abstract class UseCase {
    UseCase() {
    }

    public void attach() {
    }

    public void detach() {
    }
}
