/*
 * Holds in-memory values shared across the process, namely a progress dialog, an image capture URI
 * and a temporary avatar URL, reached through one lazily created instance.
 */
package velvarel.batteryalert.utils;

import android.app.ProgressDialog;
import android.net.Uri;

public class CacheData {

    /**
     * Created on the first getInstance call; the null check is not synchronized.
     */
    private static CacheData instance = null;
    private ProgressDialog currentDialog = null;
    private Uri mImageCaptureUri = null;
    /**
     * Starts as an empty string, not null, so callers can read it before it is set.
     */
    private String urlAvatarTemp = "";

    public static CacheData getInstance() {
        if (instance == null) {
            instance = new CacheData();
        }

        return instance;
    }

    public Uri getmImageCaptureUri() {
        return mImageCaptureUri;
    }

    public void setmImageCaptureUri(Uri mImageCaptureUri) {
        this.mImageCaptureUri = mImageCaptureUri;
    }

    public ProgressDialog getCurrentDialog() {
        return currentDialog;
    }

    public void setCurrentDialog(ProgressDialog currentDialog) {
        this.currentDialog = currentDialog;
    }

    public String getUrlAvatarTemp() {
        return urlAvatarTemp;
    }

    public void setUrlAvatarTemp(String urlAvatarTemp) {
        this.urlAvatarTemp = urlAvatarTemp;
    }
}
