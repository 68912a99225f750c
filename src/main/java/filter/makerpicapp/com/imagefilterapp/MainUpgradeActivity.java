/*
 * An Android screen that puts a chosen photo on a fixed-size canvas, previews a colour-keyed
 * effect video over it, and renders both into an mp4 with FFmpeg. A picked or passed-in image goes
 * through the cropper and composeImage, which writes the letterboxed result to upgradeImagePath
 * and shows it. The effect list is parsed from bundled JSON. Tapping an effect resolves it to a
 * file, by reusing a saved path, downloading it, or extracting a raw resource, and stores that
 * path in currentFilePath for playAlphaVideo. Save needs both paths set; downloaded paths persist
 * through savedData and preferences.
 */
package filter.makerpicapp.com.imagefilterapp;

import android.Manifest;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alphamovie.lib.AlphaMovieView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.thienbinh.photoeffects.effectfire.R;
import com.waynell.videolist.widget.TextureVideoView;

import filter.makerpicapp.com.imagefilterapp.picture_picker.view.ImageSelectorActivity;
import filter.makerpicapp.com.imagefilterapp.utils.FfmpegQueryUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import unnamed.UriPathResolver;
import unnamed.BitmapDecoder;
import unnamed.ScaleMode;
import unnamed.OnToggleListener;
import unnamed.ByteArrayRequest;
import unnamed.FFmpegRunner;
import unnamed.EffectAdapter;
import unnamed.StorageUtils;
import unnamed.EffectItem;
import unnamed.PrefsStore;
import unnamed.FileUtils;

/**
 * Serves as the click listener for the select, crop and save views; onClick routes each by view
 * id.
 */
