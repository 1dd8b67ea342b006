/*
 * Stand-in, not the real service: Android's media provider, which belongs to the device and which
 * Robolectric does not have. A test registers it for the authority "media" with
 * Robolectric.setupContentProvider. Each insert makes a row <collection>/N backed by a file of its
 * own (listed by files()); openFile opens that file, a query of the row gives its path as _data, and
 * the call "scan_file" answers the uri of the row with that path, as MediaStore.scanFile reads it.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {

    private final Map<Uri, File> rows = new LinkedHashMap<>();
    private int lastId;

    /** The files of the rows, in the order they were inserted. */
    public synchronized List<File> files() {
        return new ArrayList<>(rows.values());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri collection, ContentValues values) {
        File dir = new File(getContext().getCacheDir(), "media");
        int id = ++lastId;
        File file = new File(dir, id + ".jpg");
        try {
            dir.mkdirs();
            file = file.getCanonicalFile();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(collection, id);
        rows.put(row, file);
        return row;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = rows.get(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
        File file = rows.get(uri);
        if (file != null) {
            cursor.addRow(new Object[] {file.getPath()});
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return rows.containsKey(uri) ? 1 : 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = rows.remove(uri);
        if (file == null) {
            return 0;
        }
        file.delete();
        return 1;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle out = new Bundle();
        for (Map.Entry<Uri, File> row : rows.entrySet()) {
            if (row.getValue().getPath().equals(arg)) {
                out.putParcelable(Intent.EXTRA_STREAM, row.getKey());
            }
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
