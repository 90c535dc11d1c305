package velvarel.batteryalert.utils;

import android.app.ProgressDialog;
import android.net.Uri;

public class CacheData {

    private static CacheData instant = null;
    private ProgressDialog currentDialog = null;
    private Uri mImageCaptureUri = null;
    private String urlAvatarTemp = "";

    public static CacheData getInstant() {
        if (instant == null) {
            instant = new CacheData();
        }

        return instant;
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
