package net.renlerix.ddb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import net.renlerix.ddb.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the host's part. Starts the backend stand-in, launches SplashActivity from the
 * launcher intent, follows it to MainActivity, prints what is on screen and saves target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
public class StartApp extends AppTestBase {

    /**
     * 1080 x 2160 px is the configured 360 x 720 dp at xxhdpi (3x). The PNG is written to target/
     * under the working directory, which must already exist, or the stream throws.
     */
    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        View root = main.getWindow().getDecorView();
        System.out.println("On screen: " + texts(root));
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2160);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2160, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
