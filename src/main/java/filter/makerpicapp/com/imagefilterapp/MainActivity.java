/*
 * Lets the user load a picture, shows it scaled to fit a container, and layers a chosen GIF filter
 * over it and a GIF icon in its top right corner, then renders that stack to an MP4 with ffmpeg.
 * Filter and icon lists are parsed from inline JSON by FilterItem.parseList, together with a JSON
 * map from item link to local file. onPause saves that map to preferences and onCreate reads it
 * back. Selecting an item shows a bundled asset or a file under Pictures, or calls
 * downloadAndApply, which reuses a cached file or fetches the bytes with Volley and writes them to
 * storage. loadImage must know the container size before scaleAndShowBitmap sizes the views
 * through applySize and writes the scaled copy to outputPath. Save and Crop both need that copy,
 * and Save runs the command from buildSaveCommand off the main thread.
 */
package filter.makerpicapp.com.imagefilterapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.thienbinh.photoeffects.effectfire.R;

import filter.makerpicapp.com.imagefilterapp.picture_picker.view.ImageSelectorActivity;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import unnamed.BitmapDecoder;
import unnamed.ByteArrayRequest;
import unnamed.FFmpegRunner;
import unnamed.FileUtils;
import unnamed.FilterAdapter;
import unnamed.FilterItem;
import unnamed.ImageRotator;
import unnamed.PrefsStore;
import unnamed.ScaleMode;
import unnamed.StorageUtils;
import unnamed.UriPathResolver;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = MainActivity.class.getName();
    /** Length of the video that Save renders. */
    public static final int VIDEO_SECONDS = 5;

    /**
     * Holds the app-wide selection counter that both item listeners increment to decide when to
     * show an interstitial.
     */
    public FilterApplication application;
    public int pendingFilterIndex;
    public RecyclerView recyclerView;

    public Button getImageButton, adsButton, filterButton, iconButton, cropButton;

    public RelativeLayout adView;
    public LayoutInflater inflater;
    /**
     * The recycler view shows one of these at a time, chosen by listMode; each adapter is backed
     * by the matching list and refilled by FilterMenuItemListener.
     */
    public FilterAdapter filterAdapter, iconAdapter;
    public View iconPopupView, filterPopupView;
    /**
     * Current overlay sources, as an asset path, a file path or, for icons, briefly the download
     * link. An empty string means that overlay is hidden, and Save and Hide rely on this.
     */
    public String iconPath, filterPath;
    /**
     * Replaced whenever a menu item picks another set; selectedIndex indexes into whichever list
     * filterMode names.
     */
    public List<FilterItem> filterList = new ArrayList<>();
    public List<FilterItem> iconList = new ArrayList<>();
    public ImageView filterImage, iconImage;
    public TextView saveText, hideText;
    public ImageView likeImage;
    /**
     * Names of the copies Save makes in storage, prefixed "filter_" or "icon_" so that a filter
     * and an icon with the same file name do not collide.
     */
    public String filterFileName, iconFileName;

    /**
     * Path of the scaled copy written by scaleAndShowBitmap. It is deleted before a new picture
     * loads and in onDestroy, and Save and Crop return early while it is empty.
     */
    public String outputPath;
    /**
     * Size of the viewer in pixels, rounded up to even numbers, and also the size of the saved
     * video.
     */
    public int viewWidth, viewHeight;
    /**
     * Set on each Save to a new file name built from the current time in milliseconds.
     */
    public String videoPath;
    /**
     * Ticked in onCreate; buildSaveCommand reads it to choose whether the GIFs loop for the whole
     * video or play once.
     */
    public CheckBox loopCheckBox;

    public ImageView unlikeImage;
    /**
     * 1 - the list shows filters, 2 - the list shows icons.
     */
    public int listMode = 1;

    /**
     * Built by downloadAndApply as "Filter_" or "Icon_" plus the item name; it names both the
     * cached file and the Volley request tag.
     */
    public String downloadKey = "";
    /**
     * Source file for cropping. A crop result loads with a null path, so this keeps pointing at
     * the picture the user first chose.
     */
    public String imagePath;

    public RelativeLayout indexLayout;
    /**
     * Same object as this, kept so that anonymous classes and lambdas can pass the activity as a
     * Context.
     */
    public MainActivity self;
    public ImageView viewerImage;

    /**
     * Keep-ratio flag of the selected filter.
     */
    public boolean preserveRatio = false;
    /**
     * Most recent request built by downloadAndApply; each new download replaces it.
     */
    public ByteArrayRequest downloadRequest;
    /**
     * Whether the filter view is sized to a square of the smaller side.
     */
    public boolean fitToBounds = false;
    /**
     * Previous value of fitToBounds, restored when a download fails.
     */
    public boolean altFlag = false;
    /**
     * The variable holding filter mode flag.
     * true - image filter mode.
     * false - icon mode.
     */
    public boolean filterMode = true;
    /**
     * The variable holding currently selected index.
     */
    public int selectedIndex = -1;

    /**
     * Size of indexLayout; both stay 0 until loadImage first measures the layout after it has been
     * laid out.
     */
    public int containerWidth = 0;
    public int containerHeight = 0;
    /**
     * Side of the square icon view, set by applySize and reused by buildSaveCommand so that the
     * icon in the video matches its size on screen.
     */
    public int iconSize;
    /**
     * Maps an item link to the local path of its downloaded file; saveJsonEntry adds entries and
     * onPause persists them under "data_downloaded".
     */
    public JSONObject downloadedData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        application = (FilterApplication) getApplication();
        self = this;
        adView = (RelativeLayout) findViewById(R.id.adMobView);
        addBannerAd(adView);
        loadInterstitialAd();


        // Restore the link-to-file map saved by onPause; when nothing has been stored yet, an
        // empty object starts it.
        String data = PrefsStore.getString(self, "data_downloaded");
        if (!TextUtils.isEmpty(data)) {
            try {
                downloadedData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            downloadedData = new JSONObject();
        }

        inflater = LayoutInflater.from(self);
        iconPopupView = inflater.inflate(R.layout.popup_icon, null);
        filterPopupView = inflater.inflate(R.layout.popup_filter, null);

        indexLayout = (RelativeLayout) findViewById(R.id.rlIndex);

        loopCheckBox = (CheckBox) findViewById(R.id.cbLoop);
        // Loop starts ticked, so by default Save loops the GIFs for the whole video.
        loopCheckBox.setChecked(true);
        saveText = (TextView) findViewById(R.id.tvSave);
        likeImage = (ImageView) findViewById(R.id.ivLike);
        unlikeImage = (ImageView) findViewById(R.id.ivUnLike);
        saveText.setOnClickListener(this);
        likeImage.setOnClickListener(this);
        unlikeImage.setOnClickListener(this);

        hideText = (TextView) findViewById(R.id.tvHide);
        hideText.setOnClickListener(this);

        viewerImage = (ImageView) findViewById(R.id.ivViewer);
        getImageButton = (Button) findViewById(R.id.btGetImage);
        filterButton = (Button) findViewById(R.id.btFilter);
        iconButton = (Button) findViewById(R.id.btIcon);
        filterImage = (ImageView) findViewById(R.id.ivFilter);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        iconImage = (ImageView) findViewById(R.id.ivIcon);

        filterButton.setOnClickListener(this);
        iconButton.setOnClickListener(this);

        adsButton = (Button) findViewById((R.id.btAds));
        adsButton.setOnClickListener(this);

        // Default lists as inline JSON. Each entry has a name, a link relative to the assets, a
        // thumb path and a keepRatio flag. FilterMenuItemListener repeats the same strings for its
        // default menu items.
        String listFilterDefaultJSon = "[{\"name\":\"default-20.gif\",\"link\":\"default-fire/default-20.gif\",\"thumb\":\"default-fire/thumb/default-20.gif\",\"keepRatio\":false},{\"name\":\"default-19.gif\",\"link\":\"default-fire/default-19.gif\",\"thumb\":\"default-fire/thumb/default-19.gif\",\"keepRatio\":false},{\"name\":\"default-18.gif\",\"link\":\"default-fire/default-18.gif\",\"thumb\":\"default-fire/thumb/default-18.gif\",\"keepRatio\":false},{\"name\":\"default-1.gif\",\"link\":\"default-fire/default-1.gif\",\"thumb\":\"default-fire/thumb/default-1.gif\",\"keepRatio\":false},{\"name\":\"default-10.gif\",\"link\":\"default-fire/default-10.gif\",\"thumb\":\"default-fire/thumb/default-10.gif\",\"keepRatio\":false},{\"name\":\"default-11.gif\",\"link\":\"default-fire/default-11.gif\",\"thumb\":\"default-fire/thumb/default-11.gif\",\"keepRatio\":false},{\"name\":\"default-12.gif\",\"link\":\"default-fire/default-12.gif\",\"thumb\":\"default-fire/thumb/default-12.gif\",\"keepRatio\":false},{\"name\":\"default-13.gif\",\"link\":\"default-fire/default-13.gif\",\"thumb\":\"default-fire/thumb/default-13.gif\",\"keepRatio\":false},{\"name\":\"default-14.gif\",\"link\":\"default-fire/default-14.gif\",\"thumb\":\"default-fire/thumb/default-14.gif\",\"keepRatio\":false},{\"name\":\"default-15.gif\",\"link\":\"default-fire/default-15.gif\",\"thumb\":\"default-fire/thumb/default-15.gif\",\"keepRatio\":false},{\"name\":\"default-16.gif\",\"link\":\"default-fire/default-16.gif\",\"thumb\":\"default-fire/thumb/default-16.gif\",\"keepRatio\":false},{\"name\":\"default-17.gif\",\"link\":\"default-fire/default-17.gif\",\"thumb\":\"default-fire/thumb/default-17.gif\",\"keepRatio\":false},{\"name\":\"default-2.gif\",\"link\":\"default-fire/default-2.gif\",\"thumb\":\"default-fire/thumb/default-2.gif\",\"keepRatio\":false},{\"name\":\"default-3.gif\",\"link\":\"default-fire/default-3.gif\",\"thumb\":\"default-fire/thumb/default-3.gif\",\"keepRatio\":false},{\"name\":\"default-4.gif\",\"link\":\"default-fire/default-4.gif\",\"thumb\":\"default-fire/thumb/default-4.gif\",\"keepRatio\":false},{\"name\":\"default-5.gif\",\"link\":\"default-fire/default-5.gif\",\"thumb\":\"default-fire/thumb/default-5.gif\",\"keepRatio\":false},{\"name\":\"default-6.gif\",\"link\":\"default-fire/default-6.gif\",\"thumb\":\"default-fire/thumb/default-6.gif\",\"keepRatio\":false},{\"name\":\"default-7.gif\",\"link\":\"default-fire/default-7.gif\",\"thumb\":\"default-fire/thumb/default-7.gif\",\"keepRatio\":false},{\"name\":\"default-8.gif\",\"link\":\"default-fire/default-8.gif\",\"thumb\":\"default-fire/thumb/default-8.gif\",\"keepRatio\":false},{\"name\":\"default-9.gif\",\"link\":\"default-fire/default-9.gif\",\"thumb\":\"default-fire/thumb/default-9.gif\",\"keepRatio\":false}]";
        String listIconDarkJSon = "[{\"name\":\"default-icon-0.gif\",\"link\":\"icon-fire/default-icon/default-icon-0.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-0.gif\",\"keepRatio\":false},{\"name\":\"default-icon-1.gif\",\"link\":\"icon-fire/default-icon/default-icon-1.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-1.gif\",\"keepRatio\":false},{\"name\":\"default-icon-10.gif\",\"link\":\"icon-fire/default-icon/default-icon-10.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-10.gif\",\"keepRatio\":false},{\"name\":\"default-icon-11.gif\",\"link\":\"icon-fire/default-icon/default-icon-11.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-11.gif\",\"keepRatio\":false},{\"name\":\"default-icon-12.gif\",\"link\":\"icon-fire/default-icon/default-icon-12.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-12.gif\",\"keepRatio\":false},{\"name\":\"default-icon-13.gif\",\"link\":\"icon-fire/default-icon/default-icon-13.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-13.gif\",\"keepRatio\":false},{\"name\":\"default-icon-14.gif\",\"link\":\"icon-fire/default-icon/default-icon-14.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-14.gif\",\"keepRatio\":false},{\"name\":\"default-icon-15.gif\",\"link\":\"icon-fire/default-icon/default-icon-15.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-15.gif\",\"keepRatio\":false},{\"name\":\"default-icon-16.gif\",\"link\":\"icon-fire/default-icon/default-icon-16.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-16.gif\",\"keepRatio\":false},{\"name\":\"default-icon-17.gif\",\"link\":\"icon-fire/default-icon/default-icon-17.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-17.gif\",\"keepRatio\":false},{\"name\":\"default-icon-18.gif\",\"link\":\"icon-fire/default-icon/default-icon-18.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-18.gif\",\"keepRatio\":false},{\"name\":\"default-icon-19.gif\",\"link\":\"icon-fire/default-icon/default-icon-19.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-19.gif\",\"keepRatio\":false},{\"name\":\"default-icon-2.gif\",\"link\":\"icon-fire/default-icon/default-icon-2.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-2.gif\",\"keepRatio\":false},{\"name\":\"default-icon-20.gif\",\"link\":\"icon-fire/default-icon/default-icon-20.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-20.gif\",\"keepRatio\":false},{\"name\":\"default-icon-3.gif\",\"link\":\"icon-fire/default-icon/default-icon-3.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-3.gif\",\"keepRatio\":false},{\"name\":\"default-icon-4.gif\",\"link\":\"icon-fire/default-icon/default-icon-4.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-4.gif\",\"keepRatio\":false},{\"name\":\"default-icon-5.gif\",\"link\":\"icon-fire/default-icon/default-icon-5.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-5.gif\",\"keepRatio\":false},{\"name\":\"default-icon-6.gif\",\"link\":\"icon-fire/default-icon/default-icon-6.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-6.gif\",\"keepRatio\":false},{\"name\":\"default-icon-7.gif\",\"link\":\"icon-fire/default-icon/default-icon-7.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-7.gif\",\"keepRatio\":false},{\"name\":\"default-icon-8.gif\",\"link\":\"icon-fire/default-icon/default-icon-8.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-8.gif\",\"keepRatio\":false},{\"name\":\"default-icon-9.gif\",\"link\":\"icon-fire/default-icon/default-icon-9.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-9.gif\",\"keepRatio\":false}]";
        try {
            // Each list is parsed with its own prefix and with the saved link-to-file map, so
            // items downloaded in earlier sessions can be matched to their files.
            filterList = FilterItem.parseList("filter/", listFilterDefaultJSon,downloadedData);

            iconList = FilterItem.parseList("icon/", listIconDarkJSon,downloadedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The filter adapter is shown first because listMode starts at 1.
        filterAdapter = new FilterAdapter(this, filterList);
        iconAdapter = new FilterAdapter(this, iconList);

        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(MainActivity.this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(filterAdapter);

        cropButton = (Button) findViewById(R.id.btCrop);
        cropButton.setOnClickListener(this);


        // A caller can hand over a picture path under "needAddEffectFire". It is loaded as both
        // the file to scale and the crop source.
        Intent intent = getIntent();
        if (intent != null) {
            String path = getIntent().getStringExtra("needAddEffectFire");
            if (!TextUtils.isEmpty(path)) {
                if (!TextUtils.isEmpty(outputPath) && outputPath != null) {
                    File filePathNeedDel = new File(outputPath);
                    if (filePathNeedDel != null && filePathNeedDel.exists()) {
                        filePathNeedDel.delete();
                    }
                }
                loadImage(path, path);
            }
        }

        getImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens only when both storage permissions are already held. Otherwise
                // requestStoragePermissions asks for them and this tap does nothing, so the user
                // has to tap again after granting them.
                if (requestStoragePermissions()) {
                    ImageSelectorActivity.start(MainActivity.this, 1, 2, false, false, false);
                }
            }
        });

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the source path is empty or no longer exists, the crop starts from the
                // scaled copy at outputPath instead. Like Save, it needs a loaded image.
                if (TextUtils.isEmpty(outputPath)) return;
                if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
                    imagePath = outputPath;
                }
                // The cropped file comes back in onActivityResult under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(Uri.fromFile(new File(imagePath))).start(MainActivity.this);
            }
        });

        adsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial shown here is the one loaded earlier by loadInterstitialAd.
                showInterstitialAd();
                pendingFilterIndex = 0;
            }
        });

        filterAdapter.setOnItemSelectedListener(new FilterAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String filterPath, String fileName,boolean fullImage) {

                // Each selection in either list bumps the shared counter. On every 15th selection
                // (15, 30, 45, ...) an interstitial shows and the next one loads.
                application.setActiveCount(application.getActiveCount() + 1);

                if (application.getActiveCount() != 0 && (application.getActiveCount() % 15) == 0) {

                    showInterstitialAd();
                    loadInterstitialAd();
                }
                filterMode = true;
                selectedIndex = position;

                if (preserveRatio != fullImage) {
                    preserveRatio = fullImage;
                }

                // altFlag keeps the previous sizing so that onErrorResponse can restore it if the
                // download for this item fails.
                altFlag = fitToBounds;
                fitToBounds = fullImage;
                // fileName becomes the name of the storage copy that Save makes, for example
                // "x.gif" becomes "filter_x.gif".
                filterFileName = "filter_" + fileName;

                // Download links go through downloadAndApply, which sets filterPath itself on
                // success. Any other path is set at once and shown as a file when it contains the
                // Pictures directory name, or as an asset otherwise.
                if (filterPath.contains("https://")) {
                    MainActivity.this.downloadAndApply(self, filterPath);
                } else {

                    MainActivity.this.filterPath = filterPath;
                    if (filterPath.contains(Environment.DIRECTORY_PICTURES)) {
                        FileUtils.showFile(MainActivity.this, filterImage, filterPath);
                    } else {
                        FileUtils.showAsset(MainActivity.this, filterImage, filterPath);
                    }
                }

                // Square of the smaller side of the viewer, for example 720x540 gives 540x540 and
                // 540x720 also gives 540x540.
                if (fitToBounds) {
                    // square of the smaller side
                    Integer num = viewWidth;
                    Integer num2 = viewHeight;
                    if (viewWidth >= viewHeight) {

                        num = viewHeight;
                    } else {

                        num2 = viewWidth;
                    }

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(num, num2);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    filterImage.setLayoutParams(layoutParams);
                } else {

                    // Without fitToBounds the filter covers the whole viewer.
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                    layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    filterImage.setLayoutParams(layoutParams2);
                }
                // FIT_XY stretches the GIF to the layout box, so its shape comes only from the
                // size set just above.
                filterImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }

        });


        // Icon selections count towards the same interstitial counter but do not change any
        // sizing.
        iconAdapter.setOnItemSelectedListener(new FilterAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String filterPath, String fileName,boolean fullImage) {
                filterMode = false;
                selectedIndex = position;


                application.setActiveCount(application.getActiveCount() + 1);

                if (application.getActiveCount() != 0 && (application.getActiveCount() % 15) == 0) {

                    showInterstitialAd();
                    loadInterstitialAd();
                }

                // For a download link, iconPath holds the link until downloadAndApply replaces it
                // with the file path or onErrorResponse clears it.
                iconPath = filterPath;
                iconFileName = "icon_" + fileName;
                if (filterPath.contains("https://")) {

                    downloadAndApply(self, filterPath);

                } else {
                    // Paths containing the Pictures directory name are shown as files; anything
                    // else is shown as an asset.
                    if (filterPath.contains(Environment.DIRECTORY_PICTURES)) {

                        FileUtils.showFile(MainActivity.this, iconImage, filterPath);
                    } else {

                        FileUtils.showAsset(MainActivity.this, iconImage, filterPath);
                    }
                }
            }

        });

    }

    /**
     * Sizes the viewer, filter and icon views for the given image size.
     *
     * @param width  - image view width.
     * @param height - image view height.
     */
    public final void applySize(int width, int height) {
        // Same rule as a filter selection: with fitToBounds, the filter box shrinks to a square of
        // the smaller side; otherwise it matches the viewer.
        Integer num = width;
        Integer num2 = height;
        if (fitToBounds && (width >= height)) {
            num = height;
        }
        if (fitToBounds && (width < height)) {
            num2 = width;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(num, num2);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        filterImage.setLayoutParams(layoutParams);
        // The viewer itself always takes the full given size.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width, height);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewerImage.setLayoutParams(layoutParams2);
        // A third of the width for portrait or square views and a quarter for landscape ones, with
        // integer division, for example 720x960 gives 240 and 960x720 also gives 240.
        iconSize = width <= height ? width / 3 : width / 4;
        layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        // ALIGN_RIGHT and ALIGN_TOP pin the icon to the viewer's top right corner.
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.ivViewer);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ivViewer);
        iconImage.setLayoutParams(layoutParams);

    }

    /**
     * Fetches the selected item's GIF, or reuses it from storage, and shows it. The key is built
     * from filterMode and selectedIndex, so the item listener must set both first. A file already
     * named by the key is shown with no network call. Otherwise the bytes are written to that
     * file, the path is stored on the list item and in downloadedData under the item link, and the
     * matching view shows it.
     */
    public void downloadAndApply(Context mContext, String urlAPI) {
        showProgressDialog("Downloading.....");
        downloadKey = (filterMode ? "Filter_" : "Icon_")+(filterMode ? filterList : iconList).get(selectedIndex).getName();

        // Cache file in the app's storage directory, for example "Filter_other-3.gif".
        File path = new File(StorageUtils.getStoragePath(mContext) + "/" + downloadKey);

        // Cached hit: paths and views update and the progress dialog closes at once, with no
        // change to downloadedData.
        if (path.exists()) {
            if (filterMode) {
                filterPath = path.getPath();
                filterList.get(selectedIndex).setLocalPath(path.getPath());
                FileUtils.showFile(mContext, filterImage, path.getPath());

            } else {
                iconPath = path.getPath();
                iconList.get(selectedIndex).setLocalPath(path.getPath());
                FileUtils.showFile(mContext, iconImage, path.getPath());

            }
            dismissProgressDialog();
        } else {
            //download
            Log.d(TAG, "requestDownload>>mUrl: " + urlAPI);
            // A GET whose listener receives the whole body as bytes.
            downloadRequest = new ByteArrayRequest(Request.Method.GET, urlAPI,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(byte[] response) {
                            HashMap<String, String> map = new HashMap<>();
                            File resumeFile = null;

                            // With a null body, resumeFile stays null and none of the later steps
                            // run.
                            if (response != null) {

                                try {
                                    Log.d(TAG, "DEBUG::RESUME FILE NAME: " + downloadKey);
                                    try {
                                        // Copies the body to the cache file in 1024-byte chunks.
                                        InputStream inputStream = new ByteArrayInputStream(response);
                                        resumeFile = new File(StorageUtils.getStoragePath(mContext), downloadKey);
                                        map.put("resume_path", resumeFile.toString());

                                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(resumeFile));
                                        byte[] buffer = new byte[1024];
                                        int bufferLength = 0;

                                        while ((bufferLength = inputStream.read(buffer)) != -1) {
                                            bufferedOutputStream.write(buffer, 0, bufferLength);
                                        }

                                        //clean up
                                        bufferedOutputStream.flush();
                                        bufferedOutputStream.close();
                                        inputStream.close();

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    Log.d(TAG, "KEY_ERROR>>UNABLE TO DOWNLOAD FILE");
                                    e.printStackTrace();
                                }
                            }


                            // filterMode and selectedIndex are read when the response arrives, not
                            // when the request was made, so a selection made in the meantime
                            // decides which list and view are updated.
                            if (resumeFile != null) {
                                if (filterMode) {
                                    filterPath = resumeFile.getPath();
                                    Log.d(TAG, "file.getPath" + resumeFile.getPath());
                                    //update filter path
                                    filterList.get(selectedIndex).setLocalPath(resumeFile.getPath());


                                    FileUtils.showFile(mContext, filterImage, resumeFile.getPath());
                                    // Records the link-to-file entry in memory; onPause writes it
                                    // to preferences.
                                    saveJsonEntry(filterList.get(selectedIndex).getLink(), filterList.get(selectedIndex).getLocalPath());


                                } else {
                                    iconPath = resumeFile.getPath();
                                    //update icon path

                                    iconList.get(selectedIndex).setLocalPath(resumeFile.getPath());

                                    FileUtils.showFile(mContext, iconImage, resumeFile.getPath());
                                    saveJsonEntry(iconList.get(selectedIndex).getLink(), iconList.get(selectedIndex).getLocalPath());


                                }
                                dismissProgressDialog();

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // On failure, fitToBounds reverts only for filters. Both overlay paths are
                    // emptied and both views are cleared, whichever kind was being downloaded.
                    if (filterMode) {
                        fitToBounds = altFlag;
                    }
                    filterPath = "";
                    iconPath = "";
                    FileUtils.showFile(MainActivity.this, filterImage, "");
                    FileUtils.showFile(MainActivity.this, iconImage, "");
                    Toast.makeText(MainActivity.this.getApplicationContext(), "Please connect internet for first time download. Or use default filters,icons with offline ", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "KEY_ERROR>>UNABLE TO DOWNLOAD FILE. ERROR:: " + error.getMessage());

                    MainActivity.this.dismissProgressDialog();
                }
            }, null);

            // Tagging by key lets the queue identify this request by the file it will produce.
            if (!TextUtils.isEmpty(downloadKey)) {
                downloadRequest.setTag(downloadKey);
            }

            // Volley's DefaultRetryPolicy: a 120000 ms timeout, one retry and a backoff multiplier
            // of 1.0, so the retry waits the same 120 seconds.
            downloadRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));

            // Uses the request queue held by the application singleton.
            FilterApplication.getInstance().getRequestQueue().add(downloadRequest);
        }

    }

    /**
     * Adds or replaces one entry in the in-memory map; nothing is written to preferences until
     * onPause.
     */
    public final void saveJsonEntry(String key, String data) {
        try {
            downloadedData.put(key, data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean requestStoragePermissions() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            String[] permissionNeed = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
            List<String> listPermissions = new ArrayList<>();
            for (String permission : permissionNeed) {
                int permissionCheckResult = ContextCompat.checkSelfPermission(MainActivity.this, permission);
                if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) {
                    listPermissions.add(permission);
                }
            }

            if (!listPermissions.isEmpty()) {
                // 1002: storage permission request
                ActivityCompat.requestPermissions(this, listPermissions.toArray(new String[listPermissions.size()]), 1002);
                return false;
            }
        }
        return true;
    }


    @Override
    public void onDestroy() {
        // Only the scaled copy is deleted; the picture the user chose is left where it was.
        if (!TextUtils.isEmpty(outputPath) && outputPath != null) {
            File filePathNeedDel = new File(outputPath);
            if (filePathNeedDel != null && filePathNeedDel.exists()) {
                filePathNeedDel.delete();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // persist the map of downloaded files
        PrefsStore.putString(self, "data_downloaded", downloadedData.toString());
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back returns to SplashActivity and finishes this activity instead of the default back
        // behaviour.
        startActivity(new Intent(self, SplashActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The Hide label is updated and the adapter swapped only when the list mode actually
            // changes. FilterMenuItemListener handles the chosen set.
            case R.id.btFilter:
                hideText.setText(getString(R.string.Hide_Filter));
                if (listMode != 1) {
                    listMode = 1;
                    recyclerView.setAdapter(filterAdapter);
                }
                PopupMenu menu = new PopupMenu(this, v);
                menu.setOnDismissListener(new MenuDismissListener());
                menu.setOnMenuItemClickListener(new FilterMenuItemListener());
                menu.inflate(R.menu.popup_menu_filter);
                menu.show();
                break;
            // Same as the filter button, but for the icon list and its own menu.
            case R.id.btIcon:
                hideText.setText(getString(R.string.Hide_Icon));
                if (listMode != 2) {
                    listMode = 2;
                    recyclerView.setAdapter(iconAdapter);
                }
                PopupMenu menu2 = new PopupMenu(this, v);
                menu2.setOnDismissListener(new MenuDismissListener());
                menu2.setOnMenuItemClickListener(new FilterMenuItemListener());
                menu2.inflate(R.menu.popup_menu);
                menu2.show();
                break;
            case R.id.ivLike:
                String app_package_name = getPackageName();
                // Opens the store app on this package's page, and falls back to the web page when
                // no app handles the market scheme.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package_name)));
                } catch (ActivityNotFoundException exception) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_package_name)));
                }
                break;
            case R.id.ivUnLike:
                // Hides both rating buttons for the rest of this activity's life.
                unlikeImage.setVisibility(View.GONE);
                likeImage.setVisibility(View.GONE);
                break;

            case R.id.tvSave:
                // Save needs a loaded picture and at least one visible overlay.
                if (TextUtils.isEmpty(outputPath)) return;
                if (TextUtils.isEmpty(filterPath) && TextUtils.isEmpty(iconPath)) {
                    Toast.makeText(MainActivity.this.getApplicationContext(), "Please, Choose filter or icon !", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    showProgressDialog("Loading....");
                    File mediaStorageDir = new File(StorageUtils.getStoragePath(self));
                    String filterCopy = null, iconCopy = null;
                    // A filter counts only when its path is set, differs from the package name and
                    // has a copy name. The copy is made only if a file with that name is not
                    // already in storage.
                    if (!TextUtils.isEmpty(filterPath) && !filterPath.equalsIgnoreCase(self.getPackageName()) && !TextUtils.isEmpty(filterFileName)) {
                        File filter = new File(mediaStorageDir, filterFileName);

                        if (!filter.exists()) {
                            FileUtils.copyToStorage(this, filterPath, filterFileName);


                        }
                        filterCopy = filter.getPath();
                    }
                    // The same rules apply to the icon, which gets its own prefixed copy name.
                    if (!TextUtils.isEmpty(iconPath) && !iconPath.equalsIgnoreCase(self.getPackageName()) && !TextUtils.isEmpty(iconFileName)) {
                        File icon = new File(mediaStorageDir, iconFileName);

                        if (!icon.exists()) {

                            FileUtils.copyToStorage(this, iconPath, iconFileName);

                        }
                        iconCopy = icon.getPath();
                    }

                    // Each Save writes a new file named by the current time in milliseconds, so
                    // earlier videos are not overwritten.
                    videoPath = StorageUtils.getStoragePath(self) + "/" + new Date().getTime() + ".mp4";
                    // Output size as "WxH", for example "1080x810".
                    String desSize = viewWidth + "x" + viewHeight;
                    String command = buildSaveCommand(filterCopy, iconCopy, desSize);
                    // Rendering runs on the IO scheduler; the result comes back on the main thread.
                    Single.fromCallable(() -> FFmpegRunner.execute(command))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(status -> {
                                dismissProgressDialog();
                                if (status == 0) {
                                    Intent intent = new Intent(self, DetailVideoActivity.class);
                                    intent.putExtra("url_video", videoPath);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(self, "Failure when create video, please try again!", Toast.LENGTH_SHORT).show();
                                }
                            }, throwable -> {
                                Toast.makeText(self, "Have error when processing, please try again", Toast.LENGTH_SHORT).show();
                                dismissProgressDialog();
                            });

                }
                break;
            case R.id.tvHide:

                // Hide clears the overlay the list currently shows. Emptying its path both removes
                // it from the screen and leaves it out of the next Save.
                ImageView mImg = listMode == 1 ? filterImage : iconImage;
                if (listMode == 1) {
                    filterPath = "";

                } else {
                    iconPath = "";

                }
                FileUtils.showFile(this, mImg, "");
                break;

        }
    }

    /**
     * The ffmpeg command for Save: the scaled picture at desSize ("WxH"), with the filter copy
     * over it at the filter view's size, centred, and the icon copy at iconSize in the top right
     * corner, for VIDEO_SECONDS seconds into videoPath. With Loop ticked the GIFs loop for the
     * whole video; unticked each plays once and its last frame stays.
     */
    public final String buildSaveCommand(String filterCopy, String iconCopy, String desSize) {
        // The same ignore_loop option is applied to every GIF input, so a filter and an icon
        // always follow the same Loop setting.
        String ignoreLoop = loopCheckBox.isChecked() ? " -ignore_loop 0 -i " : " -ignore_loop 1 -i ";
        // Input 0 is the still picture; "-loop 1" repeats it so that it lasts the whole duration,
        // and "-y" overwrites an existing output.
        StringBuilder inputs = new StringBuilder("-y -loop 1 -i " + outputPath);
        // The null filter only labels the picture stream [v0], so every overlay step can chain
        // from a label.
        StringBuilder graph = new StringBuilder("[0:v]null[v0]");
        String last = "[v0]";
        // Each added GIF takes the next input index and produces the label [v<index>]. With both
        // overlays the graph ends in [v2]; with only an icon the icon becomes input 1 and the
        // graph ends in [v1].
        int input = 1;
        if (filterCopy != null) {
            // The filter is scaled to its on-screen box as set by the selection listener or
            // applySize, for example 540:540 with fitToBounds in a 720x540 viewer.
            RelativeLayout.LayoutParams size = (RelativeLayout.LayoutParams) filterImage.getLayoutParams();
            inputs.append(ignoreLoop).append(filterCopy);
            graph.append(";[").append(input).append(":v]scale=").append(size.width).append(":").append(size.height)
                    .append("[f];").append(last).append("[f]overlay=(W-w)/2:(H-h)/2[v").append(input).append("]");
            last = "[v" + input++ + "]";
        }
        if (iconCopy != null) {
            inputs.append(ignoreLoop).append(iconCopy);
            graph.append(";[").append(input).append(":v]scale=").append(iconSize).append(":").append(iconSize)
                    .append("[i];").append(last).append("[i]overlay=W-w:0[v").append(input).append("]");
            last = "[v" + input + "]";
        }
        // The last label is mapped as the only output stream, cut to VIDEO_SECONDS and encoded as
        // H.264 in yuv420p.
        return inputs + " -filter_complex " + graph + " -map " + last + " -t " + VIDEO_SECONDS
                + " -s " + desSize + " -pix_fmt yuv420p -c:v libx264 -preset ultrafast " + videoPath;
    }

    public final void scaleAndShowBitmap(int bmWidth, int bmHeight, File file, String path) {
        // Fits the bitmap inside the container while keeping its ratio. With a 1080x1500
        // container, 4000x3000 gives 1080x810, while 1000x2000 would need 2160 rows, so it becomes
        // 750x1500. The products are divided as integers, so the value is already truncated before
        // Math.round.
        int curSize = Math.round(containerWidth * bmHeight / bmWidth);
        if (curSize > containerHeight) {
            viewWidth = Math.round(bmWidth * containerHeight / bmHeight);
            viewHeight = containerHeight;
        } else {
            viewWidth = containerWidth;
            viewHeight = curSize;
        }

        // round the size up to even values
        if (viewWidth % 2 != 0) {
            viewWidth++;
        }
        if (viewHeight % 2 != 0) {
            viewHeight++;
        }
        applySize(viewWidth, viewHeight);
        // Decoded straight to the view size, so the viewer, the saved copy and the video share one
        // resolution.
        Bitmap myBitmap = BitmapDecoder.decodeScaled(file, viewWidth, viewHeight, ScaleMode.FIT_EXACT);
        viewerImage.setImageBitmap(myBitmap);
        // save the scaled bitmap and keep its path
        String newPath = FileUtils.saveBitmap(self, myBitmap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImageRotator.fixImageOrientation(newPath);
        }
        saveText.setVisibility(View.VISIBLE);
        // The callers that load a new pick delete the previous copy before getting here.
        outputPath = newPath;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // A null path, as from a crop result, keeps the earlier imagePath, so cropping again
        // starts from the original picture.
        if (!TextUtils.isEmpty(path)) {
            this.imagePath = path;
        }
    }

    /**
     * Nothing happens when the file is missing. The full bitmap is decoded here only to read its
     * size. While both container sides are still 0, the scaling is posted to indexLayout so that
     * it runs after layout has given the container its size.
     */
    public void loadImage(String newPath, String path) {

        File imgFile = new File(newPath);
        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(newPath);
            final int bmWidth = myBitmap.getWidth();
            final int bmHeight = myBitmap.getHeight();

            if (containerWidth == 0 && containerHeight == 0) {
                indexLayout.post(() -> {
                    containerWidth = indexLayout.getWidth();
                    containerHeight = indexLayout.getHeight();
                    scaleAndShowBitmap(bmWidth, bmHeight, imgFile, path);
                });
            } else {
                scaleAndShowBitmap(bmWidth, bmHeight, imgFile, path);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // image selector result
            case ImageSelectorActivity.REQUEST_IMAGE:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> select = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (select != null && select.size() > 0) {
                        Log.d(TAG, "REQUEST_IMAGE>>selectedImagePath: " + select.get(0));

                        final String newPath = select.get(0);
                        if (!TextUtils.isEmpty(newPath)) {

                            if (!TextUtils.isEmpty(outputPath) && outputPath != null) {
                                File filePathNeedDel = new File(outputPath);
                                if (filePathNeedDel != null && filePathNeedDel.exists()) {
                                    filePathNeedDel.delete();
                                }
                            }
                            loadImage(newPath, newPath);
                            break;
                        }
                    }
                }
                Toast.makeText(self, getString(R.string.can_not_get_this_picture), Toast.LENGTH_SHORT).show();
                break;
            // crop result
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The crop output is loaded with a null source path, so imagePath keeps pointing
                // at the uncropped picture.
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    loadImage(result.getUri().getPath(), null);

                }
                break;
            // gallery pick result
            case 1001:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    // The current scaled copy is deleted only once the pick resolves to a path.
                    String pickedPath = UriPathResolver.getPath(self, data.getData());
                    if (!TextUtils.isEmpty(pickedPath)) {
                        if (!TextUtils.isEmpty(outputPath)) {
                            File filePathNeedDel = new File(outputPath);
                            if (filePathNeedDel.exists()) {
                                filePathNeedDel.delete();
                            }
                        }
                        loadImage(pickedPath, pickedPath);
                    }
                }
                break;
        }
    }

    /**
     * Closing either popup needs no action.
     */
    public class MenuDismissListener implements PopupMenu.OnDismissListener {

        @Override
        public void onDismiss(PopupMenu menu) {


        }
    }


    /**
     * Handles both popup menus. Each item reparses one list and refills its adapter, and unknown
     * items return false so the menu does not treat them as handled. selectedIndex is left
     * unchanged.
     */
    public class FilterMenuItemListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.filterDefault:
                    try {
                        filterList = FilterItem.parseList("filter/", "[{\"name\":\"default-20.gif\",\"link\":\"default-fire/default-20.gif\",\"thumb\":\"default-fire/thumb/default-20.gif\",\"keepRatio\":false},{\"name\":\"default-19.gif\",\"link\":\"default-fire/default-19.gif\",\"thumb\":\"default-fire/thumb/default-19.gif\",\"keepRatio\":false},{\"name\":\"default-18.gif\",\"link\":\"default-fire/default-18.gif\",\"thumb\":\"default-fire/thumb/default-18.gif\",\"keepRatio\":false},{\"name\":\"default-1.gif\",\"link\":\"default-fire/default-1.gif\",\"thumb\":\"default-fire/thumb/default-1.gif\",\"keepRatio\":false},{\"name\":\"default-10.gif\",\"link\":\"default-fire/default-10.gif\",\"thumb\":\"default-fire/thumb/default-10.gif\",\"keepRatio\":false},{\"name\":\"default-11.gif\",\"link\":\"default-fire/default-11.gif\",\"thumb\":\"default-fire/thumb/default-11.gif\",\"keepRatio\":false},{\"name\":\"default-12.gif\",\"link\":\"default-fire/default-12.gif\",\"thumb\":\"default-fire/thumb/default-12.gif\",\"keepRatio\":false},{\"name\":\"default-13.gif\",\"link\":\"default-fire/default-13.gif\",\"thumb\":\"default-fire/thumb/default-13.gif\",\"keepRatio\":false},{\"name\":\"default-14.gif\",\"link\":\"default-fire/default-14.gif\",\"thumb\":\"default-fire/thumb/default-14.gif\",\"keepRatio\":false},{\"name\":\"default-15.gif\",\"link\":\"default-fire/default-15.gif\",\"thumb\":\"default-fire/thumb/default-15.gif\",\"keepRatio\":false},{\"name\":\"default-16.gif\",\"link\":\"default-fire/default-16.gif\",\"thumb\":\"default-fire/thumb/default-16.gif\",\"keepRatio\":false},{\"name\":\"default-17.gif\",\"link\":\"default-fire/default-17.gif\",\"thumb\":\"default-fire/thumb/default-17.gif\",\"keepRatio\":false},{\"name\":\"default-2.gif\",\"link\":\"default-fire/default-2.gif\",\"thumb\":\"default-fire/thumb/default-2.gif\",\"keepRatio\":false},{\"name\":\"default-3.gif\",\"link\":\"default-fire/default-3.gif\",\"thumb\":\"default-fire/thumb/default-3.gif\",\"keepRatio\":false},{\"name\":\"default-4.gif\",\"link\":\"default-fire/default-4.gif\",\"thumb\":\"default-fire/thumb/default-4.gif\",\"keepRatio\":false},{\"name\":\"default-5.gif\",\"link\":\"default-fire/default-5.gif\",\"thumb\":\"default-fire/thumb/default-5.gif\",\"keepRatio\":false},{\"name\":\"default-6.gif\",\"link\":\"default-fire/default-6.gif\",\"thumb\":\"default-fire/thumb/default-6.gif\",\"keepRatio\":false},{\"name\":\"default-7.gif\",\"link\":\"default-fire/default-7.gif\",\"thumb\":\"default-fire/thumb/default-7.gif\",\"keepRatio\":false},{\"name\":\"default-8.gif\",\"link\":\"default-fire/default-8.gif\",\"thumb\":\"default-fire/thumb/default-8.gif\",\"keepRatio\":false},{\"name\":\"default-9.gif\",\"link\":\"default-fire/default-9.gif\",\"thumb\":\"default-fire/thumb/default-9.gif\",\"keepRatio\":false}]", downloadedData);
                        filterAdapter.setItems(filterList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return true;

                case R.id.filterHappy:
                    try {
                        // These entries have absolute https links, so picking one goes through
                        // downloadAndApply, while their thumbs stay relative paths.
                        filterList = FilterItem.parseList("filter/", "[{\"name\":\"other-0.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-0.gif\",\"thumb\":\"other-fire/thumb/other-0.gif\",\"keepRatio\":false},{\"name\":\"other-1.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-1.gif\",\"thumb\":\"other-fire/thumb/other-1.gif\",\"keepRatio\":false},{\"name\":\"other-10.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-10.gif\",\"thumb\":\"other-fire/thumb/other-10.gif\",\"keepRatio\":false},{\"name\":\"other-11.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-11.gif\",\"thumb\":\"other-fire/thumb/other-11.gif\",\"keepRatio\":false},{\"name\":\"other-12.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-12.gif\",\"thumb\":\"other-fire/thumb/other-12.gif\",\"keepRatio\":false},{\"name\":\"other-13.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-13.gif\",\"thumb\":\"other-fire/thumb/other-13.gif\",\"keepRatio\":false},{\"name\":\"other-14.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-14.gif\",\"thumb\":\"other-fire/thumb/other-14.gif\",\"keepRatio\":false},{\"name\":\"other-15.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-15.gif\",\"thumb\":\"other-fire/thumb/other-15.gif\",\"keepRatio\":false},{\"name\":\"other-16.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-16.gif\",\"thumb\":\"other-fire/thumb/other-16.gif\",\"keepRatio\":false},{\"name\":\"other-17.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-17.gif\",\"thumb\":\"other-fire/thumb/other-17.gif\",\"keepRatio\":false},{\"name\":\"other-18.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-18.gif\",\"thumb\":\"other-fire/thumb/other-18.gif\",\"keepRatio\":false},{\"name\":\"other-19.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-19.gif\",\"thumb\":\"other-fire/thumb/other-19.gif\",\"keepRatio\":false},{\"name\":\"other-2.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-2.gif\",\"thumb\":\"other-fire/thumb/other-2.gif\",\"keepRatio\":false},{\"name\":\"other-3.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-3.gif\",\"thumb\":\"other-fire/thumb/other-3.gif\",\"keepRatio\":false},{\"name\":\"other-4.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-4.gif\",\"thumb\":\"other-fire/thumb/other-4.gif\",\"keepRatio\":false},{\"name\":\"other-5.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-5.gif\",\"thumb\":\"other-fire/thumb/other-5.gif\",\"keepRatio\":false},{\"name\":\"other-6.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-6.gif\",\"thumb\":\"other-fire/thumb/other-6.gif\",\"keepRatio\":false},{\"name\":\"other-7.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-7.gif\",\"thumb\":\"other-fire/thumb/other-7.gif\",\"keepRatio\":false},{\"name\":\"other-8.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-8.gif\",\"thumb\":\"other-fire/thumb/other-8.gif\",\"keepRatio\":false},{\"name\":\"other-9.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/other-fire/other-9.gif\",\"thumb\":\"other-fire/thumb/other-9.gif\",\"keepRatio\":false}]", downloadedData);
                        filterAdapter.setItems(filterList);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                case R.id.iconDefault:
                    try {
                        String listIconDarkJSon = "[{\"name\":\"default-icon-0.gif\",\"link\":\"icon-fire/default-icon/default-icon-0.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-0.gif\",\"keepRatio\":false},{\"name\":\"default-icon-1.gif\",\"link\":\"icon-fire/default-icon/default-icon-1.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-1.gif\",\"keepRatio\":false},{\"name\":\"default-icon-10.gif\",\"link\":\"icon-fire/default-icon/default-icon-10.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-10.gif\",\"keepRatio\":false},{\"name\":\"default-icon-11.gif\",\"link\":\"icon-fire/default-icon/default-icon-11.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-11.gif\",\"keepRatio\":false},{\"name\":\"default-icon-12.gif\",\"link\":\"icon-fire/default-icon/default-icon-12.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-12.gif\",\"keepRatio\":false},{\"name\":\"default-icon-13.gif\",\"link\":\"icon-fire/default-icon/default-icon-13.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-13.gif\",\"keepRatio\":false},{\"name\":\"default-icon-14.gif\",\"link\":\"icon-fire/default-icon/default-icon-14.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-14.gif\",\"keepRatio\":false},{\"name\":\"default-icon-15.gif\",\"link\":\"icon-fire/default-icon/default-icon-15.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-15.gif\",\"keepRatio\":false},{\"name\":\"default-icon-16.gif\",\"link\":\"icon-fire/default-icon/default-icon-16.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-16.gif\",\"keepRatio\":false},{\"name\":\"default-icon-17.gif\",\"link\":\"icon-fire/default-icon/default-icon-17.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-17.gif\",\"keepRatio\":false},{\"name\":\"default-icon-18.gif\",\"link\":\"icon-fire/default-icon/default-icon-18.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-18.gif\",\"keepRatio\":false},{\"name\":\"default-icon-19.gif\",\"link\":\"icon-fire/default-icon/default-icon-19.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-19.gif\",\"keepRatio\":false},{\"name\":\"default-icon-2.gif\",\"link\":\"icon-fire/default-icon/default-icon-2.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-2.gif\",\"keepRatio\":false},{\"name\":\"default-icon-20.gif\",\"link\":\"icon-fire/default-icon/default-icon-20.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-20.gif\",\"keepRatio\":false},{\"name\":\"default-icon-3.gif\",\"link\":\"icon-fire/default-icon/default-icon-3.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-3.gif\",\"keepRatio\":false},{\"name\":\"default-icon-4.gif\",\"link\":\"icon-fire/default-icon/default-icon-4.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-4.gif\",\"keepRatio\":false},{\"name\":\"default-icon-5.gif\",\"link\":\"icon-fire/default-icon/default-icon-5.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-5.gif\",\"keepRatio\":false},{\"name\":\"default-icon-6.gif\",\"link\":\"icon-fire/default-icon/default-icon-6.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-6.gif\",\"keepRatio\":false},{\"name\":\"default-icon-7.gif\",\"link\":\"icon-fire/default-icon/default-icon-7.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-7.gif\",\"keepRatio\":false},{\"name\":\"default-icon-8.gif\",\"link\":\"icon-fire/default-icon/default-icon-8.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-8.gif\",\"keepRatio\":false},{\"name\":\"default-icon-9.gif\",\"link\":\"icon-fire/default-icon/default-icon-9.gif\",\"thumb\":\"icon-fire/default-icon/thumb/default-icon-9.gif\",\"keepRatio\":false}]";
                        // Restores the default icon set, whose links are relative and are shown
                        // without a download.
                        iconList = FilterItem.parseList("icon/", listIconDarkJSon, downloadedData);

                        iconAdapter.setItems(iconList);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                case R.id.iconHoliday:

                    try {
                            String Holiday = "[{\"name\":\"other-icon-0.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-0.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-0.gif\",\"keepRatio\":false},{\"name\":\"other-icon-1.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-1.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-1.gif\",\"keepRatio\":false},{\"name\":\"other-icon-10.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-10.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-10.gif\",\"keepRatio\":false},{\"name\":\"other-icon-11.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-11.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-11.gif\",\"keepRatio\":false},{\"name\":\"other-icon-12.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-12.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-12.gif\",\"keepRatio\":false},{\"name\":\"other-icon-13.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-13.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-13.gif\",\"keepRatio\":false},{\"name\":\"other-icon-14.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-14.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-14.gif\",\"keepRatio\":false},{\"name\":\"other-icon-15.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-15.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-15.gif\",\"keepRatio\":false},{\"name\":\"other-icon-16.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-16.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-16.gif\",\"keepRatio\":false},{\"name\":\"other-icon-17.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-17.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-17.gif\",\"keepRatio\":false},{\"name\":\"other-icon-2.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-2.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-2.gif\",\"keepRatio\":false},{\"name\":\"other-icon-3.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-3.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-3.gif\",\"keepRatio\":false},{\"name\":\"other-icon-4.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-4.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-4.gif\",\"keepRatio\":false},{\"name\":\"other-icon-5.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-5.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-5.gif\",\"keepRatio\":false},{\"name\":\"other-icon-6.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-6.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-6.gif\",\"keepRatio\":false},{\"name\":\"other-icon-7.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-7.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-7.gif\",\"keepRatio\":false},{\"name\":\"other-icon-8.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-8.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-8.gif\",\"keepRatio\":false},{\"name\":\"other-icon-9.gif\",\"link\":\"https://media.fire-assets.example/uploads/fire/icon-fire/other-icon/other-icon-9.gif\",\"thumb\":\"icon-fire/other-icon/thumb/other-icon-9.gif\",\"keepRatio\":false}]";
                            // These icon links are absolute https links, so each one is downloaded
                            // and cached on first selection.
                            iconList = FilterItem.parseList("icon/", Holiday, downloadedData);

                        iconAdapter.setItems(iconList);



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                default:
                    return false;

            }
        }

    }
}
