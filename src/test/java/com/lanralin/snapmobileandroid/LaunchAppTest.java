/*
 * Launches the app as the home screen would and records what the user ends up seeing. The test
 * builds an ACTION_MAIN/CATEGORY_LAUNCHER intent for the app's package and resolves it to an
 * activity. It starts that activity through start, then keeps starting whatever each screen
 * launches until nothing more is started. print walks the final window's visible view tree, and
 * the decor view is drawn into a PNG. TestEnvironment.start has to run before any activity is
 * built, so the key store provider and server are ready.
 */
package com.lanralin.snapmobileandroid;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches the LAUNCHER activity of the manifest as a user would, follows the screens it
 * opens, prints the visible view tree and writes target/screenshots/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchAppTest {
    @Test
    public void launcherOpensTheFirstScreen() throws Exception {
        TestEnvironment.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first matching activity. An empty result throws
        // IndexOutOfBoundsException instead of failing an assertion.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity activity = start(Class.forName(info.activityInfo.name), main);
        // Each started screen may start another, and the loop follows that chain. It stops at the
        // first intent without an explicit component, because only a component's class name can be
        // built here.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null; ) {
            activity = start(Class.forName(next.getComponent().getClassName()), next);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        print(root, "");
        // Width and height come from the laid-out decor view at the configured 411x891 dp size.
        // createBitmap throws if either of them is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/launcher.png");
        // The result of mkdirs is ignored, so a directory that already exists is fine.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertNotNull(activity);
    }

    private static Activity start(Class<?> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible. Idling the looper afterwards
        // runs posted work, such as fragment transactions and startActivity calls, before the
        // caller looks for the next started activity.
        Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // A view without an id prints nothing extra. Other views get "#" and their resource entry
        // name.
        String id = view.getId() == View.NO_ID ? "" : " #" + resourceName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    private static String resourceName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
