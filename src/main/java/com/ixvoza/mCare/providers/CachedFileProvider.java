/*
 * Serves read-only files from the app cache directory, but only for paths listed in the JSON file
 * cached.authority kept in that directory. onCreate reads the list once and registers each entry
 * as a path pattern under the authority com.ixvoza.mCare.providers.cached with match code 1.
 * openFile accepts only matching URIs and resolves the URI path against the cache directory, while
 * delete, insert, query and update return 0 or null.
 */
package com.ixvoza.mCare.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.utils.FileUtils;
import com.ixvoza.mCare.utils.SetUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.json.JsonMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class CachedFileProvider extends ContentProvider {

  protected Set<String> cachedAuthorities;
  protected File cacheFile;
  protected UriMatcher uriMatcher;

  @Override
  public boolean onCreate() {
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    cachedAuthorities = new HashSet<>();

    cacheFile = new File(FileUtils.getCacheDir(this.getContext()), "cached.authority");

    if (cacheFile.exists()) {
      try {
        String cacheJson = new String(FileUtils.readBytes(cacheFile), "UTF-8");
        // The file holds a JSON list of path strings. A missing file leaves the matcher empty, so
        // every openFile call fails.
        cachedAuthorities = JsonMapper.getInstance().fromJson(cacheJson, Set.class);

        if (!SetUtils.isNullOrEmpty(cachedAuthorities)) {
          for (String authority : cachedAuthorities) {
            uriMatcher.addURI("com.ixvoza.mCare.providers.cached", authority, 1);
          }
        }
      } catch (IOException e) {
        // A read error happens before any path is registered, so onCreate still returns true with
        // an empty matcher.
        e.printStackTrace();
      }
    }
    return true;
  }

  @Override
  public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public String getType(@NonNull Uri uri) {
    return null;
  }

  @Override
  public Uri insert(@NonNull Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
    AppLogger.logInfo(AppLogger.LogCategory.PROVIDER, "Received open cache file request [URI: " + uri.toString() + "]");
    // Code 1 is the only one registered, so any URI outside the listed paths, or under another
    // authority, ends here.
    if (uriMatcher.match(uri) != 1) {
      String errorMsg = "File not found [URI: " + uri.toString() + "]";
      AppLogger.logWarning(AppLogger.LogCategory.PROVIDER, errorMsg);

      throw new FileNotFoundException(errorMsg);
    }

    // The mode argument is not consulted, so the file is always opened read-only. For example, the
    // URI path /reports/a.pdf opens reports/a.pdf inside the cache directory.
    return ParcelFileDescriptor.open(new File(FileUtils.getCacheDir(this.getContext()), uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
  }

  @Override
  public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return null;
  }

  @Override
  public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
