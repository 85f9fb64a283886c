package host;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.android.controller.ContentProviderController;

/**
 * The device's media store: Robolectric's, with what a phone's does on an insert besides. The
 * folders of an entry's RELATIVE_PATH are made; an entry's file takes its DISPLAY_NAME when no
 * file of that name stands in its folder yet; an entry whose name has no known file type and no
 * MIME type is kept as a plain file, and one whose MIME type has no file extension of its own
 * keeps its name as given. All else is handed on to Robolectric's.
 */
final class DeviceMediaStore extends ContentProvider {
    private final ContentProvider mStore;

    private DeviceMediaStore(ContentProvider store) {
        mStore = store;
    }

    /** Puts itself in front of the media store of the current device. */
    static void install() {
        try (ContentProviderClient client = App.context().getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY)) {
            ContentProviderController.of(new DeviceMediaStore(client.getLocalContentProvider())).create(MediaStore.AUTHORITY);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (path != null) new File(Environment.getExternalStorageDirectory(), path).mkdirs();
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME), type = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        MimeTypeMap types = MimeTypeMap.getSingleton();
        String own = name == null ? null : types.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        ContentValues kept = new ContentValues();
        Uri entry;
        if (name == null || (type == null ? own != null : types.getExtensionFromMimeType(type) != null)) entry = mStore.insert(uri, values);
        else {
            // A name of no known type, or a type with no extension of its own: a phone keeps the name
            // as given, under the given type or as a plain file. Robolectric's store is handed a type
            // it takes, and the entry is then set right.
            values = new ContentValues(values);
            values.put(MediaStore.MediaColumns.MIME_TYPE, own != null ? own : "application/octet-stream");
            entry = mStore.insert(uri, values);
            kept.put(MediaStore.MediaColumns.MIME_TYPE, type != null ? type : "application/octet-stream");
            kept.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        }
        if (entry == null || name == null) return entry;
        // Robolectric's store gives each file a name of its own; a phone's names it as the entry, when that name is free.
        try (Cursor c = mStore.query(entry, new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            c.moveToFirst();
            File file = new File(new File(c.getString(0)).getParentFile(), kept.containsKey(MediaStore.MediaColumns.DISPLAY_NAME) ? name : c.getString(1));
            if (!file.exists()) kept.put(MediaStore.MediaColumns.DATA, file.getPath());
        }
        if (kept.size() > 0) mStore.update(entry, kept, null, null);
        return entry;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return mStore.query(uri, projection, selection, args, order);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        return mStore.query(uri, projection, queryArgs, signal);
    }

    @Override
    public String getType(Uri uri) {
        return mStore.getType(uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mStore.delete(uri, selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mStore.update(uri, values, selection, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return mStore.openFile(uri, mode);
    }
}
