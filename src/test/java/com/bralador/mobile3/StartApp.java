/*
 * Launches one activity under Robolectric with native graphics so its screen can be inspected by
 * hand. The intent is the package's launcher intent, or the class named in -Dscreen. Extras from
 * -Dextras are typed by a suffix on each key. After setup the decor view is measured, laid out and
 * idled, its visible texts are printed depth-first, and the window is rendered into
 * target/screen.png. Both servers are started in @BeforeClass, before the activity is built.
 */
package com.bralador.mobile3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import com.bralador.standin.server.BackEndServer;

import lorbelio.io.screenshare.standin.ScreenShareServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the app under Robolectric from its launcher intent, or the
 * screen named by -Dscreen=<activity class> with -Dextras=key=value,key:int=1,key:bool=true,
 * and prints the texts the screen shows; the window is drawn to target/screen.png. The stand-in
 * back-end and screen-share servers run on 127.0.0.1 meanwhile.
 * Not a test: surefire runs it only when asked by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @BeforeClass
    public static void startServers() throws Exception {
        BackEndServer.startShared();
        ScreenShareServer.startShared();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty value, which is the default, selects the launcher intent.
        String screen = System.getProperty("screen", "");
        Intent intent = screen.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(context, Class.forName(screen));
        // Each comma-separated piece is key=value, split at the first '='. For example
        // "count:int=3" puts the int 3 under "count": ":int" is 4 characters and ":long" and
        // ":bool" are 5. Pieces without '=', such as the single empty piece left when -Dextras is
        // unset, are skipped, and values cannot contain commas.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (!extra.contains("=")) continue;
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            else if (key.endsWith(":long")) intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            else if (key.endsWith(":bool")) intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        // The class comes from the intent's component, so both branches rely on the intent naming
        // an explicit activity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Runs work the activity posted to the main looper during setup before the views are
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Falls back to 480 by 800 when the window has no size yet, so the bitmap below is never 0
        // by 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // Idles again for work posted during measure and layout, so the printed texts and the
        // drawing reflect it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=== " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // Creates target/ if it does not exist, so the file can be opened.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== window drawn to " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE skips its whole
     * subtree, and every TextView subclass with non-empty text is printed under its simple class
     * name.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
