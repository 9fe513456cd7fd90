package com.taldalix.vibejot.core.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calsano.comx.analytics.db.entity.TableBatchLog;
import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.module.analytics.DataXConfigure;

import java.util.ArrayList;
import java.util.List;

/**
 * Local table of analytics events waiting for LogUploader, one event JSON per row, oldest first
 * by id. The database opens on first use with the SDK's context; until a context exists every
 * call is a no-op (count 0, empty list). All methods are synchronized, so the tracking threads
 * and the upload thread see whole rows.
 */
public class BatchLogStore {

    private static final String TAG = "BatchLogStore";
    private static final String DB_NAME = "mobx_batch_log.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "table_batch_log";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_LOG = "log";
    private static final String COLUMN_TIME = "time";

    private static volatile BatchLogStore instance;

    private SQLiteOpenHelper helper;

    private BatchLogStore() {
    }

    public static BatchLogStore getInstance() {
        if (instance == null) {
            synchronized (BatchLogStore.class) {
                if (instance == null) {
                    instance = new BatchLogStore();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the table on a new file. There is only version 1, so an upgrade rebuilds the table
     * and drops the events still waiting.
     */
    private static final class Schema implements DbCallback {
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_LOG + " TEXT NOT NULL, "
                    + COLUMN_TIME + " INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    private static final class OpenHelper extends SQLiteOpenHelper {
        private final DbCallback callback;

        OpenHelper(Context context, DbCallback callback) {
            super(context, DB_NAME, null, DB_VERSION);
            this.callback = callback;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            callback.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            callback.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Null while neither MobileXSdk nor DataXConfigure holds a context yet.
     */
    private SQLiteDatabase database() {
        if (helper == null) {
            Context context = MobileXSdk.getContext();
            if (context == null) {
                context = DataXConfigure.getContext();
            }
            if (context == null) {
                return null;
            }
            helper = new OpenHelper(context.getApplicationContext(), new Schema());
        }
        return helper.getWritableDatabase();
    }

    /**
     * Appends one event JSON. Returns the new row id, or -1 when nothing was stored.
     */
    public synchronized long insert(String log) {
        if (log == null) {
            return -1;
        }
        try {
            SQLiteDatabase db = database();
            if (db == null) {
                return -1;
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_LOG, log);
            values.put(COLUMN_TIME, System.currentTimeMillis());
            return db.insert(TABLE, null, values);
        } catch (Exception e) {
            Logger.warn(TAG, "insert failed: " + e);
            return -1;
        }
    }

    public synchronized long count() {
        try {
            SQLiteDatabase db = database();
            if (db == null) {
                return 0;
            }
            return DatabaseUtils.queryNumEntries(db, TABLE);
        } catch (Exception e) {
            Logger.warn(TAG, "count failed: " + e);
            return 0;
        }
    }

    /**
     * The oldest rows, at most limit of them. A limit of 0 or less gives an empty list.
     */
    public synchronized List<TableBatchLog> queryLogs(long limit) {
        List<TableBatchLog> list = new ArrayList<>();
        if (limit <= 0) {
            return list;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database();
            if (db == null) {
                return list;
            }
            cursor = db.query(TABLE, new String[]{COLUMN_ID, COLUMN_LOG, COLUMN_TIME},
                    null, null, null, null, COLUMN_ID + " ASC", String.valueOf(limit));
            while (cursor.moveToNext()) {
                TableBatchLog log = new TableBatchLog();
                log.setId(cursor.getLong(0));
                log.setLog(cursor.getString(1));
                log.setTime(cursor.getLong(2));
                list.add(log);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "queryLogs failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Deletes the given rows by id in one transaction. Null or empty lists change nothing.
     */
    public synchronized void deleteLogs(List<TableBatchLog> logs) {
        if (logs == null || logs.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = database();
            if (db == null) {
                return;
            }
            db.beginTransaction();
            try {
                for (TableBatchLog log : logs) {
                    db.delete(TABLE, COLUMN_ID + " = ?", new String[]{String.valueOf(log.getId())});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Logger.warn(TAG, "deleteLogs failed: " + e);
        }
    }
}
