package com.fennolor.art.studio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fennolor.art.studio.security.KeyProvider;
import com.fennolor.art.studio.service.StatusService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import cas.winter.photo.editor.R;
import packserver.PackServer;

/** Plays the host's part for tests and the start: the pack server, started services, the launcher, the screen. */
public final class TestApp {
    private TestApp() {
    }

    /** Starts the pack server stand-in on this machine, at the address the app's setting names. */
    public static void startPackServer() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // A second start in the same run cannot bind the port again, so a BindException means the
        // server is already up.
        try {
            // Uses the key the app itself gets from KeyProvider and serves files from
            // target/packserver.
            PackServer.start(app.getString(R.string.pack_server_url), KeyProvider.getInstance().getKey(app),
                    new File("target/packserver"));
        } catch (BindException alreadyRunning) {
            // started by an earlier test of this run
        }
    }

    /** Runs the services the app asked Android to start, as Android would. */
    public static void runStartedServices() {
        Intent intent;
        // getNextStartedService takes each intent off the queue, so the loop ends once every
        // queued start has been handled.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Each queued intent must name its component. Only StatusService is run; any other
            // intent is taken off the queue and dropped.
            if (StatusService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(StatusService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Lets the main looper run until the condition holds (or the time is up); returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        // Wall-clock time is used because the awaited work may run on real threads that the looper
        // clock does not drive.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The looper is always idled at least once, even with millis 0. The condition is read
            // again on return, so a timeout still reports true if the last idle made it hold.
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) return condition.getAsBoolean();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the manifest's launcher activity with the launcher intent and waits for the catalogue. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The manifest must declare a MAIN/LAUNCHER activity in this package, or info is null.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs after setup, so services queued while the activity started are handled before the
        // wait on StatusService.status.
        runStartedServices();
        // The result is ignored, so a status still 0 after 10 s does not stop the launch.
        idleUntil(() -> StatusService.status != 0, 10000);
        // The condition never holds, so this simply idles for about 300 ms.
        idleUntil(() -> false, 300);
        return activity;
    }

    /** Draws the activity's window into a PNG under target/ and returns the file. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a second call with the same name
        // overwrites the file.
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
