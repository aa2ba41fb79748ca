package com.ixvoza.mCare.storage;

import android.content.Context;

import com.ixvoza.mCare.MCareApplication;

/**
 * The stores of the logged-in user's local data, one preferences file each; logout clears them.
 */
public enum UserDataStorage {
    ACCOUNT("user_account"),
    SESSION("user_session"),
    PROFILE("user_profile"),
    SETTINGS("user_settings");

    private final String fileName;

    UserDataStorage(String fileName) {
        this.fileName = fileName;
    }

    public void clear() {
        MCareApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
