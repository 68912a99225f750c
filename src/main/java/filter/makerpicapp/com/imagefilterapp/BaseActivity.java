/*
 * Gives the app's screens shared helpers: a storage permission check that asks for whatever is
 * missing, a reply to that request that opens the system picture chooser, one reusable progress
 * dialog the user cannot cancel, and ad calls passed on to Ads. The permission flow has two steps.
 * requestStoragePermissions returns false after asking, and onRequestPermissionsResult later
 * starts the chooser under 1001. A subclass that relies on this must therefore handle 1001 in
 * onActivityResult.
 */
package filter.makerpicapp.com.imagefilterapp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import unnamed.Ads;

/**
 * Shared base of the app's screens: storage permission, a progress dialog and the ad calls.
 */
public class BaseActivity extends Activity {
    public Activity activity = this;
    public Gson gson = new Gson();
    public ProgressDialog progressDialog;

    /**
     * Returns true when both storage permissions are held; otherwise asks for the missing ones
     * under code 1002 and returns false.
     */
    public boolean requestStoragePermissions() {
        // Both permissions are checked on every call, and only those not yet granted go into the
        // request. A second call after a partial grant asks only for the rest.
        String[] permissionNeed = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> missing = new ArrayList<>();
        for (String permission : permissionNeed) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1002);
            // False means the request is still pending. The user's answer arrives later in
            // onRequestPermissionsResult, not here.
            return false;
        }
        return true;
    }

    /**
     * Only the first result is checked: the first permission that was still missing. A grant of
     * 1002 opens an ACTION_PICK chooser rather than ImageSelectorActivity, and its picture comes
     * back as 1001.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so the length is checked
        // before index 0 is read.
        if (requestCode == 1002 && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
        }
    }

    public void showProgressDialog(String message) {
        // The dialog is built once and then reused, so later calls only change its message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        // Showing a dialog on a finishing activity can throw, so show is skipped then, although
        // the message has already been updated.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog was ever created or when it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void addBannerAd(RelativeLayout container) {
        Ads.addBanner(container);
    }

    public void loadInterstitialAd() {
        Ads.loadInterstitial();
    }

    public void showInterstitialAd() {
        Ads.showInterstitial(this);
    }
}
