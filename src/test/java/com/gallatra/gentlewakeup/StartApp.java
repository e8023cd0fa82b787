/*
 * Launches FullscreenActivity with the launcher's main intent, draws its window into a PNG file
 * and prints the text of every visible TextView on it. The activity is taken through setup and
 * visible so that its decor view is laid out before drawing, and printTexts then walks that same
 * view tree depth first.
 */
package com.gallatra.gentlewakeup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, saves the screen as target/screen.png and prints its texts.
 * Run by name: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() creates, starts and resumes the activity, and visible() attaches its window.
        // Without them the decor view would keep zero width and height, and createBitmap rejects a
        // zero size.
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. Try-with-resources closes the stream even
        // if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen (target/screen.png) ===");
        printTexts(root);
    }

    static void printTexts(View view) {
        // A hidden or gone view ends the walk for its whole subtree, so a text inside an invisible
        // parent is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped so that blank views add no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
