/*
 * Implements DbCallback with empty onCreate and onUpgrade, so the SQLiteDatabase passed in is left
 * unchanged on creation and on version change.
 */
package com.taldalix.vibejot.core.util;

import android.database.sqlite.SQLiteDatabase;

public class NoOpDbCallback implements DbCallback {

    @Override
    public void onCreate(SQLiteDatabase db) {
        // do nothing
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }
}
