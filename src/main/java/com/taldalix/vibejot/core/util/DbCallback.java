package com.taldalix.vibejot.core.util;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema hooks of a local database: onCreate runs once for a new file, onUpgrade when the stored
 * version is lower than the one the store opens with.
 */
public interface DbCallback {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
