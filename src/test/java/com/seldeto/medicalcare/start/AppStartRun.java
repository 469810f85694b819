/*
 * Opens MainActivity under Robolectric on a 360x640 dp xhdpi screen and lets its main looper work
 * for two seconds. It then draws the window, and every dialog still showing, into one bitmap while
 * collecting their visible texts into one buffer. The texts go to standard output and the bitmap
 * to target/start.png, so both show the same moment.
 */
package com.seldeto.medicalcare.start;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldeto.medicalcare.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The one Robolectric run AppStart drives: the launcher opens MainActivity; its screen is printed and drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartRun {

    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling in 20 ms rounds rather than once lets work that other threads post to the main
        // looper during the wait run as it arrives.
        long end = System.currentTimeMillis() + 2000; // the replies of the start's requests come in
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        View decor = main.getWindow().getDecorView();
        // Sized from the laid-out decor view: at xhdpi (2x) a full 360x640 dp window gives
        // 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        StringBuilder text = new StringBuilder("--- " + main.getClass().getSimpleName() + " ---\n");
        collect(decor, text);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs) {
            if (!dialog.isShowing()) {
                continue;
            }
            View window = dialog.getWindow().getDecorView();
            // A half-black wash (alpha 128 of 255) over everything drawn so far puts each dialog
            // on a dimmed screen, and a second dialog dims the first as well.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.save();
            // Centres the dialog: a 600 px wide window on a 720 px bitmap starts at x = 60, and
            // restore drops the shift before the next dialog.
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
            text.append("--- dialog ---\n");
            collect(window, text);
        }
        System.out.print(text);
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- screen written to " + png.getAbsolutePath());
    }

    /**
     * Appends the text of each visible, non-empty TextView depth-first in child order; an
     * invisible or gone view is skipped together with its whole subtree.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
