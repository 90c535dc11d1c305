/*
 * Static helpers for a battery-alert app, covering progress dialogs, font and slide animations,
 * storage folders, image display, sharing, ringtone and media playback, device-state queries, time
 * formatting, locale switching and default alert preferences. Several helpers keep one shared
 * static object (a ProgressDialog, a MaterialDialog, a Ringtone, a MediaPlayer), and each show or
 * play call first dismisses or stops the previous one, so only one of each is tracked at a time.
 * The file helpers chain a base folder on external storage to a Pictures or Records subfolder, and
 * fall back to the storage root when a folder cannot be created. Language and alert defaults are
 * read from and written to SharedPreference under fixed string keys, which other screens are
 * expected to read back.
 */
package velvarel.batteryalert.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;
import com.niw.utility.UtilLibs;
import com.niw.utility.UtilityMain;
import com.niw.utility.other.ResizeHeightAnimation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;

public class Utils {
	public static final String FOLDER_NAME = "BatteryAlert";
	public static final String FOLDER_NAME_PICTURES = "Pictures";
	public static final String FOLDER_NAME_RECORDS = "Records";

	/**
	 * Built once, when the class is first loaded, from the external storage root plus the base
	 * folder name. It does not change if storage becomes available later.
	 */
	public static final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Utils.FOLDER_NAME;

	public static final String FORMAT_DATE = "yyyy-MM-dd";
	public static final String FORMAT_TIME = "HH:mm:ss";

	/**
	 * All UtilityMain flags are set before start is called, so they are already in place when
	 * start runs.
	 */
	public static void upLog(Context context) {
		UtilityMain.isRecordLog = true;
		UtilityMain.CRASH_RECORD = true;
		UtilityMain.DEBUG_E = false;
		UtilityMain.DEBUG_D = false;
		UtilityMain.DEBUG_N = false;
		UtilityMain.isUpLog = true;
		UtilityMain.start(context);
	}

	// check show progress and dismiss it
	private static ProgressDialog progressDialog = null;

