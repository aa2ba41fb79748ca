/*
 * Static helpers for app file handling: turning asset paths into asset URLs, choosing a writable
 * cache directory, finding the public downloads folder, reading and writing whole files, and
 * building a Uri that other apps can open for a file. The overloads without arguments get the
 * application Context from Koin and pass it to their Context versions. writeStream and writeBytes
 * prepare the target the same way. If the file already exists it is deleted; if it does not, its
 * parent directories are created. Only then is a FileOutputStream opened.
 */
package com.ixvoza.mCare.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class to perform file IO operations.
 */
public final class FileUtils {

    /**
     * createTempFile puts a random part between the prefix and ".jpg" and places the file in the
     * app-specific external Pictures folder. The prefix must be at least three characters long, or
     * IllegalArgumentException is thrown. If getExternalFilesDir returns null, Java falls back to
     * the default temporary-file directory.
     */
    public static File createTempImageFile(Activity activity, String name) throws IOException {
        return File.createTempFile(name, ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    public static String toAssetUri(@NonNull String file) {
        if (StringUtils.isNullOrEmpty(file))
            throw new IllegalArgumentException("Path may not be null");
        while (file.contains("\\"))
            file = file.replace("\\", "/");
        while (file.startsWith("/") && file.length() > 1)
            file = file.substring(1);
        return "file:///android_asset/" + file;
    }

    public static File getCacheDir() {
        return getCacheDir(KoinJavaComponent.get(Context.class));
    }

    /**
     * The internal cache is preferred. The external cache is used only when the internal one is
     * null or not writable and the external one is writable. Otherwise the internal directory is
     * returned even if it cannot be written. A null context gives null, and mkdirs makes sure any
     * returned directory exists.
     */
    public static File getCacheDir(Context context) {
        File cache = context != null ? context.getCacheDir() : null;
        if (cache == null || !cache.canWrite()) {
            File cacheExt = context != null ? context.getExternalCacheDir() : null;
            if (cacheExt != null && cacheExt.canWrite())
                cache = cacheExt;
        }
        if (cache != null)
            cache.mkdirs();
        return cache;
    }

    public static File getDownloadDir() {
        return getDownloadDir(KoinJavaComponent.get(Context.class));
    }

    public static File getDownloadDir(Context ctx) {

        // This is the shared public Downloads folder, not an app-specific one. If it cannot be
        // created, the failure is logged and the path is still returned.
        File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (!downloadsFolder.exists() && !downloadsFolder.mkdirs())
            AppLogger.logError(AppLogger.LogCategory.STORAGE, "Could not create download folder " + downloadsFolder);
        return downloadsFolder;
    }

    public static byte[] readBytes(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        // The buffer is sized from the file length cast to int. readFully then fills exactly that
        // many bytes, or throws EOFException if the file turns out shorter.
        byte[] bytes = new byte[(int) file.length()];
        new DataInputStream(is).readFully(bytes);
        is.close();
        return bytes;
    }

    /**
     * Deleting an existing file first makes the new content replace the old rather than mix with
     * it. The input is copied in 1 KB chunks until read returns -1. The output is closed in the
     * finally block, but the input stream stays open for the caller to close.
     */
    public static void writeStream(@NonNull File output, @NonNull InputStream stream) throws IOException {
        if (output.exists())
            output.delete();
        else {
            File parent = output.getParentFile();
            if (!parent.exists()) parent.mkdirs();
        }
        OutputStream os = new FileOutputStream(output);
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } finally {
            os.close();
        }
    }

    /**
     * Prepares the target the same way as writeStream, then writes the whole array in one call.
     */
    public static void writeBytes(@NonNull File output, @NonNull byte[] bytes) throws IOException {
        if (output.exists())
            output.delete();
        else {
            File parent = output.getParentFile();
            if (!parent.exists()) parent.mkdirs();
        }
        OutputStream os = new FileOutputStream(output);
        os.write(bytes);
        os.close();
    }


    public static Uri getUriForFile(Context context, File file){

        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.ixvoza.mCare.provider", file);
        }else{
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
