/*
 * Launches WWFActivity through Host.launch, then draws the window's decor view into an ARGB bitmap
 * of the same size. It writes that bitmap as a PNG under target and prints its absolute path.
 */
package com.galnodex.weatherwearfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start, not a test: runs WWFActivity as a launch does and saves a picture of the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        WWFActivity activity = Host.launch().get();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which is set only once the launch has laid the
        // window out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File picture = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved to " + picture);
    }
}
