/*
 * Starts the app the way a launcher would under Robolectric and checks the home screen it lands
 * on. The test first confirms that the application object and its static instance are the same. It
 * then resolves the launcher activity from the manifest instead of naming it, runs it through its
 * lifecycle and drains the main looper so posted work has finished. Finally it checks the saved
 * list and five buttons, and renders the window into a PNG under target.
 */
package filter.makerpicapp.com.imagefilterapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.thienbinh.photoeffects.effectfire.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app as its host starts it: the manifest's application, then its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsHomeWithSavedListAndButtons() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FilterApplication);
        // getInstance must return the very object Robolectric created, so code that reaches the
        // application statically sees the same one.
        assertEquals(RuntimeEnvironment.getApplication(), FilterApplication.getInstance());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; if the manifest declared no launcher activity, get(0) would throw
        // and the test would fail here.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup drives create, start and resume, so the views are inflated and attached before the
        // checks.
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs anything posted to the main thread during setup before any view is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home instanceof SplashActivity);
        RecyclerView saved = home.findViewById(R.id.rcvMySaved);
        // A positive width shows the list was laid out, not merely inflated.
        assertTrue(saved.getAdapter() != null && saved.getWidth() > 0);
        // Each of the five controls must be visible up its parent chain and carry a click
        // listener.
        for (int id : new int[]{R.id.tvSeeAll, R.id.iv_add_effects, R.id.ic_effect_upgrade, R.id.iv_more_app, R.id.iv_rate_app}) {
            View button = home.findViewById(id);
            assertTrue(button.isShown() && button.hasOnClickListeners());
        }

        // The screen as a picture, for the README's start command.
        View root = home.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows that compress wrote image data.
        assertTrue(png.length() > 0);
    }
}
