// Stand-in for CameraX's ProcessCameraProvider (a device): one provider per process, with one back
// camera. bindToLifecycle attaches the use cases while the owner's lifecycle is started (so an
// ImageAnalysis with an analyzer starts getting frames), detaches them when it stops and unbinds
// them when it is destroyed; unbindAll detaches every bound use case. Each bind returns a camera
// whose zoom starts at 1x in a range of 1x to 8x.
package androidx.camera.lifecycle;

import android.content.Context;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<Binding> bindings = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // The future is already complete here, while CameraX may complete it only after its camera
        // initialisation finishes.
        return Futures.immediateFuture(INSTANCE);
    }

    /**
     * The selector is ignored in this stub. CameraX instead throws IllegalArgumentException when
     * no camera matches it.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Binding binding = new Binding(owner, List.of(useCases));
        synchronized (bindings) {
            bindings.add(binding);
        }
        owner.getLifecycle().addObserver(binding);
        return new BackCamera();
    }

    public void unbindAll() {
        List<Binding> all;
        synchronized (bindings) {
            all = new ArrayList<>(bindings);
        }
        all.forEach(Binding::release);
    }

    private final class Binding implements LifecycleEventObserver {
        private final LifecycleOwner owner;
        private final List<UseCase> useCases;

        Binding(LifecycleOwner owner, List<UseCase> useCases) {
            this.owner = owner;
            this.useCases = useCases;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            switch (event) {
                case ON_START -> useCases.forEach(UseCase::attach);
                case ON_STOP -> useCases.forEach(UseCase::detach);
                case ON_DESTROY -> release();
                default -> { }
            }
        }

        void release() {
            synchronized (bindings) {
                bindings.remove(this);
            }
            owner.getLifecycle().removeObserver(this);
            useCases.forEach(UseCase::detach);
        }
    }

    private static final class BackCamera implements Camera, CameraInfo, CameraControl {
        private static final float MIN_ZOOM = 1f;
        /**
         * The zoom range is fixed at 1x to 8x for every bind, whereas CameraX reports the range of
         * the actual device camera.
         */
        private static final float MAX_ZOOM = 8f;

        private final MutableLiveData<ZoomState> zoom = new MutableLiveData<>();

        BackCamera() {
            publish(MIN_ZOOM);
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return zoom;
        }

        @Override
        public ListenableFuture<Void> setZoomRatio(float ratio) {
            if (!(ratio >= MIN_ZOOM && ratio <= MAX_ZOOM)) {
                return Futures.immediateFailedFuture(
                        new IllegalArgumentException("Requested zoom ratio " + ratio + " is not within valid range"));
            }
            publish(ratio);
            return Futures.immediateFuture(null);
        }

        private void publish(float ratio) {
            Zoom state = new Zoom(ratio);
            if (Looper.myLooper() == Looper.getMainLooper()) zoom.setValue(state);
            else zoom.postValue(state);
        }

        private record Zoom(float ratio) implements ZoomState {
            @Override
            public float getZoomRatio() {
                return ratio;
            }

            @Override
            public float getMinZoomRatio() {
                return MIN_ZOOM;
            }

            @Override
            public float getMaxZoomRatio() {
                return MAX_ZOOM;
            }
        }
    }
}
