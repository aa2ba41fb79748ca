package com.ixvoza.mCare.providers.sso;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.utils.debug.AppLogger;

public class SharedKeyProvider extends ContentProvider {
  /**
   * Only the path SharedKey under this authority maps to code 1; every other URI gets NO_MATCH.
   */
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  private static final int SHARED_KEY_TABLE_MATCH = 1;

  static {
    uriMatcher.addURI("com.ixvoza.mCare.providers", "SharedKey", SHARED_KEY_TABLE_MATCH);
  }

  private SQLiteDatabase database;
  private SharedKeyDatabaseHelper dbHelper;

  /**
   * Each call replaces dbHelper with a new helper, which the operations below then use. onCreate
   * calls this first, so dbHelper is set before any other method runs.
   */
  private SQLiteDatabase openDatabase(Context context) {
    dbHelper = new SharedKeyDatabaseHelper(context);
    return dbHelper.openWritableDb();
  }

  @Override
  public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
    AppLogger.logInfo(AppLogger.LogCategory.PROVIDER, "[Delete] Uri: " + uri);
    // The app itself clears the key at logout (no calling package on an in-process call).
    String caller = getCallingPackage();
    // For example, a caller com.example.vfapp passes the substring test. A caller
    // com.example.other is refused with 0, and the table is left untouched.
    if (caller != null && !caller.equals(getContext().getPackageName())
        && !(caller.toLowerCase().contains("vodafone") || caller.toLowerCase().contains("vf"))) {
      AppLogger.logError(AppLogger.LogCategory.PROVIDER, "[Delete] Not a contoso caller app: " + caller);
      return 0;
    }

    if (database == null) {
      dbHelper.clearSharedKey(openDatabase(getContext()));
    } else {
      dbHelper.clearSharedKey(database);
    }

    // Reports one deleted row once the key is cleared
    return 1;
  }

  public static final String getContentUri() {
    return "content://com.ixvoza.mCare.providers/SharedKey";
  }

  @Nullable
  @Override
  public String getType(@NonNull Uri uri) {
    AppLogger.logInfo(AppLogger.LogCategory.PROVIDER, "[Type] Uri: " + uri);
    switch (uriMatcher.match(uri)) {
      case SHARED_KEY_TABLE_MATCH:
        return "com.ixvoza.mCare.providers/SharedKey";

      default:
        AppLogger.logError(AppLogger.LogCategory.PROVIDER, "[Type] No match found");
        throw new IllegalArgumentException("Unsupported Uri: " + uri);
    }
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
    // A caller that passes this check still gets null when the URI does not match. Exceptions from
    // insertSharedKey, such as for invalid values, reach the caller unchanged.
    if (getCallingPackage().toLowerCase().contains("vodafone") || getCallingPackage().toLowerCase().contains("vf")) {
      AppLogger.logInfo(AppLogger.LogCategory.PROVIDER, "[Insert] Uri in: " + uri);
      switch (uriMatcher.match(uri)) {
        case SHARED_KEY_TABLE_MATCH:
          AppLogger.logInfo(AppLogger.LogCategory.PROVIDER, "[Insert] Uri in: " + uri);

          if (database == null) {
            return dbHelper.insertSharedKey(openDatabase(getContext()), contentValues, uri);
          } else {
            return dbHelper.insertSharedKey(database, contentValues, uri);
          }

        default:
          AppLogger.logError(AppLogger.LogCategory.PROVIDER, "[Insert] No match found for: " + uri);
          break;
      }
    } else {
      AppLogger.logError(AppLogger.LogCategory.PROVIDER, "[Insert] Not a contoso caller app: " + getCallingPackage());
    }

    return null;
  }

  @Override
  public boolean onCreate() {
    // Returning false reports a failed start when no database could be opened.
    database = openDatabase(getContext());

    return (database != null);
  }

  @Nullable
  @Override
  public Cursor query(@NonNull Uri uri, @Nullable String[] strings, @Nullable String s, @Nullable String[] strings1, @Nullable String s1) {
    if (getCallingPackage().toLowerCase().contains("vodafone") || getCallingPackage().toLowerCase().contains("vf")) {
      AppLogger.logInfo(AppLogger.LogCategory.PROVIDER, "[Query] Uri: " + uri);
      switch (uriMatcher.match(uri)) {
        case SHARED_KEY_TABLE_MATCH:
          AppLogger.logInfo(AppLogger.LogCategory.PROVIDER, "[Query] Uri in: " + uri);

          if (database == null) {
            // The projection and selection arguments are passed on. The returned cursor has one
            // row, holding nulls when nothing is stored.
            return dbHelper.querySharedKey(openDatabase(getContext()), strings, s, strings1, s1);
          } else {
            return dbHelper.querySharedKey(database, strings, s, strings1, s1);
          }

        default:
          AppLogger.logError(AppLogger.LogCategory.PROVIDER, "[Query] No match found for: " + uri);
          break;
      }
    } else {
      AppLogger.logError(AppLogger.LogCategory.PROVIDER, "[Query] Not a contoso caller app: " + getCallingPackage());
    }

    return null;
  }

  @Override
  public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings) {
    AppLogger.logInfo(AppLogger.LogCategory.PROVIDER, "[Update] Uri: " + uri);
    // The selection is ignored. The update counts as one row only when insert, with its caller
    // check, returns a URI, and as 0 otherwise.
    if (insert(uri, contentValues) != null) {
      return 1;
    }

    return 0;
  }
}
