/*
 * Opens one activity as system properties ask, follows the activities it starts by itself, then
 * prints the visible texts of the screen it reaches and saves a 1080x1920 PNG of it to
 * target/start.png. Start runs it through JUnitCore, and the Robolectric runner provides the
 * Android environment.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The screen run of {@link Start}; not a test of its own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    /**
     * Start also uses this as its default class, so both agree on the screen to open when
     * start.activity is unset.
     */
    static final String LAUNCHER = "jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity";

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", LAUNCHER);
        Class<? extends Activity> first = Class.forName(name).asSubclass(Activity.class);
        Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        // The launcher category is added only when both the class and the action are the defaults;
        // for example, start.action=android.intent.action.VIEW with the default class gets no
        // category.
        if (name.equals(LAUNCHER) && intent.getAction().equals(Intent.ACTION_MAIN)) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        if (System.getProperty("start.data") != null) {
            intent.setData(Uri.parse(System.getProperty("start.data")));
        }
        // Setting the class makes the intent explicit, as buildActivity needs a component to
        // start.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), first);
        Activity activity = Robolectric.buildActivity(first, intent).setup().get();
        // follow the screens the app opens by itself
        for (int i = 0; i < 10; i++) {
            // The looper is idled before each check so a startActivity posted by the screen is
            // recorded. At most ten hops are followed, and an intent without a component ends the
            // walk, since there is no class to build from it.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view is measured and laid out at exactly the bitmap's size, so the drawn
        // layout and the PNG have the same dimensions.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * A view that is not VISIBLE stops its whole subtree from being printed, and TextViews with
     * empty text print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
