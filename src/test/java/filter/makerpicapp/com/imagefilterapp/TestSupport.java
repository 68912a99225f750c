/*
 * Shared fakes and helpers for the Robolectric tests: storage grants, generated two-colour
 * pictures, ffmpeg and ffprobe runs, looper pumping, list taps, a fake Volley network and a fake
 * media store. The result helpers build the requested activity from the captured request intent,
 * read its shadow's result code and intent, hand them back to the caller with receiveResult, then
 * idle the main looper so the caller's handling runs. The fakes keep state that tests read: the
 * network records every URL asked for, and the media store keeps static row lists that install()
 * empties. Tests install these fakes before building the screens that use them.
 */
package filter.makerpicapp.com.imagefilterapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;

import filter.makerpicapp.com.imagefilterapp.picture_picker.view.ImageSelectorActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** What the tests stand in for: the device's media store, the network, and files they make. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void grantStorage() {
        // Grants both permissions on the app's shadow, so permission checks pass from then on; a
        // request already started still needs its result delivered by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A JPEG of width x height: a red left half and a blue right half. */
    public static File picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling blue and then painting the left half red gives each side a known colour;
        // picture(300, 100) is red for x below 150 and blue from 150 on.
        canvas.drawColor(Color.BLUE);
        android.graphics.Paint red = new android.graphics.Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, width / 2f, height, red);
        // Each picture gets a unique temp name in the cache dir, so repeated calls never overwrite
        // each other.
        File file = File.createTempFile("picture", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // At quality 95 the two halves stay close to pure red and blue, which is why tests
            // check channels against a threshold such as above 200 rather than exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Runs ffmpeg with these arguments and fails the test unless it succeeds. */
    public static void ffmpeg(String... args) throws Exception {
        // -nostdin stops ffmpeg reading the test's input, -v error cuts output down to errors, and
        // -y lets it overwrite an existing file, which frame() needs because it creates its temp
        // file first.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        // inheritIO sends ffmpeg's output to the test console; waitFor blocks until the process
        // ends, and only exit code 0 passes.
        assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0);
    }

    /** ffprobe's answer for one entry, e.g. ("stream=width,height", path) gives "320,108". */
    public static String probe(String entries, String path) throws Exception {
        // Stream entries look at the first video stream and any other entry at stream 0; csv=p=0
        // prints bare comma-separated values, so width and height come back as "640,360".
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", entries.startsWith("stream") ? "v:0" : "0",
                "-show_entries", entries, "-of", "csv=p=0", path).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // Only the first line of output is read; if ffprobe prints nothing, null is returned.
            return r.readLine();
        }
    }

    /** The video's frame at half a second, as a bitmap. */
    public static Bitmap frame(String video) throws Exception {
        File png = File.createTempFile("frame", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        // -ss before -i seeks in the input, and -frames:v 1 writes just one image into the png.
        ffmpeg("-ss", "0.5", "-i", video, "-frames:v", "1", png.getPath());
        return android.graphics.BitmapFactory.decodeFile(png.getPath());
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 60-second limit, so a condition that never holds fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Each pass runs queued main-thread work first, so results that background threads
            // post back are delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping gives background threads time to work between passes; the 20 ms is how
            // often the condition is polled.
            Thread.sleep(20);
        }
    }

    public static void tap(RecyclerView list, int position) {
        // Scrolling and idling first makes sure the row at this position is bound, because
        // findViewHolderForAdapterPosition returns null for a position with no bound view and the
        // click would then throw.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that `from` asked for with a result, and hands that result back. */
    public static Activity runForResult(Activity from, ShadowActivity.IntentForResult request, Class<? extends Activity> type) {
        // setup runs create through resume with the request intent, so the started activity sees
        // the extras the caller sent.
        Activity started = Robolectric.buildActivity(type, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(started);
        // The result goes back with the original request intent, so the shadow can match it to the
        // caller's request code.
        shadowOf(from).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** Opens the picture selector that `from` asked for, taps its first picture and hands it back. */
    public static void pickFirstPicture(Activity from, ShadowActivity.IntentForResult request) {
        Activity selector = Robolectric.buildActivity(ImageSelectorActivity.class, request.intent).setup().get();
        // The first child of the content view is taken to be the selector's list; clicking item 0
        // picks the first picture, which is the first media store row.
        shadowOf((ListView) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(0);
        shadowOf(from).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's Volley queue, with a network that serves the bytes the test put under each URL. */
    public static final class FakeNetwork implements Network {
        /**
         * served maps a URL to the body returned for it; asked lists every URL requested, in
         * order, misses included.
         */
        public final Map<String, byte[]> served = new HashMap<>();
        public final List<String> asked = new ArrayList<>();

        public static FakeNetwork install() {
            FakeNetwork network = new FakeNetwork();
            // With NoCache every request reaches performRequest, so asked counts real fetches and
            // not cache hits.
            RequestQueue queue = new RequestQueue(new NoCache(), network);
            queue.start();
            // Replaces the application's queue, so this must run before any screen sends requests.
            FilterApplication.getInstance().requestQueue = queue;
            return network;
        }

        @Override
        public synchronized NetworkResponse performRequest(Request<?> request) throws VolleyError {
            asked.add(request.getUrl());
            byte[] body = served.get(request.getUrl());
            // An unknown URL fails the request with a VolleyError instead of returning an empty
            // body.
            if (body == null) {
                throw new VolleyError("no such file: " + request.getUrl());
            }
            return new NetworkResponse(body);
        }
    }

    /** The device's media store: rows of pictures and songs, by column. */
    public static final class MediaStoreProvider extends ContentProvider {
        /**
         * The rows are static because Robolectric creates the provider instance itself, so tests
         * reach the rows through the class.
         */
        public static final List<Map<String, Object>> images = new ArrayList<>();
        public static final List<Map<String, Object>> audio = new ArrayList<>();

        public static void install() {
            images.clear();
            audio.clear();
            // Registering under MediaStore.AUTHORITY sends the app's media store queries to this
            // provider.
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }

        public static Uri addImage(String path) {
            Map<String, Object> row = new HashMap<>();
            row.put(MediaStore.Images.Media.DATA, path);
            images.add(row);
            // The URI ends in the row's 1-based number: the first image added gives ".../1", and
            // query turns that number back into the row.
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(images.size()));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any path containing "/audio/" reads the song rows; every other path reads the
            // pictures.
            List<Map<String, Object>> rows = uri.getPath().contains("/audio/") ? audio : images;
            if (uri.getLastPathSegment().matches("\\d+")) {
                // A numeric last segment selects one row; "3" gives subList(2, 3). Collection URIs
                // without a number return every row.
                rows = rows.subList(Integer.parseInt(uri.getLastPathSegment()) - 1, Integer.parseInt(uri.getLastPathSegment()));
            }
            // Columns follow the projection, and a column a row lacks comes back as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Writes, deletes and updates change nothing; only query has an effect.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
