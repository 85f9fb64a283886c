package host;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app from the manifest's launcher intent, follows each
 * activity it starts until one waits for the user, prints each screen reached with its visible
 * texts, and saves a PNG of the last one as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        App app = new App();
        app.onScreen = (a, text) -> System.out.println("== " + a.getClass().getName() + " ==\n" + text);
        Activity last = app.start();
        File png = new File(System.getProperty("stub.dir", "target/stub"), "../screen.png").getCanonicalFile();
        app.savePng(png);
        System.out.println("waits for the user on " + last.getClass().getName() + "; picture: " + png);
    }
}