public class MainUpgradeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values for listMode, which decides whether downloadEffect writes the downloaded path into
     * defaultEffects or downloadedEffects.
     */
    private static final int MODE_EFFECT_DEFAULT = 1;
    private static final int MODE_EFFECT_DECAL = 2;
    /**
     * Request codes matched in onActivityResult; IMPORT_REQUEST is the one used by the system
     * picker that onRequestPermissionsResult opens.
     */
    private static final int GALLERY_REQUEST = 66;
    private static final int IMPORT_REQUEST = 2001;
    private static final int RESULT_LOAD_IMAGE = 2003;

    public static final String TAG = MainUpgradeActivity.class.getName();
    private List<EffectItem> downloadedEffects, defaultEffects;
    private FilterApplication app;

    private RelativeLayout adContainer;

    private AlphaMovieView alphaMovieView;
    private RelativeLayout alphaViewContainer;
    private LabeledSwitch ratioSwitch;
    private CheckBox hdVideoCheckBox;
    private ImageView viewer;
    private RecyclerView effectsRecycler;
    private Button selectImageButton, cropButton;
    private TextView saveText;
    private RelativeLayout indexLayout;
    private EffectAdapter effectsAdapter;
    private String currentFilePath,
            upgradeImagePath,
            baseImagePath,
            outputVideoPath,
            effectInputPath,
            effectFilter,
            effectLut,
            effectExtra, colorHex, alphaValue;
    private MainUpgradeActivity activity;

    /**
     * Index of the last tapped effect, used by downloadEffect to find the item to update; -1 until
     * the first tap.
     */
    private int selectedIndex = -1;
    /**
     * Canvas size shared by composeImage and the FFmpeg size argument; being static it outlives
     * the activity, so onCreate resets it to 640x360.
     */
    private static int videoWidth = 640, videoHeight = 360;
    /**
     * Holds the Rx subscriptions from processVideo and loadEffectFile so onDestroy can dispose
     * them together.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    private TextureVideoView videoView;
    private LinearLayout bottomBar;

    /**
     * Maps an effect file name to the local path of its downloaded copy; read from the
     * "data_downloaded" preference in onCreate and written back in onPause.
     */
    private JSONObject savedData;

    /**
     * Returns true without asking on API 15 and below, or when both storage permissions are
     * already granted. Otherwise it requests only the missing ones and returns false, and the
     * caller must wait for onRequestPermissionsResult.
     */
    @Override
    public boolean requestStoragePermissions() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            final String[] requiredPerm = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            List<String> permsList = new ArrayList<>();
            for (int i = 0; i < requiredPerm.length; i++) {
                String perm = requiredPerm[i];
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    permsList.add(perm);
                }
            }
            if (!permsList.isEmpty()) {
                // Code 2002 must match the case in onRequestPermissionsResult, which opens the
                // picker once the first requested permission is granted.
                ActivityCompat.requestPermissions(this, permsList.toArray(new String[permsList.size()]), 2002);
                return false;
            }
        }
        return true;
    }

    /**
     * Kept in a field because the response listener reads it when the bytes arrive, not when the
     * request is built.
     */
    private String downloadFileName = "";
    private ByteArrayRequest imageRequest;

    /**
     * Fetches the effect bytes with a GET and copies them in 1024-byte chunks to a file named
     * filename in the app dir. It then sets that path on the list item at selectedIndex, applies
     * the effect through onEffectSelected, and records name to path in savedData. A network error
     * only shows a toast and closes the dialog.
     */
    public void downloadEffect(Context context, String url, String filename) {
        showProgressDialog("Downloading.....");
        downloadFileName = filename;
        imageRequest = new ByteArrayRequest(Request.Method.GET, url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                File dir = null;
                HashMap<String, String> map = new HashMap<>();
                try {
                    // A null body leaves dir null, so the whole update block below is skipped.
                    if (response != null) {
                        InputStream is = new ByteArrayInputStream(response);
                        // dir is assigned before the copy starts, so from here on it stays
                        // non-null even if the write below throws.
                        dir = new File(StorageUtils.getAppDir(context), downloadFileName);
                        map.put("resume_path", dir.toString());
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dir));
                        byte[] buf = new byte[1024];
                        int len;

                        while ((len = is.read(buf)) != -1) {
                            bos.write(buf, 0, len);
                        }
                        bos.flush();
                        bos.close();
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dir != null) {
                    currentFilePath = dir.getPath();
                    EffectItem tempEffect = null;
                    // listMode chooses the list; the item is changed in place and then set back at
                    // the same index.
                    switch (listMode) {
                        default:
                            break;
                        case MODE_EFFECT_DECAL:
                            tempEffect = downloadedEffects.get(selectedIndex);
                            tempEffect.setLocalPath(dir.getPath());
                            downloadedEffects.set(selectedIndex, tempEffect);
                            break;
                        case MODE_EFFECT_DEFAULT:
                            tempEffect = defaultEffects.get(selectedIndex);
                            tempEffect.setLocalPath(dir.getPath());
                            defaultEffects.set(selectedIndex, tempEffect);
                            break;
                    }
                    // tempEffect stays null only through the default branch, in which case nothing
                    // is applied or saved.
                    if (tempEffect != null) {
                        onEffectSelected(tempEffect, dir.getPath());
                        // The key is the effect's file name, the same key
                        // EffectItem.applySavedPaths reads in onCreate; concatenating "" turns a
                        // null name into the string "null".
                        putSavedData(tempEffect.getFileName() + "", dir.getPath());
                    }
                    dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), "Please connect internet for first time download. Or use default filters with offline ", Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            }
        }, null);
        // The tag is only set for a non-empty file name.
        if (!TextUtils.isEmpty(downloadFileName))
            imageRequest.setTag(downloadFileName);
        // A 120000 ms timeout (2 * 60 * 1000), one retry and a backoff multiplier of 1, so the
        // retry also waits up to 120 s.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, 1, 1f));
        FilterApplication.getInstance().getRequestQueue().add(imageRequest);
    }

    /**
     * Fits the image inside videoWidth x videoHeight while keeping its aspect ratio, and centres
     * it over a background made from the same image stretched to the full canvas. The result
     * overwrites f, and f becomes the new upgradeImagePath.
     */
    private void composeImage(File f) {
        // Each compose works on a new file, so the previous composed image is deleted first; in
        // onCreate this deletes the intent's image after it has been copied.
        if (!TextUtils.isEmpty(upgradeImagePath)) {
            File temp = new File(upgradeImagePath);
            if (temp.exists()) {
                temp.delete();
            }
        }
        upgradeImagePath = f.getPath();
        //get size & position images for compose
        Bitmap image = BitmapFactory.decodeFile(upgradeImagePath);
        int inWidth = image.getWidth();
        int inHeight = image.getHeight();
        int outWidth = videoWidth;
        // Tries full width first. For a 1000x500 image on 640x360, the height is 640*500/1000 =
        // 320, which fits, so the result is 640x320. The product is divided as ints before
        // Math.round, so fractions are truncated.
        int outHeight = Math.round(videoWidth * inHeight / inWidth);
        // Too tall, so height is used instead. A 500x1000 image gives 1280 > 360, so the width
        // becomes 360*500/1000 = 180 and the result is 180x360.
        if (outHeight > videoHeight) {
            outWidth = Math.round(videoHeight * inWidth / inHeight);
            outHeight = videoHeight;
        }
        // Integer halves of the leftover space. For 180x360 on 640x360 the offset is (230, 0); for
        // 640x320 it is (0, 20).
        float curPointX = (videoWidth - outWidth) / 2;
        float curPointY = (videoHeight - outHeight) / 2;
        // Two scaled decodes of the same file: one sized to the whole canvas for the background,
        // one sized to the fitted rectangle for the overlay.
        Bitmap coverImage = BitmapDecoder.decodeScaled(f, videoWidth, videoHeight, ScaleMode.FIT_EXACT);
        Bitmap baseImage = BitmapDecoder.decodeScaled(f, outWidth, outHeight, ScaleMode.FIT_EXACT);
        coverImage = FileUtils.createBackground(this, coverImage, videoWidth, videoHeight);
        coverImage = FileUtils.overlay(coverImage, baseImage, curPointX, curPointY, videoWidth, videoHeight);
        // Written back into f, so the cropped or copied input is replaced by the composed image.
        FileUtils.saveBitmap(coverImage, f);
        FileUtils.showFile(activity, viewer, upgradeImagePath);
    }

    /**
     * Does nothing for an empty path or a missing file. Otherwise it drops any previous player and
     * adds a new AlphaMovieView, centred, built with the colour key, alpha and orientation flag.
     */
    private void playAlphaVideo(String filePath, int colorHex, float alphaValue, boolean isLandScape) {
        if (TextUtils.isEmpty(filePath)) return;
        File video = new File(filePath);
        if (video.exists()) {
            alphaViewContainer.removeAllViews();
            alphaViewContainer.requestLayout();

            alphaMovieView = new AlphaMovieView(MainUpgradeActivity.this, colorHex, alphaValue, isLandScape);
            alphaMovieView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams) alphaMovieView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            alphaViewContainer.addView(alphaMovieView);
            alphaMovieView.setVideoFromUri(this, Uri.fromFile(video));
        }
    }

    /**
     * Starts at MODE_EFFECT_DEFAULT, so downloadEffect updates defaultEffects.
     */
    private static int listMode = MODE_EFFECT_DEFAULT;

    /**
     * A JSONException from put is only logged; the key is left unchanged.
     */
    private void putSavedData(String key, String value) {
        try {
            savedData.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with a TypeToken so Gson keeps the generic element type when parsing the effect list.
     */
    private Type effectListType;

    /**
     * Checks the composed image first, then the effect file, and stops with a toast if either path
     * is empty. It builds one FFmpeg command and runs it through handleVideoResult on an io
     * thread. The dialog is closed on the main thread whether the run succeeds or throws.
     */
    private void processVideo(String filter, String lut, String extra) {
        if (TextUtils.isEmpty(upgradeImagePath)) {
            Toast.makeText(getApplicationContext(), "Please, Choose Image !", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(currentFilePath)) {
            Toast.makeText(getApplicationContext(), "Please, Choose effect !", Toast.LENGTH_SHORT).show();
            return;
        }
        effectInputPath = currentFilePath;//effect inner files
        // The output name is fixed, so each save overwrites the previous video in the app dir.
        outputVideoPath = StorageUtils.getAppDir(activity) + "/photoeffectstempfiles.mp4";
        // Passed as width:height, e.g. "640:360" for the default size.
        String sizeQuery = videoWidth + ":" + videoHeight;
        String query = FfmpegQueryUtils.buildEffectQuery(upgradeImagePath, effectInputPath, sizeQuery, filter, extra, lut, outputVideoPath);
        showProgressDialog("loading...");
        Disposable disposable = Single
                .fromCallable(() -> {
                    return handleVideoResult(query);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    dismissProgressDialog();
                }, throwable -> {
                    throwable.fillInStackTrace();
                    Toast.makeText(activity, "Have error when processing, please try again", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Counts every selection on the application object. When the count is a nonzero multiple of 15
     * (15, 30, ...), an interstitial is shown instead of applying the effect, and the next
     * interstitial is loaded.
     */
    private void onEffectSelected(EffectItem effectItem, String path) {
        app.setActiveCount(app.getActiveCount() + 1);
        // every 15th selection shows an interstitial instead of applying the effect
        if (app.getActiveCount() == 0 || (app.getActiveCount() % 15 != 0)) {
            // These three values are kept for the later save; the colour key also serves as the
            // FFmpeg filter argument.
            effectFilter = effectItem.getColorKey();
            effectLut = effectItem.getLut();
            effectExtra = effectItem.getExtra();
            // A path of the form built by the click listener for bundled effects; it is resolved
            // by file name to an extracted copy in the app dir, because the player and FFmpeg get
            // file paths.
            if (path.contains("android.resource:")) {
                loadEffectFile(effectItem.getFileName());
            } else {
                this.currentFilePath = path;
                applyFilter(currentFilePath);
            }
        } else {
            showInterstitialAd();
            loadInterstitialAd();
        }
    }

    /**
     * Rebuilds the preview after a size change. The base image is copied to a new timestamped file
     * because composeImage overwrites its input and deletes the old composed file, so
     * baseImagePath itself is never modified. The active effect is then replayed and the dialog
     * closed 200 ms later.
     */
    private void refreshPreview(boolean landsCape) {
        // The name is the app dir, a slash, the current epoch milliseconds, then whatever
        // FileUtils.getExtension returns for the base image.
        String interpolatedFilePath = new StringBuilder(StorageUtils.getAppDir(activity)).append("/").append(new Date().getTime()).append(FileUtils.getExtension(baseImagePath)).toString();
        FileUtils.copyFile(activity, baseImagePath, interpolatedFilePath);
        File interpolatedFile = new File(interpolatedFilePath);
        if (interpolatedFile.exists()) {
            composeImage(interpolatedFile);
        }
        if (!TextUtils.isEmpty(currentFilePath)) {
            applyFilter(currentFilePath);
        }
        // Resets the viewer to fill its parent after the recompose.
        viewer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        }, 200);
    }

    /**
     * Reuses the extracted effect if a file with that name already sits in the app dir. Otherwise
     * it extracts it on an io thread and applies the returned path on the main thread; a failure
     * only closes the dialog.
     */
    private void loadEffectFile(String fileName) {
        String filePath = new StringBuilder(StorageUtils.getAppDir(activity)).append("/").append(fileName).toString();
        File file = new File(filePath);
        if (file.exists()) {
            currentFilePath = filePath;
            applyFilter(filePath);
        } else {
            showProgressDialog("Loading...");
            Disposable disposable = Single
                    .fromCallable(() -> {
                        return FileUtils.extractRawEffect(activity, fileName);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(strings -> {
                        dismissProgressDialog();
                        // Stored before applying so that processVideo and refreshPreview see the
                        // extracted path.
                        currentFilePath = strings;
                        applyFilter(strings);
                    }, throwable -> {
                        throwable.fillInStackTrace();
                        dismissProgressDialog();
                    });
            compositeDisposable.add(disposable);
        }
    }

    /**
     * With landScape true the switch picks 1280x720 (on) or 960x960 (off); with false it picks
     * 640x360 (on) or 480x480 (off). The HD check box listener passes its own state as landScape.
     */
    private void updateResolutionFromSwitch(boolean landScape) {
        boolean isHDVideo = ratioSwitch.isOn();
        if (landScape) {
            if (isHDVideo) {
                videoWidth = 1280;
                videoHeight = 720;
            } else {
                videoWidth = 960;
                videoHeight = 960;
            }
        } else {
            if (isHDVideo) {
                videoWidth = 640;
                videoHeight = 360;
            } else {
                videoWidth = 480;
                videoHeight = 480;
            }
        }
        refreshPreview(landScape);
    }

    /**
     * With landScape true the check box picks 1280x720 (checked) or 640x360 (unchecked); with
     * false it picks 960x960 (checked) or 480x480 (unchecked). The ratio switch listener passes
     * its own state as landScape.
     */
    private void updateResolutionFromCheckBox(boolean landScape) {
        boolean isHDVideo = hdVideoCheckBox.isChecked();
        if (landScape) {
            if (isHDVideo) {
                videoWidth = 1280;
                videoHeight = 720;
            } else {
                videoWidth = 640;
                videoHeight = 360;
            }
        } else {
            if (isHDVideo) {
                videoWidth = 960;
                videoHeight = 960;
            } else {
                videoWidth = 480;
                videoHeight = 480;
            }
        }
        refreshPreview(landScape);
    }

    /**
     * Crops again from the original source image rather than the composed one; the result comes
     * back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void cropCurrentImage() {
        if (TextUtils.isEmpty(baseImagePath) || !new File(baseImagePath).exists()) {
            Toast.makeText(activity, "you were delete base file !!", Toast.LENGTH_SHORT).show();
            return;
        }
        CropImage.activity(Uri.fromFile(new File(baseImagePath))).start(activity);
    }

    private void initViews() {
        adContainer = (RelativeLayout) findViewById(R.id.adMobView);

        addBannerAd(adContainer);
        loadInterstitialAd();
        bottomBar = (LinearLayout) findViewById(R.id.llBarBottom);
        alphaViewContainer = (RelativeLayout) findViewById(R.id.rlAlphaView);
        ratioSwitch = (LabeledSwitch) findViewById(R.id.switchRatio);
        // The resize is posted 200 ms after the dialog is shown and then runs on the main thread.
        ratioSwitch.setOnToggledListener(new OnToggleListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isHDVideo) {
                showProgressDialog("loading...");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateResolutionFromCheckBox(isHDVideo);
                    }
                }, 200);
            }
        });
        hdVideoCheckBox = (CheckBox) (findViewById(R.id.cbHDVideo));
        // Set before the listener is attached, so this call does not trigger a resize.
        hdVideoCheckBox.setChecked(false);
        hdVideoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isHDVideo) {
                showProgressDialog("loading...");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateResolutionFromSwitch(isHDVideo);
                    }
                }, 300);
            }
        });
        indexLayout = (RelativeLayout) findViewById(R.id.rlIndex);
        saveText = (TextView) findViewById(R.id.tvSave);
        saveText.setOnClickListener(this);
        viewer = (ImageView) findViewById(R.id.ivViewer);
        selectImageButton = (Button) findViewById(R.id.btSelectImage);
        cropButton = (Button) findViewById(R.id.btCrop);
        effectsRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        cropButton.setOnClickListener(this);
        // Falls back to an empty list when the Gson parse returned null, so the adapter always
        // gets a list. The adapter holds this same list, so the item updates in downloadEffect
        // happen in the list it shows.
        if (defaultEffects == null)
            defaultEffects = new ArrayList<>();

        effectsAdapter = new EffectAdapter(this, defaultEffects);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        effectsRecycler.setLayoutManager(linearLayoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        effectsRecycler.setItemAnimator(animator);
        effectsRecycler.setAdapter(effectsAdapter);
    }

    /**
     * Orientation comes from the ratio switch. The alpha defaults to 0.6 when the effect has none.
     * The colour key works with or without a leading '#': "00FF00" becomes "#00FF00" before
     * parsing. colorHex is always set by an effect tap before any path reaches here.
     */
    private void applyFilter(String filePath) {
        boolean isLandscape = ratioSwitch.isOn();
        float alphaFloat = 0.6f;
        if (!TextUtils.isEmpty(alphaValue)) {
            alphaFloat = Float.parseFloat(alphaValue);
        }
        int colorFrom;
        if (colorHex.contains("#")) {
            colorFrom = Color.parseColor(colorHex);
        } else {
            colorFrom = Color.parseColor("#" + colorHex);
        }
        playAlphaVideo(filePath, colorFrom, alphaFloat, isLandscape);
    }

    private Integer handleVideoResult(String command) {
        // The argument is the full command built in processVideo. Status 0 counts as success and
        // opens DetailVideoActivity with outputVideoPath. The method always returns 0, and the
        // subscriber ignores that value. It runs on a worker thread, so the toast goes through
        // the main thread.
        int status = FFmpegRunner.execute(command);
        if (status == 0) {
            Intent intent = new Intent(activity, DetailVideoActivity.class);
            intent.putExtra("url_video", outputVideoPath);
            startActivity(intent);
        } else {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Failure when create video, please try again!", Toast.LENGTH_SHORT).show());
        }
        return 0;
    }

    /**
     * IMPORT_REQUEST and GALLERY_REQUEST both store the chosen file as baseImagePath and open the
     * cropper. The crop result is then composed onto the canvas, so every new image reaches the
     * preview through the crop step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case IMPORT_REQUEST:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri filePath = data.getData();

                        // get real path of file
                        String imgPath;
                        if (data.getData() != null) {
                            // The content Uri is turned into a filesystem path, since the cropper
                            // and later steps work from files.
                            imgPath = UriPathResolver.getPath(activity, data.getData());

                            if (!TextUtils.isEmpty(imgPath)) {
                                baseImagePath = imgPath;
                                Uri uri = Uri.fromFile(new File(imgPath));
                                CropImage.activity(uri).start(this);
                            } else {
                                Toast.makeText(activity, "can not get this image !!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, "can not get this image !!", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                break;
            case RESULT_LOAD_IMAGE:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri picUri = data.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = new CursorLoader(activity, picUri, filePath, null, null, null).loadInBackground();
                    c.getColumnIndexOrThrow(filePath[0]);
                    c.moveToFirst();
                }
                break;
            case GALLERY_REQUEST:
                if (resultCode == RESULT_OK) {
                    // Only the first path of the returned list is used.
                    List<String> selected = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (selected != null && selected.size() > 0) {
                        if (!TextUtils.isEmpty(selected.get(0))) {
                            baseImagePath = selected.get(0);
                            Uri uri = Uri.fromFile(new File(selected.get(0)));
                            CropImage.activity(uri).start(this);
                        } else {
                            Toast.makeText(activity, getString(R.string.can_not_get_this_picture), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, getString(R.string.can_not_get_this_picture), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.can_not_get_this_picture), Toast.LENGTH_SHORT).show();
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The crop result is read before resultCode is checked; its Uri is used only on
                // RESULT_OK.
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    showProgressDialog("Loading...");
                    if (!TextUtils.isEmpty(upgradeImagePath)) {
                        File temp = new File(upgradeImagePath);
                        if (temp.exists()) {
                            temp.delete();
                        }
                    }
                    // The cropper's output file is passed to composeImage, which overwrites it and
                    // makes it the new upgradeImagePath.
                    File file = new File(resultUri.getPath());
                    if (file.exists()) {
                        composeImage(file);
                    }
                    dismissProgressDialog();
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always starts SplashActivity and finishes this screen.
        startActivity(new Intent(activity, SplashActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.btSelectImage:
                // Opens the selector only when permissions are already held. Otherwise the grant
                // callback opens the system picker instead, whose result arrives as
                // IMPORT_REQUEST.
                if (requestStoragePermissions()) {
                    ImageSelectorActivity.start(this, 1, 2, false, false, false);
                }
                break;
            case R.id.btCrop:
                cropCurrentImage();
                break;
            case R.id.tvSave:
                // Uses the filter, LUT and extra stored by the last applied effect selection.
                processVideo(effectFilter, effectLut, effectExtra);
                break;
        }
    }

    /**
     * The order matters. savedData must exist before the effect list is parsed so that saved
     * download paths can be applied. The views must exist before an intent image is composed into
     * the viewer. app must be set before any effect tap reaches onEffectSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_effects);
        activity = this;
        String sData = PrefsStore.getString(this, "data_downloaded");
        if (!TextUtils.isEmpty(sData)) {
            try {
                savedData = new JSONObject(sData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            savedData = new JSONObject();
        }
        // Needed because the size fields are static and may still hold a value set in an earlier
        // instance.
        videoWidth = 640;
        videoHeight = 360;
        effectListType = new TypeToken<List<EffectItem>>() {
        }.getType();
        defaultEffects = gson.fromJson(FfmpegQueryUtils.effectDefaultJson(), effectListType);
        if (defaultEffects != null) {
            try {
                EffectItem.applySavedPaths(defaultEffects, savedData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        initViews();

        app = (FilterApplication) getApplication();
        if (getIntent() != null) {
            // Both extras are only used when the composed image path is present; it is copied to a
            // timestamped file, and that copy is recomposed at the current size.
            String fileImageUpgrade = getIntent().getStringExtra("upgradeImageFire");
            String fileImageBase = getIntent().getStringExtra("baseImagePathFire");
            if (!TextUtils.isEmpty(fileImageUpgrade)) {
                baseImagePath = fileImageBase;
                upgradeImagePath = fileImageUpgrade;
                String interpolatedFilePath = new StringBuilder(StorageUtils.getAppDir(activity)).append("/").append(new Date().getTime()).append(FileUtils.getExtension(upgradeImagePath)).toString();
                FileUtils.copyFile(activity, upgradeImagePath, interpolatedFilePath);
                File interpolatedFile = new File(interpolatedFilePath);
                if (interpolatedFile.exists()) {
                    composeImage(interpolatedFile);
                }
            }
        }
        selectImageButton.setOnClickListener(this);
        effectsAdapter.setOnEffectClickListener(new EffectAdapter.OnEffectClickListener() {

            @Override
            public void onEffectClick(int position, EffectItem effect) {
                selectedIndex = position;
                if (effect != null) {
                    String downloadPath = null;
                    // Cleared so a save before the new effect file is ready fails with the "Choose
                    // effect" toast instead of using the old one.
                    currentFilePath = "";
                    saveText.setVisibility(View.VISIBLE);
                    colorHex = effect.getColorKey();
                    alphaValue = effect.getAlpha();
                    if (!TextUtils.isEmpty(effect.getLocalPath())) {
                        File tempFile = new File(effect.getLocalPath());
                        if (!tempFile.exists()) {
                            downloadEffect(activity, effect.getUrl(), effect.getFileName());
                            return;
                        } else {
                            downloadPath = tempFile.getPath();
                        }
                    } else {
                        if (effect.getUrl().contains("https://")) {
                            downloadEffect(activity, effect.getUrl(), effect.getFileName());
                            return;
                        } else {
                            // The resource name is the file name without ".mp4", so "name.mp4"
                            // looks up raw resource "name"; getIdentifier returns 0 when no such
                            // resource exists.
                            String defaultPath = effect.getFileName().replace(".mp4", "");
                            int originalId = getResources().getIdentifier(defaultPath, "raw", getPackageName());
                            downloadPath = "android.resource://" + getPackageName() + "/" + originalId;
                        }
                    }
                    onEffectSelected(effect, downloadPath);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Disposed first so that pending Rx callbacks do not run against this activity once it is
        // destroyed.
        compositeDisposable.dispose();
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        // The composed image is a working copy made by this screen, so it is deleted on exit.
        if (!TextUtils.isEmpty(upgradeImagePath)) {
            File file = new File(upgradeImagePath);
            if (file.exists()) {
                file.delete();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        } catch (IllegalStateException e) {
        }
        // Persists the name-to-path map on every pause, so downloads recorded in this session are
        // restored by the next onCreate.
        PrefsStore.putString(activity, "data_downloaded", savedData.toString());
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2002:
                // Only the first result is checked; it belongs to the first permission that was
                // still missing when the request was made.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i2 = new Intent();
                    i2.setType("image/*");
                    i2.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(i2, "Select Picture"), IMPORT_REQUEST);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }
}
