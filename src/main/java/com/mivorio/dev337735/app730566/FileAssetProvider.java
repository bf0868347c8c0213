/*
 * Exposes files from the app's assets through content URIs and reports every file as a JPEG. The
 * URI path without its leading slash is used as the asset path. Both open methods return
 * AssetManager.openFd descriptors and turn an IOException into FileNotFoundException with a
 * localized message naming the URI. query returns one row with the name, MIME type and data, plus
 * the size when the asset length could be read. Insert, delete, update and openFile change
 * nothing. onCreate must run first, because it sets the asset manager the other methods use.
 */
package com.mivorio.dev337735.app730566;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate from the provider's context and used by every open and query call.
     */
    private AssetManager assetManager;

    private static String getOpenFailureMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        //not supported
        return 0;
    }

    public String getType(Uri uri) {
        // Fixed type for any URI, including ones with no matching asset.
        return "image/jpeg";
    }

    public Uri insert(Uri uri, ContentValues values) {
        // Null tells callers that no row was inserted.
        return null;
    }

    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading slash, so path "/img/a.jpg" becomes asset "img/a.jpg"; openFd fails on
        // assets stored compressed, which then surfaces as FileNotFoundException.
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null)
            throw new FileNotFoundException(getOpenFailureMessage(uri));
        try {
            return assetManager.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenFailureMessage(uri));
        }
    }

    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mode, Bundle extras)
            throws FileNotFoundException {
        // Same path mapping and error handling as openAssetFile; mode and extras are ignored.
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null)
            throw new FileNotFoundException(getOpenFailureMessage(uri));
        try {
            return assetManager.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenFailureMessage(uri));
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String assetPath = uri.getPath().substring(1);
        AssetFileDescriptor fd = null;
        // Zero means the length is unknown; an asset of zero bytes is treated the same way.
        long assetLength = 0;
        if (assetPath != null) {
            try {
                fd = assetManager.openFd(assetPath);
                if (fd != null) {
                    assetLength = fd.getLength();
                    // Only the length is needed, so the descriptor is closed right away.
                    fd.close();
                }
            } catch (IOException e) {
                // keep whatever length was read before the failure
            }
        }
        String[] columnNames;
        // When the length is unknown the SIZE column is left out, so callers must not expect a
        // fixed column set.
        if (assetLength == 0)
            columnNames = new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        else
            columnNames = new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columnNames);

        if (assetLength == 0)
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        else
            cursor.addRow(new Object[]{uri.getLastPathSegment(), assetLength, "image/jpeg", uri.getLastPathSegment()});
        return cursor;
    }

    /**
     * Reports zero rows changed for every call.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        //not supported
        return 0;
    }
}
