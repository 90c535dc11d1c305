/*
 * Answers every query with one row built from the requested columns: _id gives 1, _data gives the
 * static data path, and any other column gives its own name with double quotes removed. Inserts,
 * updates, deletes and type lookups do nothing.
 */
package velvarel.batteryalert.view;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** The phone's media store as the app reads it: one ringtone, and the file behind a picked image. */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Static, so it is shared by every instance and every test, and keeps the last path assigned;
     * a test sets it just before the lookup that should resolve to that file.
     */
    public static String data = "";

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String sort) {
        Object[] row = new Object[columns.length];
        for (int i = 0; i < row.length; i++) {
            row[i] = columns[i].equals("_id") ? (Object) 1L : columns[i].equals("_data") ? data : columns[i].replace("\"", "");
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(row);
        return cursor;
    }

    public boolean onCreate() { return true; }
    public String getType(Uri uri) { return null; }
    public Uri insert(Uri uri, ContentValues values) { return null; }
    public int delete(Uri uri, String s, String[] a) { return 0; }
    public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
