package team.anterra.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the operator stand-in (StandInServer) and then the app's launcher activity the way the TV
 * launcher would, waits until the sample playlists are loaded, prints its view tree and saves a
 * PNG of the screen.  Not a CI test (surefire's default includes skip this name):
 *   mvn -q test -Dtest=StartApp          (PNG in target/screenshots/launcher.png)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Both properties must be set before the launcher activity is built, since the app reads
        // them as it starts.
        System.setProperty("operator.base", StandInServer.base() + "source/");
        // SNTP then goes to the local server, which StandInServer starts on UDP 123.
        System.setProperty("ntp.host", "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        // This is the intent a TV launcher uses; it is null when no activity declares the leanback
        // launcher category.
        Intent launch = context.getPackageManager()
                .getLeanbackLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // the playlists load on a background task whose end is posted to the main looper
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        View root = activity.getWindow().getDecorView();
        dump(root, "");
        // The qualifiers give a 960x540 dp screen, which is 1920x1080 px at xhdpi; NATIVE graphics
        // mode is needed for draw to render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/launcher.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + main.getName() + " (" + root.getWidth() + "x" + root.getHeight()
                + "), screenshot: " + png.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        // getResourceEntryName throws for ids that are not resource entries, such as generated
        // view ids.
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
        // Hidden views are left out of the listing, but their children are still visited.
        if (v.getVisibility() == View.VISIBLE) {
            System.out.println(indent + v.getClass().getSimpleName() + id + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    /** Same thing without surefire: java -cp ... team.anterra.player.StartApp */
    public static void main(String[] args) {
        // The exit code is 0 only when the test passes.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }
}
