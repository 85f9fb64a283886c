// Stand-in for CameraX's ImageAnalysis (a device): while bound to a started lifecycle and given an
// analyzer, it hands the analyzer frames of the picture named by the system property
// camera.stub.image (see FrameSource), on the analyzer's executor, one at a time: the next frame
// goes out when the previous one is closed, at most MAX_FRAMES per start. Without the property,
// or with an unreadable picture, no frames come. Target resolution and backpressure are accepted
// and not used: frames have the picture's size, and one at a time is what keep-only-latest gives.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private static final int MAX_FRAMES = 30;

    private Executor executor;
    private Analyzer analyzer;
    private FrameSource source;
    private boolean active;
    private int generation;
    private int delivered;

    private ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        synchronized (this) {
            this.executor = executor;
            this.analyzer = analyzer;
        }
        restart();
    }

    @Override
    public void attach() {
        synchronized (this) {
            active = true;
        }
        restart();
    }

    @Override
    public synchronized void detach() {
        active = false;
        generation++;
    }

    private void restart() {
        int current;
        synchronized (this) {
            if (!active || analyzer == null) return;
            current = ++generation;
            delivered = 0;
            source = FrameSource.load();
        }
        deliver(current);
    }

    private void deliver(int expected) {
        Executor target;
        Analyzer receiver;
        ImageProxy frame;
        synchronized (this) {
            if (!active || expected != generation || source == null || delivered >= MAX_FRAMES) return;
            delivered++;
            target = executor;
            receiver = analyzer;
            frame = source.frame(() -> deliver(expected));
        }
        try {
            target.execute(() -> receiver.analyze(frame));
        } catch (RejectedExecutionException e) {
            detach();
        }
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
