/*
 * A runnable entry point rather than a check. It starts the test server and builds one activity by
 * name with string extras from system properties. It lets the main looper run for start.seconds,
 * then prints the visible texts of the window, any showing dialog and the latest toast, and saves
 * PNGs of the window and dialog. Native graphics mode and a fixed 360x640dp xhdpi screen give the
 * screenshots real pixels at a set size.
 */
package com.briradex.pla4.cricket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the stand-in server on 127.0.0.1, starts one
 * activity the way the program does (-Dstart.activity, default SplashscreenActivity; -Dstart.extras="k=v;k2=v2"),
 * lets its requests answer, prints the texts the screen and any dialog show and saves PNGs in target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        String name = System.getProperty("start.activity", "SplashscreenActivity");
        // Names starting with "com." are taken as full class names; any other name is looked up in
        // the com.briradex.pla4.cricket package. An unknown name throws ClassNotFoundException.
        Class<?> type = Class.forName(name.startsWith("com.") ? name : "com.briradex.pla4.cricket." + name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // "a=1;b=2" gives extras a="1" and b="2". Each pair splits at its first '=', so "k=v=w"
        // gives k="v=w". Pieces without '=', including the empty default, are skipped.
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
        // waitUntil idles the looper each pass until the deadline. It gives up after 15 seconds
        // itself, so larger values end in its timeout error.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 5) * 1000;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
        // Files are named after the simple class name, for example SplashscreenActivity.png and
        // SplashscreenActivity_dialog.png.
        String shot = type.getSimpleName();
        System.out.println("== " + shot + " shows: " + TestSupport.texts(activity.getWindow().getDecorView()));
        save(activity.getWindow().getDecorView(), shot);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog shows: " + TestSupport.dialogTexts());
            save(dialog.getWindow().getDecorView(), shot + "_dialog");
        }
        if (TestSupport.toast() != null) {
            System.out.println("== toast: " + TestSupport.toast());
        }
    }

    public static void save(View view, String name) throws Exception {
        // createBitmap rejects a zero size, so a view never laid out (0x0) is saved as a 1x1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // screenshot.dir overrides the folder. mkdirs creates missing parents, and an existing
        // file of the same name is overwritten.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== saved " + out.getAbsolutePath());
    }
}
