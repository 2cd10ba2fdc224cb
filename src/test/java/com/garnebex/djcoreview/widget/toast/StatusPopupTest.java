/*
 * Shows a status popup at the bottom of an activity's decor view, dismisses it, draws one frame so
 * its fade-out is under way, and shows it again before the fade ends; the popup must still be
 * showing once the main looper has run on for a while.
 */
package com.garnebex.djcoreview.widget.toast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garnebex.djcore.data.AppDebug;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The status popup shown again while it fades out. */
@RunWith(RobolectricTestRunner.class)
public class StatusPopupTest {

    @Test
    public void showingAgainDuringTheFadeOutKeepsThePopup() {
        AppDebug.setContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = activity.getWindow().getDecorView();
        StatusPopup popup = new StatusPopup(activity);
        popup.showAtBottom(anchor);
        // Advances the main looper clock by 600 ms so that tasks posted while showing run before
        // the dismiss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        popup.dismiss();
        // one frame of the fade-out drawn
        View root = popup.getContentView().getRootView();
        // Bitmap.createBitmap refuses a width or height of zero, so each size is kept at least 1
        // when the root has not been laid out.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        popup.showAtBottom(anchor);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(popup.isShowing());
    }
}
