package cn.mellerex.apptest;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Host part: the media provider the camera intent asks about (since API 30 starting
 * ACTION_IMAGE_CAPTURE with a file:// EXTRA_OUTPUT asks it to scan the file; the host has none):
 * answers with the file's own Uri, and finds recorded videos and their thumbnails.
 */
public class MediaScanProvider extends ContentProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The recorded videos (by DATA) and their thumbnails (by VIDEO_ID) the scanner found. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Without a selection argument, no cursor is returned at all, not even an empty one.
        if (selectionArgs == null || selectionArgs.length == 0) {
            return null;
        }
        // The Uri is matched by a substring of its path, so any path containing video/media lands
        // here.
        if (uri.getPath().contains("video/media")) {
            File video = new File(selectionArgs[0]);
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATE_MODIFIED});
            // A file that does not exist gives an empty cursor, not null.
            if (video.exists()) {
                // The duration is always 12000. DATE_MODIFIED is in seconds, so 1700000000123 ms
                // becomes 1700000000.
                c.addRow(new Object[] {videoId(video), video.getPath(), video.getName(), String.valueOf(video.length()), 12000,
                        "video/mp4", (int) (video.lastModified() / 1000)});
            }
            return c;
        }
        if (uri.getPath().contains("video/thumbnails")) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID});
            for (File thumb : thumbnails) {
                // Thumbnails are matched by the name "<VIDEO_ID>.jpg", with selectionArgs[0] as
                // the id text, so "42" matches only "42.jpg".
                if (thumb.getName().equals(selectionArgs[0] + ".jpg")) {
                    c.addRow(new Object[] {thumb.getPath(), selectionArgs[0]});
                }
            }
            return c;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Thumbnails the media provider keeps for scanned videos, named VIDEO_ID.jpg. */
    public static final List<File> thumbnails = new ArrayList<File>();

    /**
     * The id comes from the path's hash with the sign bit cleared, so the same path always gives
     * the same id. A hash of -5 (0xFFFFFFFB) gives 2147483643.
     */
    public static long videoId(File video) {
        return video.getPath().hashCode() & 0x7fffffffL;
    }
}
