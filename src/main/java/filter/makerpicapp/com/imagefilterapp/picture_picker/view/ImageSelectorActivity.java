/*
 * Lists every picture path in the external MediaStore by file name in a plain ListView and returns
 * the one tapped. onCreate loads all paths synchronously into picturePaths and builds a parallel
 * list of names, so row i always maps to picturePaths index i. The click listener uses that
 * position to finish with RESULT_OK. The start overloads launch it for a result, under
 * REQUEST_IMAGE (66) unless a code is given.
 */
package filter.makerpicapp.com.imagefilterapp.picture_picker.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's pictures; a tap returns RESULT_OK with its path as the one entry of
 * "outputList". Only single pick: no caller asks for more.
 */
public class ImageSelectorActivity extends Activity {
    public static final int REQUEST_IMAGE = 66;
    public static final String REQUEST_OUTPUT = "outputList";

    /**
     * Kept in the same order as the names shown, because a row's position indexes this list
     * directly.
     */
    public final ArrayList<String> picturePaths = new ArrayList<>();

    public static void start(Activity activity, int maxSelectNum, int mode, boolean showCamera, boolean enablePreview, boolean enableCrop) {
        start(activity, maxSelectNum, mode, showCamera, enablePreview, enableCrop, REQUEST_IMAGE);
    }

    public static void start(Activity activity, int maxSelectNum, int mode, boolean showCamera, boolean enablePreview, boolean enableCrop, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor. A null cursor skips the loop and leaves the list
        // empty.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                // Empty DATA values are dropped before the names are built, which keeps the names
                // aligned with picturePaths.
                if (!TextUtils.isEmpty(path)) {
                    picturePaths.add(path);
                }
            }
        }
        ArrayList<String> names = new ArrayList<>();
        for (String path : picturePaths) {
            // Only the last path segment is shown, e.g. /sdcard/DCIM/a.jpg appears as a.jpg, so
            // same-named files in different folders look alike.
            names.add(new File(path).getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> picked = new ArrayList<>();
            picked.add(picturePaths.get(position));
            // The one path goes back in a fresh one-element ArrayList, put as a Serializable
            // extra.
            setResult(RESULT_OK, new Intent().putExtra(REQUEST_OUTPUT, picked));
            finish();
        });
        setContentView(list);
    }
}
