/*
 * Runs the real activity under Robolectric without asserting anything, and real threads do the
 * network. Whenever the row count changes it scrolls to the last row so the paginator asks for
 * more. At the end it prints each row, whether the empty text and the progress bar show, and the
 * title and message of any open dialog.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.abahapps.latestwomencoats.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

// Starts the app as a user would, against the server that server_url names, and prints the screen.
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        View progress = activity.findViewById(R.id.progress);
        View empty = activity.findViewById(R.id.empty);
        // Scrolls to the last row until no more rows come for two seconds.
        int rows = 0;
        // quiet counts milliseconds without a new row and resets on each change. The loop also
        // keeps going while the progress bar shows, so a request that never finishes keeps it
        // running.
        for (int quiet = 0; quiet < 2000 || progress.getVisibility() == View.VISIBLE; quiet += 50) {
            if (list.getCount() != rows) {
                rows = list.getCount();
                quiet = 0;
                list.setSelection(rows - 1);
            }
            Thread.sleep(50);
            // The sleep gives the request thread time to work; idleFor then runs what it posted to
            // the main looper, which Robolectric otherwise holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("row: " + list.getItemAtPosition(i));
        }
        System.out.println("empty text shows: " + (empty.getVisibility() == View.VISIBLE));
        System.out.println("progress bar shows: " + (progress.getVisibility() == View.VISIBLE));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }
}
