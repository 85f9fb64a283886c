package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.mlkit.vision.barcode.common.Barcode;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.ixbeza.lib.API.Select.GetComponents;
import ru.ixbeza.lib.Component.ListComponents;
import ru.ixbeza.module_scanqr.BarCode.BarCode;
import ru.ixbeza.module_scanqr.Generate.Generator;
import ru.ixbeza.module_scanqr.Scan.Scanner;

/**
 * The caller's example (README): module_scanqr's and lib's public calls made as a caller makes
 * them, printing what comes back. A code image is generated from a value and read back through
 * Scan.Scanner (its frames come from the camera stand-in, its reading from the ML Kit stand-in)
 * into a BarCode; two values are checked; a module's components are fetched from the server
 * stand-in and shown in a ListComponents inside the example's own RecyclerView.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallerExample {
    @Test
    public void run() throws Exception {
        new App();
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();

        BarCode made = new BarCode(BarCode.TypeBarCode.QR_CODE);
        made.setValue("https://example.com/menu");
        Bitmap[] image = {null};
        new Generator(bitmap -> image[0] = bitmap).new GenerateCode(activity, made).execute();
        App.settle();
        System.out.println("generated " + made.getType() + " of \"" + made.getValue() + "\": " + image[0].getWidth() + "x" + image[0].getHeight());

        File png = File.createTempFile("code", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            image[0].compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("camera.stub.image", png.getPath());
        Barcode[] found = {null};
        Scanner scanner = new Scanner(result -> { if (result != null) found[0] = result; });
        scanner.initBarCodeScanner();
        ImageAnalysis analysis = new ImageAnalysis.Builder().build();
        analysis.setAnalyzer(Runnable::run, frame -> scanner.detectBarCode(frame, null));
        ProcessCameraProvider.getInstance(activity).get().bindToLifecycle(activity, new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build(), analysis);
        App.waitFor("a code in the camera's frames", () -> found[0] != null);
        ProcessCameraProvider.getInstance(activity).get().unbindAll();
        BarCode read = new BarCode(BarCode.getTypeBarCodeByMLKITFormat(found[0]));
        read.setByMLKITBarCode(activity, found[0]);
        read.getQRCode().openURL(activity);
        android.content.Intent action = shadowOf(activity).getNextStartedActivity();
        System.out.println("read back " + read.getType() + " " + read.getTypeQRCode() + ": \"" + read.getValue() + "\", action: "
                + action.getAction() + " " + action.getDataString());

        BarCode ean = new BarCode(BarCode.TypeBarCode.EAN_13);
        for (String value : new String[] {"4006381333931", "4006381333932"}) {
            ean.setValue(value);
            System.out.println("EAN_13 " + value + " valid: " + ean.isCheckSum(activity));
        }

        LinearLayout container = new LinearLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setId(ru.ixbeza.lib.R.id.listComponents);
        container.addView(list);
        activity.setContentView(container);
        ListComponents components = new ListComponents(activity);
        components.init(null, container);
        new GetComponents(activity, components::update).start("module1");
        App.waitFor("the components", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.view.View row = App.row(list, i);
            System.out.println("component " + ((TextView) row.findViewById(ru.ixbeza.lib.R.id.textviewCode)).getText()
                    + " " + ((TextView) row.findViewById(ru.ixbeza.lib.R.id.textviewName)).getText());
        }
    }
}
