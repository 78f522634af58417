/*
 * Tests the category screen against a local HttpServer on port 8080, which the tests take to be
 * where server_url points, with app-key as the key. Each test sets pages, status, statusCode and
 * release before opening the activity. The handler reads those fields on the server's own thread,
 * hence the volatile fields and the synchronized asked list. Replies arrive from a real background
 * thread, so waitFor sleeps and runs main-looper tasks until a condition holds. A server is
 * started before every test and stopped after it.
 */
package app.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.MainActivity;

import com.abahapps.latestwomencoats.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CategoryScreenTest {
    // The server on server_url's port: it answers each page from pages, once release opens.
    HttpServer server;
    /**
     * Raw queries in arrival order, such as "page=1&key=app-key".
     */
    final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    /**
     * pages[p - 1] holds the names for page p; any page past the end answers with empty data.
     */
    volatile String[][] pages = {};
    volatile String status = "1", statusCode = "1";
    /**
     * A count of 0 lets every reply through. A test that sets 1 holds all replies until it counts
     * down, so it can look at the loading state.
     */
    volatile CountDownLatch release = new CountDownLatch(0);
    ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(8080), 0);
        server.createContext("/categories", exchange -> {
            // The regex keeps only the page digits, so "page=2&key=app-key" gives 2.
            int page = Integer.parseInt(exchange.getRequestURI().getQuery().replaceAll(".*page=(\\d+).*", "$1"));
            asked.add(exchange.getRequestURI().getQuery());
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            StringBuilder data = new StringBuilder();
            for (int i = 0; page <= pages.length && i < pages[page - 1].length; i++) {
                // Ids are page * 100 + index, so page 1 gives "100" and "101".
                data.append(i == 0 ? "" : ",").append("{\"id\":\"").append(page * 100 + i)
                        .append("\",\"name\":\"").append(pages[page - 1][i]).append("\"}");
            }
            // The message is the same in every reply; only the unauthorized test reads it.
            byte[] body = ("{\"status\":\"" + status + "\",\"status_code\":\"" + statusCode
                    + "\",\"message\":\"Key not accepted\",\"data\":[" + data + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    CategoryScreen open() {
        // setup runs create, start and resume, so the fragment is in place and the first request
        // has been sent when open returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return (CategoryScreen) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 100 rounds of 20 ms, about two seconds, without failing; the assertions
        // that follow catch a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void scrollToEnd(CategoryScreen screen) {
        ListView list = screen.getView().findViewById(R.id.list);
        list.setSelection(list.getCount() - 1);
    }

    static List<String> rows(CategoryScreen screen) {
        ListView list = screen.getView().findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i).toString());
        }
        return rows;
    }

    @Test
    public void startAsksForFirstPageAndListsIt() throws Exception {
        pages = new String[][]{{"Coats", "Jackets"}};
        release = new CountDownLatch(1);
        CategoryScreen screen = open();
        // The bar shows while the reply is held.
        assertEquals(View.VISIBLE, screen.progressBar.getVisibility());
        release.countDown();
        // endReached comes only with the empty page 2, so two queries are made and page stays at
        // 2.
        waitFor(() -> screen.endReached);
        assertEquals(List.of("Coats", "Jackets"), rows(screen));
        assertEquals(2, screen.page);
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        assertEquals(View.GONE, screen.emptyText.getVisibility());
        assertEquals(List.of("page=1&key=app-key", "page=2&key=app-key"), asked);
    }

    @Test
    public void failedAndUnreachableRepliesShowEmptyState() throws Exception {
        status = "0";
        CategoryScreen failed = open();
        waitFor(() -> failed.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, failed.emptyText.getVisibility());

        // With the server gone the connection fails, and the request's failure path gives status
        // "0", so this screen ends the same way.
        server.stop(0);
        CategoryScreen unreachable = open();
        waitFor(() -> unreachable.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, unreachable.emptyText.getVisibility());
        assertEquals(List.of(), rows(unreachable));
    }

    @Test
    public void replyAfterActivityIsGoneTouchesNothing() throws Exception {
        pages = new String[][]{{"Coats"}};
        release = new CountDownLatch(1);
        CategoryScreen screen = open();
        // The activity is destroyed while the reply is held; the late reply must leave categories
        // empty and the bar as it was.
        controller.pause().stop().destroy();
        release.countDown();
        // Real time for the server and the request thread to finish, then idle runs the posted
        // reply.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), screen.categories);
        assertEquals(View.VISIBLE, screen.progressBar.getVisibility());
    }

    @Test
    public void scrollingAsksForEachPageOnceUntilAnEmptyPage() throws Exception {
        pages = new String[][]{{"a", "b", "c", "d", "e"}, {"f", "g", "h", "i", "j"}};
        release = new CountDownLatch(1);
        CategoryScreen screen = open();
        // A second call while page 1 is in flight must not send it again.
        screen.paginator.loadMore();
        release.countDown();
        waitFor(() -> {
            scrollToEnd(screen);
            return screen.endReached;
        });
        assertEquals(List.of("a", "b", "c", "d", "e", "f", "g", "h", "i", "j"), rows(screen));
        scrollToEnd(screen);
        // After one more scroll, polls the full two seconds to show that no fourth request
        // follows.
        waitFor(() -> false);
        assertEquals(List.of("page=1&key=app-key", "page=2&key=app-key", "page=3&key=app-key"), asked);
        assertEquals(View.GONE, screen.emptyText.getVisibility());
    }

    @Test
    public void categoriesAndTagAreCachedOncePerId() throws Exception {
        // release keeps its count of 0 here, so replies are not held.
        pages = new String[][]{{"Coats", "Jackets"}};
        CategoryScreen first = open();
        waitFor(() -> first.endReached);
        // A second screen loads the same page, and the cache must still hold one row per id.
        CategoryScreen second = open();
        waitFor(() -> second.endReached);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                first.getActivity().getDatabasePath("categories.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> cached = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT id, name FROM category WHERE list = 'catlist' ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                cached.add(cursor.getString(0) + " " + cursor.getString(1));
            }
        }
        assertEquals(List.of("100 Coats", "101 Jackets"), cached);
        // The stored tag is the second screen's, so each screen replaces the tag of the one
        // before.
        assertEquals(second.cacheTag, DatabaseUtils.stringForQuery(db, "SELECT tag FROM tag WHERE list = 'catlist'", null));
    }

    @Test
    public void unauthorizedReplyShowsServerMessageInDialog() throws Exception {
        // status stays "1"; the -1 status code alone must bring up the dialog with the server's
        // message.
        statusCode = "-1";
        CategoryScreen screen = open();
        waitFor(() -> screen.progressBar.getVisibility() == View.GONE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.error_unauth_access), shadowOf(dialog).getTitle());
        assertEquals("Key not accepted", shadowOf(dialog).getMessage());
        assertEquals(List.of(), rows(screen));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle lets the click's effects run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