	/**
	 * The field is cleared even when the dialog is no longer showing, so isShowProgress turns
	 * false afterwards. Exceptions thrown by dismiss, for example when its window is already gone,
	 * are logged rather than propagated.
	 */
	public static void dismissCurrentDialog() {
		try {
			if( progressDialog != null ) {
				if( progressDialog.isShowing() ) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			}
		} catch(Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * Reports whether a dialog is tracked, not whether it is visible. A dialog closed by the user
	 * still counts until dismissCurrentDialog is called.
	 */
	public static boolean isShowProgress(){
		return (progressDialog != null);
	}

	/**
	 * Any earlier dialog is dismissed first, so a second call replaces the first dialog instead of
	 * stacking another one on top. The context must be able to host a dialog window.
	 */
	public static void showProgressDialog(Context context, String message) {
		dismissCurrentDialog();
		progressDialog = new ProgressDialog( context );
		progressDialog.setMessage( message );
		progressDialog.show();
	}

	/**
	 * Walks the view tree depth-first and gives every leaf TextView a typeface loaded from assets.
	 * Button and EditText both extend TextView, so the cast holds. A new Typeface is created for
	 * each leaf. Each recursive call has its own catch, so if the asset is missing, each leaf
	 * fails separately and the parent loop moves on to the next child. Every view then keeps its
	 * old font.
	 */
	public static void overrideFonts(Context context, View v) {
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(context, child);
				}
			} else if (v instanceof TextView
					|| v instanceof Button
					|| v instanceof EditText) {
				Typeface type = Typeface.createFromAsset(context.getAssets(),
						"Trebuchet_MS.ttf");
				((TextView) v).setTypeface(type);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same traversal as above, but one caller-supplied typeface is shared by every leaf instead of
	 * loading an asset for each view.
	 */
	public static void overrideFonts(View v, Typeface typeface) {
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(child, typeface);
				}
			} else if (v instanceof TextView
					|| v instanceof Button
					|| v instanceof EditText) {
				((TextView) v).setTypeface(typeface);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Keys for the screen size kept in SharedPreference. Something must store them before the
	 * slide helpers run; otherwise the lookups return the default of 0.
	 */
	public enum Keys {SCREEN_HEIGHT, SCREEN_WIDTH}

	/**
	 * Showing makes the view visible before it animates to y = 0, so the slide can be seen. Hiding
	 * animates it down to the stored screen height and sets it GONE once the same duration has
	 * passed. The Handler is bound to the calling thread's Looper, so this must be called from a
	 * thread that has one, such as the main thread. If SCREEN_HEIGHT was never stored, the target
	 * is 0 and the view just disappears after the delay.
	 */
	public static void showViewFromBottom(final Context context, final View view, int duration, boolean isShow) {
		if( isShow ) {
			view.setVisibility(View.VISIBLE);
			ViewPropertyAnimator.animate(view).setDuration(duration).y(0);
		} else {
			ViewPropertyAnimator.animate(view).setDuration(duration).y(SharedPreference.getInt(context, Keys.SCREEN_HEIGHT, 0));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(View.GONE);
				}
			}, duration);
		}
	}

	/**
	 * Horizontal version: showing slides to x = 0, and hiding slides to the stored screen width (0
	 * if it was never stored).
	 */
	public static void showViewFromRight(final Context context, final View view, int duration, boolean isShow) {
		if( isShow ) {
			view.setVisibility(View.VISIBLE);
			ViewPropertyAnimator.animate(view).setDuration(duration).x(0);
		} else {
			ViewPropertyAnimator.animate(view).setDuration(duration).x(SharedPreference.getInt(context, Keys.SCREEN_WIDTH, 0));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, duration);
		}
	}

	/**
	 * Hiding uses the negative screen height, so the view leaves through the top edge. For
	 * example, a stored height of 1920 animates y to -1920, and the view is set GONE after the
	 * duration.
	 */
	public static void showViewFromTop(final Context context, final View view, int duration, boolean isShow) {
		if( isShow ) {
			view.setVisibility(View.VISIBLE);
			ViewPropertyAnimator.animate(view).setDuration(duration).y(0);
		} else {
			ViewPropertyAnimator.animate(view).setDuration(duration).y(-SharedPreference.getInt(context, Keys.SCREEN_HEIGHT, 0));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(View.GONE);
				}
			}, duration);
		}
	}

	/**
	 * Relies on getPackageInfo throwing NameNotFoundException for an unknown package. Only that
	 * exception maps to false; any other exception propagates.
	 */
	public static boolean isPackageExisted(Context context, String targetPackage) {
		PackageManager pm = context.getPackageManager();
		boolean existedPackage;

		try {
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
			existedPackage = true;
		} catch (PackageManager.NameNotFoundException e) {
			existedPackage = false;
		}

		return existedPackage;
	}

	/**
	 * The context must be an Activity. Otherwise the ClassCastException is caught and logged, and
	 * the keyboard stays open. The delayed retry runs on the calling thread's Looper, 200 ms
	 * later.
	 */
	public static void hiddenKeyboard(final Context context) {
		try {
			UtilLibs.hiddenSofwareKeyboard(context, ((Activity) context).getCurrentFocus());
		} catch (Exception e) {
			DebugLog.loge(e);
		}

		// hide once more after a short delay
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					UtilLibs.hiddenSofwareKeyboard(context, ((Activity) context).getCurrentFocus());
				} catch (Exception e) {
					DebugLog.loge(e);
				}
			}
		}, 200);
	}

	/**
	 * Holds only the folder from the most recent call. Each getNextFileName call computes it
	 * again.
	 */
	private static File mGalleryFolder;

	/**
	 * Returns a fresh file name built from the current millisecond, so two calls within the same
	 * millisecond return the same path. The file itself is not created. Returns null only when the
	 * resolved folder does not exist.
	 */
	public static File getNextFileName() {
		mGalleryFolder = createFoldersPictures();
		if (mGalleryFolder != null && mGalleryFolder.exists()) {
			return new File(mGalleryFolder, "IMG_" + System.currentTimeMillis() + ".jpg");
		}
		return null;
	}

	/**
	 * Holds the records folder from the most recent call to either getNextFileNameRecord overload.
	 */
	private static File mRecordFolder;

	/**
	 * Builds a Record_<millis>.3gp path in the records folder, falling back to the storage root.
	 * Returns null when that folder does not exist.
	 */
	public static File getNextFileNameRecord() {
		mRecordFolder = createFoldersRecords();
		if (mRecordFolder != null && mRecordFolder.exists()) {
			return new File(mRecordFolder, "Record_" + System.currentTimeMillis() + ".3gp");
		}
		return null;
	}

	/**
	 * An empty name falls back to the timestamp name. A non-empty name is used as given, with .3gp
	 * appended, so "memo.mp3" becomes "memo.mp3.3gp". A null name throws from isEmpty.
	 */
	public static File getNextFileNameRecord(String name) {
		mRecordFolder = createFoldersRecords();
		if (mRecordFolder != null && mRecordFolder.exists()) {
			String newName = name.isEmpty() ? "Record_" + System.currentTimeMillis() : name;
			return new File(mRecordFolder, newName + ".3gp");
		}
		return null;
	}

	/**
	 * Returns <storage>/BatteryAlert, creating it if needed. If mkdirs fails, the storage root is
	 * returned instead, so callers still get a directory to write into.
	 */
	private static File createBaseFolders() {
		File baseDir = Environment.getExternalStorageDirectory();
		if (baseDir == null) {
			return Environment.getExternalStorageDirectory();
		}
		File mFolder = new File(baseDir, FOLDER_NAME);
		if (!mFolder.exists()) {
			if (!mFolder.mkdirs()) {
				mFolder = Environment.getExternalStorageDirectory();
			}
		}
		return mFolder;
	}

	/**
	 * Resolves the Pictures subfolder under the base folder, creating it if needed. If that fails,
	 * the storage root is used, which differs from the base folder.
	 */
	private static File createFoldersPictures() {
		File baseDir = createBaseFolders();
		if (baseDir == null) {
			return Environment.getExternalStorageDirectory();
		}
		File mFolder = new File(baseDir, FOLDER_NAME_PICTURES);
		if (!mFolder.exists()) {
			if (!mFolder.mkdirs()) {
				mFolder = Environment.getExternalStorageDirectory();
			}
		}
		return mFolder;
	}

	/**
	 * Same as the pictures helper, but for the Records subfolder that the record file names are
	 * built in.
	 */
	private static File createFoldersRecords() {
		File baseDir = createBaseFolders();
		if (baseDir == null) {
			return Environment.getExternalStorageDirectory();
		}
		File mFolder = new File(baseDir, FOLDER_NAME_RECORDS);
		if (!mFolder.exists()) {
			if (!mFolder.mkdirs()) {
				mFolder = Environment.getExternalStorageDirectory();
			}
		}
		return mFolder;
	}

	/**
	 * A missing file is a no-op. The boolean returned by delete is ignored, so a failed deletion
	 * is silent.
	 */
	public static void deleteFile(String pathFile) {
		try {
			File file = new File(pathFile);
			if (file.exists())
				file.delete();
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * Decodes the file, re-encodes it as JPEG at quality 100 and Base64-encodes the bytes. So even
	 * a PNG input comes back as JPEG data. Base64.DEFAULT inserts line breaks in long output.
	 * Returns "" when the file cannot be decoded. The bitmap is recycled before returning, so it
	 * is not reused.
	 */
	public static String encodeImageBase64(String imagePath) {
		Bitmap bitmapOrg = BitmapFactory.decodeFile(imagePath);
		if (bitmapOrg == null)
			return "";
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		byte[] imageBytes = outputStream.toByteArray();
		String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
		bitmapOrg.recycle();
		return encodedImage;
	}

	/**
	 * Returns null when the text is not valid Base64, because decode throws and the exception is
	 * logged. It also returns null when the decoded bytes are not an image.
	 */
	public static Bitmap getBitMapFromBase64(String encodedImage) {
		Bitmap decodedByte = null;
		try {
			byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
			decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		} catch (Exception e) {
			DebugLog.loge(e);
		}
		return decodedByte;
	}

	/**
	 * The load is posted 10 ms later on the calling thread's Looper, so this must be called from a
	 * thread that has one. Exceptions from the loader are logged instead of thrown.
	 */
	public static void displayImage(final String uri, final ImageView imageView, final DisplayImageOptions options) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(uri, imageView, options);
				} catch (Exception e) {
					DebugLog.loge(e);
				}
			}
		}, 10);
	}

	/**
	 * One default image covers the loading, empty-URI and failure cases. Images are cached in
	 * memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, at the cost
	 * of alpha.
	 */
	public static DisplayImageOptions getOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.photo_default)
				.showImageForEmptyUri(R.mipmap.photo_default)
				.showImageOnFail(R.mipmap.photo_default)
				.cacheOnDisc(true)
				.cacheOnDisc()
				.cacheInMemory(true)
				.cacheInMemory()
				.resetViewBeforeLoading(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}

	/**
	 * An empty uri is swapped for a fixed non-empty string, because Picasso rejects an empty path.
	 * That load then fails, so the error image is shown and the callback's error path runs.
	 * Tagging requests with the context lets them be paused or cancelled per screen. A null uri
	 * throws.
	 */
	public static void displayImageWithPicasso(Context context, String uri, ImageView imageView, Callback callback) {
		String url = uri.isEmpty() ? "google.com" : uri;
		Picasso.with(context)
				.load(url)
				.placeholder(R.mipmap.photo_default)
				.error(R.mipmap.photo_default)
				.fit()
				.centerInside()
				.tag(context)
				.into(imageView, callback);
	}

	/**
	 * An empty uri returns at once and leaves the ImageView's current image in place. Asset URIs
	 * are passed to Picasso as strings. Anything else is treated as a filesystem path and loaded
	 * as a File. No callback is reported in either case.
	 */
	public static void displayImageWithPicasso(Context context, String uri, ImageView imageView) {
		if (uri.isEmpty()) return;

		if (uri.contains("file:///android_asset/")) {
			Picasso.with(context)
					.load(uri)
					.placeholder(R.mipmap.photo_default)
					.error(R.mipmap.photo_default)
					.fit()
					.centerInside()
					.tag(context)
					.into(imageView);
		} else {
			File file = null;
			try {
				file = new File(uri);
			} catch (Exception e) {
				DebugLog.loge(e);
			}

			if (file != null) {
				Picasso.with(context)
						.load(file)
						.placeholder(R.mipmap.photo_default)
						.error(R.mipmap.photo_default)
						.fit()
						.centerInside()
						.tag(context)
						.into(imageView);
			}
		}
	}

	/**
	 * Looks among the activities matching a message/rfc822 send for one whose package starts with
	 * the checked prefix, and targets the first match explicitly. If none matches, only a toast is
	 * shown and nothing is sent.
	 */
	public static void sendEmail(Context context, String title, String content, String email) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		emailIntent.putExtra(Intent.EXTRA_TEXT, content);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

		boolean resolved = false;
		List<ResolveInfo> resolvedInfoList = context.getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resolvedInfoList) {
			if (resolveInfo.activityInfo.packageName.startsWith("com.google.android.gm")) {
				emailIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				resolved = true;
				break;
			}
		}

		if (resolved) {
			context.startActivity(emailIntent);
		} else {
			UtilLibs.showToast(context, context.getResources().getString(R.string.lbl_alert_dont_have_gmail_app));
		}
	}

	/**
	 * An empty url shows a toast instead of sending. Otherwise a plain-text send intent is started
	 * without a chooser. If no activity can handle it, ActivityNotFoundException reaches the
	 * caller. A null url throws.
	 */
	public static void shareLink(Context context, String url) {
		if (url.isEmpty()) {
			UtilLibs.showToast(context, "Url is empty!");
		} else {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, url);
			sendIntent.setType("text/plain");
			context.startActivity(sendIntent);
		}
	}

	/**
	 * Duration is in milliseconds. The animation runs on the given view from its current state.
	 */
	public static void startResizeHeightViewAnimation(View view, long duration, int height) {
		ResizeHeightAnimation anim = new ResizeHeightAnimation(view, height);
		anim.setDuration(duration);
		view.startAnimation(anim);
	}

	/**
	 * Returns "" when the system reports no default ringtone, so callers can store the result
	 * without a null check.
	 */
	public static String getDefaultRingtone(Context context) {
		Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
		DebugLog.loge("defaultRingtoneUri: " + defaultRingtoneUri);
		return defaultRingtoneUri == null ? "" : defaultRingtoneUri.toString();
	}

	/**
	 * Returns "" when lookup fails. For example, if getRingtone returns null for an unknown URI,
	 * getTitle throws, the exception is caught, and the empty name comes back.
	 */
	public static String getNameRingtone(Context context, String path) {
		String name = "";
		try {
			Uri uri = Uri.parse(path);
			Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
			name = ringtone.getTitle(context);
		} catch (Exception e) {
			DebugLog.loge(e);
		}

		return name;
	}

	/**
	 * Returns a two-element array: [0] is the label String and [1] is the icon Drawable. Callers
	 * must cast both. If the package is not found, both slots stay null and nothing is logged.
	 */
	public static Object[] getApplicationInfo(Context context, String packageName) {
		Object objects[] = new Object[2];
		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(packageName, 0);

			Drawable icon = context.getPackageManager().getApplicationIcon(app);
			String name = String.valueOf(context.getPackageManager().getApplicationLabel(app));

			objects[0] = name;
			objects[1] = icon;
		} catch (Exception e) {
		}

		return objects;
	}

	/**
	 * Lists activities that appear in the launcher. Returns null, not an empty list, when the
	 * query throws, so callers must check for null.
	 */
	public static List<ResolveInfo> getApplicationInstalled(Context context) {
		List<ResolveInfo> apps = null;
		try {
			final PackageManager pm = context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			apps = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			DebugLog.loge(e);
		}
		return apps;
	}

	/**
	 * Pads single digits with a leading zero: 7 gives "07", while 12 gives "12" unchanged.
	 */
	public static String digitTwoNumber(int number) {
		String output = String.valueOf(number);
		if (number < 10) {
			output = "0" + number;
		}
		return output;
	}

	/**
	 * The one ringtone this class plays. A new play stops it first, so alerts never overlap.
	 */
	private static Ringtone ringtone;

	/**
	 * The previous ringtone is stopped before the new one is looked up. If getRingtone returns
	 * null, play throws, the exception is logged, and nothing is playing afterwards.
	 */
	public static void playRingtone(Context context, String path) {
		try {
			Uri uri = Uri.parse(path);
			stopCurrentRingtone();
			ringtone = RingtoneManager.getRingtone(context, uri);
			ringtone.play();
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * Stops only if the ringtone is playing. The field is not cleared, so a later call just checks
	 * isPlaying again.
	 */
	public static void stopCurrentRingtone() {
		if (ringtone != null && ringtone.isPlaying())
			ringtone.stop();
	}

	/**
	 * The single player used by playMedia. Each new playback releases the previous player.
	 */
	private static MediaPlayer mediaPlayer;

	/**
	 * prepare is synchronous, so this blocks the calling thread until the file is ready. Once
	 * playback completes, the listener releases the player and nulls the field. On any failure the
	 * half-built player stays assigned until the next stopCurrentMedia releases it.
	 */
	public static void playMedia(final Context context, String path) {
		stopCurrentMedia();
		try {
			mediaPlayer = new MediaPlayer();
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			mediaPlayer.setDataSource(context, uri);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopCurrentMedia();
				}
			});
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * isPlaying can throw IllegalStateException when the player is in an invalid state, so that
	 * check is guarded. release and the null assignment always run, so this is safe to call
	 * repeatedly.
	 */
	public static void stopCurrentMedia() {
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) mediaPlayer.stop();
			} catch (Exception e) {
				DebugLog.loge(e);
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Walks directories depth-first and appends matches to the caller's list, without clearing it
	 * first. The suffix test is case-sensitive, so "song.MP3" is skipped. listFiles returns null
	 * for unreadable directories, and those are skipped.
	 */
	public static void getAllMusicFile(ArrayList<File> arrMusicFile, File dir) {
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						getAllMusicFile(arrMusicFile, files[i]);
					} else if (files[i].getAbsolutePath().endsWith(".mp3") ||
							files[i].getAbsolutePath().endsWith(".3gp")) {
						arrMusicFile.add(files[i]);
					}
				}
			}
		}
	}

	/**
	 * Reports whether the mobile network is connected or connecting, not whether mobile data is
	 * switched on. On devices without a mobile network the info is null, so the result is false.
	 * Exceptions are swallowed and also give false.
	 */
	public static boolean getMobileDataState(Context context) {
		boolean mobileEnabled = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileNetwork != null) {
				mobileEnabled = mobileNetwork.isConnectedOrConnecting();
			}
		} catch (Exception e) {
		}
		return mobileEnabled;
	}

	/**
	 * Reports whether the Wi-Fi radio is enabled, whether or not it is connected. Any exception is
	 * logged and gives false.
	 */
	public static boolean getWifiState(Context context) {
		boolean enabled = false;
		try {
			WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			enabled = mWifi.isWifiEnabled();
		} catch (Exception e) {
			DebugLog.loge(e);
		}

		return enabled;
	}

	/**
	 * getDefaultAdapter returns null on devices without Bluetooth. The resulting exception is
	 * caught, so the method returns false.
	 */
	public static boolean getBluetoothState() {
		boolean enabled = false;
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			enabled = bluetoothAdapter.isEnabled();
		} catch (Exception e) {
			DebugLog.loge(e);
		}

		return enabled;
	}

	@SuppressWarnings("deprecation")
	public static boolean getAirplaneState(Context context) {
		boolean isEnabled = false;
		try {
			if (Build.VERSION.SDK_INT >= 17) {
				isEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
			} else {
				isEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
			}
		} catch (Exception e) {
			DebugLog.loge(e);
		}

		return isEnabled;
	}

	/**
	 * True only in normal ringer mode. Silent, vibrate and any other mode give false.
	 */
	public static boolean getSoundState(Context context) {
		boolean enabled = false;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				enabled = false;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				enabled = false;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				enabled = true;
				break;
		}
		return enabled;
	}

	/**
	 * True only in vibrate mode, so this and getSoundState are never both true.
	 */
	public static boolean getVibrateState(Context context) {
		boolean status = false;
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		switch (am.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				status = false;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				status = true;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				status = false;
				break;
		}

		return status;
	}

	/**
	 * Checks only the GPS provider, not network location. Any exception gives false.
	 */
	public static boolean getGPSState(Context context) {
		boolean status = false;
		try {
			LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			status = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			DebugLog.loge(e);
		}
		return status;
	}

	/**
	 * Returns the raw system brightness value, or 0 when the setting is missing. It does not
	 * reflect auto-brightness adjustments.
	 */
	public static int getCurrentBrightness(Context context) {
		int brightness = 0;
		ContentResolver contentResolver = context.getContentResolver();
		try {
			brightness = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			DebugLog.loge("Cannot access system brightness");
			e.printStackTrace();
		}
		return brightness;
	}

	/**
	 * False when the mode is manual and also when the setting cannot be read. The initial true is
	 * always overwritten.
	 */
	public static boolean isAutoBrightnessMode(Context context) {
		boolean result = true;

		ContentResolver contentResolver = context.getContentResolver();
		try {
			int brightnessMode = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE);
			if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * Tries the store app's market scheme first. If no app handles it, a toast is shown and the
	 * same intent is retried with the web page URL. That second start is not guarded, so it can
	 * still throw.
	 */
	public static void gotoStore(Context context, String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getResources().getString(R.string.lbl_alert_dont_have_market_app),
					Toast.LENGTH_LONG).show();
			myAppLinkToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			context.startActivity(myAppLinkToMarket);
		}
	}

	/**
	 * Returns true on the first listed directory that contains an su file. Only file existence is
	 * checked, not whether the file can be executed.
	 */
	public static boolean isRooted() {
		String[] places = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
				"/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
		for (String where : places) {
			if (new File(where + "su").exists()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The Material-style indeterminate dialog. It is tracked apart from progressDialog, with the
	 * same single-instance rule.
	 */
	private static MaterialDialog progress = null;

	/**
	 * Replaces any open indeterminate dialog. The flag chooses the horizontal bar style instead of
	 * the circular one.
	 */
	public static void showIndeterminateProgressDialog(Context context, boolean horizontal) {
		dismissCurrentIndeterminateProgressDialog();
		progress = new MaterialDialog.Builder(context)
				.content(R.string.lbl_please_wait)
				.progress(true, 0)
				.progressIndeterminateStyle(horizontal)
				.show();
	}

	/**
	 * Clears the field even if the dialog was already closed, so the next show starts fresh.
	 */
	public static void dismissCurrentIndeterminateProgressDialog() {
		if (progress != null) {
			if (progress.isShowing()) {
				progress.dismiss();
			}
			progress = null;
		}
	}

	/**
	 * Picks the largest unit that fits, and smaller remainders are dropped. For example, 5,400,000
	 * ms gives hours = 1 and minutes = (5,400,000 − 3,600,000) / 60,000 = 30, formatted with "1"
	 * and "30". 150,000 ms gives "2" minutes, because the 30 seconds are dropped. 999 ms or any
	 * negative value gives 0 seconds, which returns the unknown label.
	 */
	public static String parseTimeToString(Context context, long timeRemaining) {
		String timeRemainingString;
		if( timeRemaining >= 3600000L ) {
			int hours = (int) (timeRemaining / 3600000L);
			int minutes = (int) ((timeRemaining - 3600000 * hours) / 60000L);
			timeRemainingString = String.format(context.getString(R.string.format_hours_minutes), String.valueOf(hours), String.valueOf(minutes));
		} else if( timeRemaining >= 60000L ) {
			int minutes = (int) (timeRemaining / 60000L);
			timeRemainingString = String.format(context.getString(R.string.format_minutes), String.valueOf(minutes));
		} else {
			int seconds = (int) (timeRemaining / 1000L);
			if( seconds <= 0 ) {
				timeRemainingString = context.getString(R.string.lbl_unknown);
			} else {
				timeRemainingString = String.format(context.getString(R.string.format_seconds), String.valueOf(seconds));
			}
		}
		return timeRemainingString;
	}

	/**
	 * Only USB and wireless have their own default. Every other value, including AC and 0 for
	 * unplugged, gets the AC default.
	 */
	public static long getTimeChargeDefault(int plugged) {
		long timeChargeRemaining;
		if( plugged == BatteryManager.BATTERY_PLUGGED_USB ){
			timeChargeRemaining = Constants.timeChargeByUSB;
		} else if( plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS ){
			timeChargeRemaining = Constants.timeChargeByWifi;
		} else {
			timeChargeRemaining = Constants.timeChargeByAC;
		}

		return timeChargeRemaining;
	}

	/**
	 * Reads the charge time for the plug type from the JSON, using the AC key for every value
	 * other than USB or wireless. A missing key, a non-numeric value or a null object falls back
	 * to the AC default constant.
	 */
	public static long getTimeChargeByType(int plugged, JSONObject jsonObject) {
		try {
			long timeChargeRemaining;
			if( plugged == BatteryManager.BATTERY_PLUGGED_USB ){
				timeChargeRemaining = jsonObject.getLong("TIME_CHARGE_USB");
			} else if( plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS ){
				timeChargeRemaining = jsonObject.getLong("TIME_CHARGE_WIFI");
			} else {
				timeChargeRemaining = jsonObject.getLong("TIME_CHARGE_AC");
			}
			return timeChargeRemaining;
		} catch (Exception e) {
			DebugLog.loge(e);
		}
		return Constants.timeChargeByAC;
	}

	/**
	 * Legacy codes are migrated first. On the first run, with no stored default, the system locale
	 * is saved under both keys and the method calls itself once. The saved value contains at least
	 * "_", so it is never empty and the second pass takes the else branch. Codes are parsed as
	 * language_COUNTRY. If there is no country part, the split index throws and the system locale
	 * is kept.
	 */
	public static void setDefaultLanguage(Context context, boolean restartActivity) {
		updateOldData(context);

		String language_code_default = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		DebugLog.loge("LANGUAGES_DEFAULT: " + (SharedPreference.get(context, "LANGUAGES_DEFAULT", "")));
		if (SharedPreference.get(context, "LANGUAGES_DEFAULT", "").isEmpty()) {
			SharedPreference.set(context, "LANGUAGES_DEFAULT", language_code_default);
			SharedPreference.set(context, "LANGUAGES_PREFERENCES", language_code_default);
			Utils.setDefaultLanguage(context, restartActivity);
		} else {
			String location = SharedPreference.get(context, "LANGUAGES_PREFERENCES", "en_US");
			Locale myLocale = Locale.getDefault();
			try {
				myLocale = new Locale(location.split("\\_")[0], location.split("\\_")[1]);
			} catch (Exception e) {
			}

			Resources res = context.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			// Changes the locale on this context's resources. Screens already drawn keep their old
			// strings until they are recreated, which is why a restart may follow.
			conf.locale = myLocale;
			res.updateConfiguration(conf, dm);

			// language preference changed: store it and optionally restart
			if (!SharedPreference.get(context, "LANGUAGES_DEFAULT", "").equals(SharedPreference.get(context, "LANGUAGES_PREFERENCES", "en"))) {
				SharedPreference.set(context, "LANGUAGES_DEFAULT", SharedPreference.get(context, "LANGUAGES_PREFERENCES", "en"));
				if (restartActivity) {
					try {
						// The restart only works when the context is an Activity. Otherwise the
						// cast fails after the new screen has already started, and the exception
						// is swallowed.
						Intent refresh = new Intent(context, HomeActivity.class);
						context.startActivity(refresh);
						((Activity) context).finish();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Turns bare two-letter codes saved in the older format into language_COUNTRY, so "en" becomes
	 * "en_US". Codes that already have a country, or are not listed, are written back unchanged.
	 * Only an empty stored value is left alone.
	 */
	private static void updateOldData(Context context) {
		// update old
		String language_code_default = SharedPreference.get(context, "LANGUAGES_PREFERENCES", "en_US");
		if (language_code_default.equals("en")) {
			language_code_default += "_US";
		} else if (language_code_default.equals("vi")) {
			language_code_default += "_VN";
		} else if (language_code_default.equals("zh")) {
			language_code_default += "_TW";
		} else if (language_code_default.equals("zh")) {
			language_code_default += "_CN";
		} else if (language_code_default.equals("ru")) {
			language_code_default += "_RU";
		} else if (language_code_default.equals("pt")) {
			language_code_default += "_PT";
		} else if (language_code_default.equals("it")) {
			language_code_default += "_IT";
		} else if (language_code_default.equals("es")) {
			language_code_default += "_ES";
		} else if (language_code_default.equals("cs")) {
			language_code_default += "_CZ";
		} else if (language_code_default.equals("sv")) {
			language_code_default += "_SE";
		}

		if (!language_code_default.isEmpty()) {
			SharedPreference.set(context, "LANGUAGES_PREFERENCES", language_code_default);
		}
	}

	/**
	 * Overwrites the notification and alert toggles unconditionally, so calling this again resets
	 * any user choices.
	 */
	public static void setDefaultSettings(Context context) {
		SharedPreference.setBoolean(context, "SHOW_BATTERY_STATUS_NOTIFICATION", true);
		SharedPreference.setBoolean(context, "SHOW_OPTIONS_STATUS_NOTIFICATION", false);
		SharedPreference.setBoolean(context, "SHOW_ALERT_BATTERY_LOW", true);
		SharedPreference.setBoolean(context, "SHOW_ALERT_BATTERY_FULL", true);
		SharedPreference.setBoolean(context, "SHOW_ALERT_DIALOG_BATTERY_LOW", true);
		SharedPreference.setBoolean(context, "SHOW_ALERT_DIALOG_BATTERY_FULL", true);
	}

	/**
	 * Resets both the low-battery and full-battery dialog settings.
	 */
	public static void setDefaultAlertDialogValue(Context context) {
		setDefaultValueAlertDialogBatteryLow(context);
		setDefaultValueAlertDialogBatteryFull(context);
	}

	/**
	 * Overwrites every low-battery dialog preference with resource defaults. The image paths are
	 * cleared to "". The sound path is the current default ringtone, or "" if there is none.
	 * SOUND_BATTERY_LOW stores the string form of the system default ringtone URI instead.
	 */
	public static void setDefaultValueAlertDialogBatteryLow(Context context) {
		SharedPreference.set(context, "PREF_TEXT_TITLE_BATTERY_LOW", context.getString(R.string.lbl_title_low_battery));
		SharedPreference.set(context, "PREF_TEXT_MESSAGE_BATTERY_LOW", context.getString(R.string.lbl_message_battery_low));
		SharedPreference.set(context, "PREF_TEXT_BUTTON_CANCEL_BATTERY_LOW", context.getString(R.string.lbl_cancel));
		SharedPreference.set(context, "PREF_TEXT_BUTTON_OK_BATTERY_LOW", context.getString(R.string.lbl_charge));
		SharedPreference.setInt(context, "PREF_COLOR_BUTTON_BATTERY_LOW", context.getResources().getColor(R.color.colorPrimary));
		SharedPreference.setInt(context, "PREF_COLOR_TITLE_BATTERY_LOW", context.getResources().getColor(R.color.dark));
		SharedPreference.setInt(context, "PREF_COLOR_MESSAGE_BATTERY_LOW", context.getResources().getColor(R.color.black_semi_transparent));
		SharedPreference.set(context, "PREF_PATH_SOUND_BATTERY_LOW", Utils.getDefaultRingtone(context));
		SharedPreference.setBoolean(context, "PREF_PLAY_SOUND_BATTERY_LOW", true);
		SharedPreference.setBoolean(context, "PREF_VIBRATE_BATTERY_LOW", true);
		SharedPreference.setInt(context, "BATTERY_LOW_LEVEL", Constants.DEFAULT_LOW_LEVEL);
		SharedPreference.set(context, "BATTERY_LOW_MESSAGE", context.getString(R.string.lbl_message_battery_low));
		SharedPreference.set(context, "SOUND_BATTERY_LOW", String.valueOf(Settings.System.DEFAULT_RINGTONE_URI));
		SharedPreference.set(context, "PREF_PATH_IMAGE_SMALL_TITLE_BATTERY_LOW", "");
		SharedPreference.set(context, "PREF_PATH_IMAGE_FULL_TITLE_BATTERY_LOW", "");
		SharedPreference.set(context, "PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_LOW", "");
	}

	/**
	 * Mirror of the low-battery defaults under the FULL keys. It uses the full-battery strings,
	 * the OK label for the confirm button, and the default full level.
	 */
	public static void setDefaultValueAlertDialogBatteryFull(Context context) {
		SharedPreference.set(context, "PREF_TEXT_TITLE_BATTERY_FULL", context.getString(R.string.lbl_title_full_battery));
		SharedPreference.set(context, "PREF_TEXT_MESSAGE_BATTERY_FULL", context.getString(R.string.lbl_message_battery_full));
		SharedPreference.set(context, "PREF_TEXT_BUTTON_CANCEL_BATTERY_FULL", context.getString(R.string.lbl_cancel));
		SharedPreference.set(context, "PREF_TEXT_BUTTON_OK_BATTERY_FULL", context.getString(R.string.lbl_ok));
		SharedPreference.setInt(context, "PREF_COLOR_BUTTON_BATTERY_FULL", context.getResources().getColor(R.color.colorPrimary));
		SharedPreference.setInt(context, "PREF_COLOR_TITLE_BATTERY_FULL", context.getResources().getColor(R.color.dark));
		SharedPreference.setInt(context, "PREF_COLOR_MESSAGE_BATTERY_FULL", context.getResources().getColor(R.color.black_semi_transparent));
		SharedPreference.set(context, "PREF_PATH_SOUND_BATTERY_FULL", Utils.getDefaultRingtone(context));
		SharedPreference.setBoolean(context, "PREF_PLAY_SOUND_BATTERY_FULL", true);
		SharedPreference.setBoolean(context, "PREF_VIBRATE_BATTERY_FULL", true);
		SharedPreference.setInt(context, "BATTERY_FULL_LEVEL", Constants.DEFAULT_FULL_LEVEL);
		SharedPreference.set(context, "BATTERY_FULL_MESSAGE", context.getString(R.string.lbl_message_battery_full));
		SharedPreference.set(context, "SOUND_BATTERY_FULL", String.valueOf(Settings.System.DEFAULT_RINGTONE_URI));
		SharedPreference.set(context, "PREF_PATH_IMAGE_SMALL_TITLE_BATTERY_FULL", "");
		SharedPreference.set(context, "PREF_PATH_IMAGE_FULL_TITLE_BATTERY_FULL", "");
		SharedPreference.set(context, "PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_FULL", "");
	}

	/**
	 * Maps a BatteryManager status code to a localized label. Any value not listed returns the
	 * unknown label.
	 */
	public static String getBatteryStatus(Context context, int status) {
		switch (status) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
				return context.getString(R.string.lbl_charging);
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				return context.getString(R.string.lbl_discharging);
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				return context.getString(R.string.lbl_not_charging);
			case BatteryManager.BATTERY_STATUS_FULL:
				return context.getString(R.string.lbl_battery_full);
			default:
				return context.getString(R.string.lbl_unknown);
		}
	}

	/**
	 * Maps a BatteryManager health code to a localized label. Any other code returns the unknown
	 * label.
	 */
	public static String getBatteryHealth(Context context, int health) {
		switch (health) {
			case BatteryManager.BATTERY_HEALTH_GOOD:
				return context.getString(R.string.lbl_battery_good);
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				return context.getString(R.string.lbl_battery_overheat);
			case BatteryManager.BATTERY_HEALTH_DEAD:
				return context.getString(R.string.lbl_battery_dead);
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				return context.getString(R.string.lbl_battery_over_voltage);
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				return context.getString(R.string.lbl_battery_unspecified_failure);
			default:
				return context.getString(R.string.lbl_unknown);
		}
	}

	/**
	 * Maps the plugged extra to a label. 0 (on battery) and any other value return the unknown
	 * label.
	 */
	public static String getPlugType(Context context, int plugged) {
		switch (plugged) {
			case BatteryManager.BATTERY_PLUGGED_AC:
				return context.getString(R.string.lbl_plug_ac);
			case BatteryManager.BATTERY_PLUGGED_USB:
				return context.getString(R.string.lbl_plug_usb);
			case BatteryManager.BATTERY_PLUGGED_WIRELESS:
				return context.getString(R.string.lbl_plug_wireless);
			default:
				return context.getString(R.string.lbl_unknown);
		}
	}
}
