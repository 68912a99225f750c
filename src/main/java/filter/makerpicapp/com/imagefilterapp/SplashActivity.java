/*
 * Fills a horizontal list with the paths of files in the video folder and routes icon taps to the
 * image picker, the store pages or the saved-video screen. Picker and crop results come back
 * through onActivityResult, which switches on the request code. A picked effect image goes
 * straight to MainActivity. The upgrade flow stores the picked base path, launches the cropper,
 * and when the crop returns sends both paths to MainUpgradeActivity. Each hand-off finishes this
 * activity; result cases that cannot get a path show a toast, while a cancelled crop returns
 * silently.
 */
package filter.makerpicapp.com.imagefilterapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.thienbinh.photoeffects.effectfire.R;

import filter.makerpicapp.com.imagefilterapp.activity.MySavedActivity;
import filter.makerpicapp.com.imagefilterapp.picture_picker.view.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.StorageUtils;
import unnamed.UriPathResolver;
import unnamed.VideoGridAdapter;

/**
 * Home screen. It shows a strip of saved videos, opens the picker for adding effects, and runs
 * the two-step base-then-crop flow for the upgrade screen.
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes compared in onActivityResult; the upgrade icon passes 1002 to the picker, and
     * results with 203 are read as crop output.
     */
    private static final int REQUEST_PICK_IMAGE_FROM_GALLERY = 66;
    private static final int REQUEST_TO_USE_IMAGE_FOR_UPGRADE = 1001;

    private static final int REQUEST_CHOOSE_AN_IMAGE_FROM_BASE = 1002;

    private static final int REQUEST_CHOOSE_AN_IMAGE_FOR_UPGRADE = 203;

    public RecyclerView savedList;

    public VideoGridAdapter savedAdapter;
    public RelativeLayout adContainer;

    /**
     * Shared by loadSavedVideos, which refills it, and the see-all tap, which passes this list to
     * MySavedActivity.
     */
    public ArrayList<String> savedPaths = new ArrayList<>();

    /**
     * baseImagePath is set when the base pick returns and is read again only when the later crop
     * result arrives, since both paths go to MainUpgradeActivity together.
     */
    public String baseImagePath;
    public String upgradeImagePath;

    public final void loadSavedVideos() {
        // Returns early until initSavedList has created the adapter and the inherited activity
        // reference is set.
        if (savedAdapter == null || activity == null) {
            return;
        }

        File savedDir = new File(StorageUtils.getVideoFolder(activity));

        // Cleared first so each call rebuilds the list rather than appending duplicates.
        savedPaths.clear();

        if (savedDir.exists() && savedDir.isDirectory()) {
            File[] files = savedDir.listFiles();

            // listFiles can return null for a directory that cannot be read; entries are used in
            // the order it returns them, without sorting.
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    String filePath = files[i].getPath() ;

                    // Any path containing ".temp" anywhere is left out, not only as an extension:
                    // both /v/a.temp.mp4 and /v/clip.temp are skipped.
                    if (!filePath.contains(".temp")) {
                        savedPaths.add(filePath);
                    }
                }
            }
        }

        // With no videos found, setItems is not called, so the adapter keeps whatever it showed
        // before.
        if (savedPaths.size() > 0) {
            savedAdapter.setItems(savedPaths);
        }
    }

    public ImageView moreAppIcon;
    public ImageView rateAppIcon;
    public ImageView addEffectsIcon;
    public ImageView upgradeIcon;
    public TextView seeAllView;

    public final void initViews() {
        seeAllView = (TextView) findViewById(R.id.tvSeeAll);
        seeAllView.setOnClickListener(this);

        savedList = (RecyclerView) findViewById(R.id.rcvMySaved);

        initSavedList();

        // Saved videos are loaded here only when requestStoragePermissions returns true.
        if (requestStoragePermissions()) {
            loadSavedVideos();
        }

        moreAppIcon = (ImageView) findViewById(R.id.iv_more_app);
        moreAppIcon.setOnClickListener(this);

        addEffectsIcon = (ImageView) findViewById(R.id.iv_add_effects);
        addEffectsIcon.setOnClickListener(this);

        rateAppIcon = (ImageView) findViewById(R.id.iv_rate_app);
        rateAppIcon.setOnClickListener(this);

        upgradeIcon = (ImageView) findViewById(R.id.ic_effect_upgrade);
        upgradeIcon.setOnClickListener(this);
    }

    public final void initSavedList() {
        // The adapter starts empty and is filled later by loadSavedVideos through setItems.
        savedAdapter = new VideoGridAdapter(this, new ArrayList<String>());

        savedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        savedList.setItemAnimator(new DefaultItemAnimator());
        savedList.setAdapter(savedAdapter);

        savedList.setAdapter(savedAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Toast toast;

        String mediaPath;

        // Each case either hands off and returns, or assigns toast and breaks so it is shown after
        // the switch; every break path must assign toast for the final show to compile.
        switch (requestCode) {
            case REQUEST_PICK_IMAGE_FROM_GALLERY:
                if (resultCode != RESULT_OK) {
                    toast = Toast.makeText(activity, getString(R.string.can_not_get_this_picture),
                            Toast.LENGTH_SHORT);

                    break;
                }

                // The picker returns the chosen paths as a serializable list under "outputList";
                // only the first entry is used.
                ArrayList<String> resultList = (ArrayList<String>) data.getSerializableExtra("outputList");

                if (resultList != null && resultList.size() > 0) {

                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("needAddEffectFire", resultList.get(0));
                    startActivity(intent);
                    finish();

                    return;
                }

                toast = Toast.makeText(activity, getString(R.string.can_not_get_this_picture), Toast.LENGTH_SHORT);

                break;


            case REQUEST_CHOOSE_AN_IMAGE_FROM_BASE:
                if (resultCode != RESULT_OK) {
                    toast = Toast.makeText(activity, "can not get this image !!", Toast.LENGTH_SHORT);
                    break;
                }

                // A successful result that carries no intent returns without a toast.
                if (data == null) {
                    return;
                }

                resultList = (ArrayList<String>) data.getSerializableExtra("outputList");

                if (resultList != null && resultList.size() > 0) {

                    baseImagePath = resultList.get(0);

                    // The cropper opens only when the picked file exists; otherwise the method
                    // returns with nothing shown.
                    if (baseImagePath != null && new File(baseImagePath).exists()) {

                        CropImage.activity(Uri.fromFile(new File(baseImagePath)))
                                .start(SplashActivity.this);
                    }

                    return;
                }

                toast = Toast.makeText(activity, "can not get this image !!", Toast.LENGTH_SHORT);
                break;

            case REQUEST_TO_USE_IMAGE_FOR_UPGRADE:
                if (resultCode != RESULT_OK) {
                    return;
                }

                if (data == null) {
                    return;
                }

                // The returned content Uri is turned into a file path by UriPathResolver; a
                // missing Uri or an empty path falls through to the toast.
                if (data.getData() != null) {
                    mediaPath = UriPathResolver.getPath(activity, data.getData());

                    if (!TextUtils.isEmpty(mediaPath)) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("needAddEffectFire", mediaPath);
                        startActivity(intent);

                        finish();

                        return;
                    }
                }

                toast = Toast.makeText(activity, "can not get this image !!", Toast.LENGTH_SHORT);
                break;

            case REQUEST_CHOOSE_AN_IMAGE_FOR_UPGRADE:
                // The crop result is read before the result code is checked; on a non-OK result it
                // is not used.
                CropImageView.CropResult result = CropImage.getActivityResult(data);

                if (resultCode != RESULT_OK) {
                    return;
                }

                Uri resultUri = result.getUri();

                showProgressDialog("Loading...");

                upgradeImagePath = resultUri.getPath();

                dismissProgressDialog();

                // An empty crop path stops here, so MainUpgradeActivity is started only with a
                // non-empty upgrade path.
                if (TextUtils.isEmpty(upgradeImagePath)) {
                    return;
                }

                // the cropped image goes on together with the base image picked before
                Intent intent = new Intent(activity, MainUpgradeActivity.class);
                intent.putExtra("upgradeImageFire", upgradeImagePath);
                intent.putExtra("baseImagePathFire", baseImagePath);

                startActivity(intent);

                finish();

                return;

            default:
                return;
        }

        toast.show();
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen, finishes this activity, then ends the whole process
        // with System.exit.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        initViews();

        adContainer = (RelativeLayout) findViewById(R.id.adMobViewStart);
        // The banner is added only after initViews has set up the views and the saved list.
        addBannerAd(adContainer);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_effect_upgrade:
                // Each picker launch waits on requestStoragePermissions returning true; when it
                // returns false, the tap does nothing further here.
                if (requestStoragePermissions()) {
                    // Request code 1002 routes the picker result to the base-image case in
                    // onActivityResult.
                    ImageSelectorActivity.start(this,1,2,false,false,false, REQUEST_CHOOSE_AN_IMAGE_FROM_BASE);
                }

                break;

            case R.id.tvSeeAll:
                Intent intent = new Intent(this, MySavedActivity.class);

                // The saved video paths collected by loadSavedVideos.
                intent.putStringArrayListExtra("extra_videos", savedPaths);
                startActivity(intent);

                break;

            case R.id.iv_more_app:
                // Opens the developer page in any app that handles ACTION_VIEW; if none can, the
                // exception is caught and the tap does nothing.
                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio");
                Intent goToPlayStore = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(goToPlayStore);
                } catch (ActivityNotFoundException e) {

                }

                break;

            case R.id.iv_add_effects:
                if (requestStoragePermissions()) {
                    // Started without an explicit request code, unlike the upgrade pick above.
                    ImageSelectorActivity.start(this,1,2,false,false,false);
                }

                break;

            case R.id.iv_rate_app:
                final String appName = getPackageName();
                try {
                    // Tries the market scheme first so a store app opens the listing, then falls
                    // back to the web listing for the same package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                }

                break;

            default:
                break;
        }
    }
}
