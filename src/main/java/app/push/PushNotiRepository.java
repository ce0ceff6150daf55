/*
 * Stores push notifications and cached API responses in an SQLCipher-encrypted database whose key
 * is the session's hashed IMEI. Every read and write method opens the database through
 * openDatabase, which yields null on failure; callers then do nothing or return an empty or null
 * result. Push rows are written by insert, read per shop and member group by getPushList, and
 * capped per type by trimOldPushes, which deletes the oldest rows through deleteByRegDate. API
 * cache rows, keyed by url and version, are upserted by saveApiCache and read by getApiCache.
 * migrateCipher runs SQLCipher's format migration on an existing file and records the outcome in
 * the session.
 */
package app.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.ApiClient;
import app.data.PushBoxItem;
import app.network.cache.ApiCacheEntry;
import app.session.SessionManager;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.DatabaseObjectNotClosedException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteMisuseException;

public class PushNotiRepository {
    /**
     * Shared singleton helper, fetched again lazily if null before each open.
     */
    private PushDbHelper dbHelper;
    /**
     * Supplies the database key through getHashImei and keeps the migration flag.
     */
    private SessionManager session;

    private String[] saveFields =
            {"shop_no", "user_id", "type", "contents", "is_read", "reg_date", "push_no", "member_group"};

    private Context context;

    public PushNotiRepository(Context context) {
        dbHelper = PushDbHelper.getInstance(context);
        session = ApiClient.getSessionManager(context);
        this.context = context;
    }

    /**
     * Opens the writable encrypted database with the session's hashed IMEI as key. Any exception
     * is logged and null is returned, so every caller must check for null before use.
     */
    private SQLiteDatabase openDatabase() {
        if (dbHelper == null) {
            dbHelper = PushDbHelper.getInstance(context);
        }

        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase(session.getHashImei());
            // 열려 있지 않으면 onOpen 콜백을 직접 호출해줌
            if(!sqLiteDatabase.isOpen()){
                dbHelper.onOpen(sqLiteDatabase);
            }
            return sqLiteDatabase;
        } catch (Exception e) {
            AppUtils.getInstance().log(e.toString());
            return null;
        }
    }

    /**
     * Opens the old file with the session key. If the file is absent there is nothing to migrate,
     * so the session is marked migrated at once.
     */
    public void migrateCipher() {
        if (dbHelper == null) {
            dbHelper = PushDbHelper.getInstance(context);
        }
        try {
            File dbFile = context.getDatabasePath("cafe24plus.db");
            if (dbFile.exists()) {

                SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {

                    @Override
                    public void preKey(SQLiteDatabase sqLiteDatabase) {
                    }

                    @Override
                    public void postKey(SQLiteDatabase sqLiteDatabase) {

                        try {

                            boolean migrationOccurred = false;
                            Cursor cursor = sqLiteDatabase.rawQuery("PRAGMA cipher_migrate", null);
                            if (cursor.getCount() == 1) {
                                String selection = "";
                                cursor.moveToFirst();
                                try {
                                    selection = cursor.getString(0);
                                    migrationOccurred = selection.equals("0");
                                    Log.d("DbCipherTableResult", "selection: " + selection);
                                } catch (Exception e) {
                                    Log.e("DbCipherTableResult", "Error while getting value in MySQLiteDatabaseHook", e);
                                }
                            }
                            cursor.close();
                            if (migrationOccurred) {
                                session.markSqlcipherMigrated();
                            }
                            Log.d("DbCipherTableResult", "migrationOccurred: " + migrationOccurred);
                        } catch (Exception e) {
                            Log.e("DbCipherTableResult", "Error while in MySQLiteDatabaseHook's postKey", e);
                        }


                    }
                };

                // Opening with the hook runs postKey after the key is set; the returned handle is
                // closed again.
                SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(), session.getHashImei(), null, hook).close();
            } else {
                session.markSqlcipherMigrated();
            }
        } catch (Exception e) {
            AppUtils.getInstance().log(e.toString());
        }
    }

    /**
     * getWritableDatabase is called with the key just to test isOpen, and the shared helper is
     * closed only when it reports open.
     */
    public void close() {
        if (dbHelper == null) {
            dbHelper = PushDbHelper.getInstance(context);
        }
        if (dbHelper.getWritableDatabase(session.getHashImei()).isOpen()) {
            dbHelper.close();
        }
    }

    /**
     * is_read goes in through ContentValues' boolean put, and readPushList turns it back with
     * getInt > 0. The row is silently dropped if the database cannot be opened.
     */
    public void insert(@NonNull PushBoxItem item) {
        ContentValues values = new ContentValues();
        values.put("shop_no", item.getShopNumber());
        values.put("user_id", item.getUserId());
        values.put("type", item.getCategory());
        values.put("contents", item.getContents());
        values.put("is_read", item.isRead());
        values.put("reg_date", item.getRegDate());
        values.put("push_no", item.getNewsId());
        values.put("member_group", item.getTargetId());

        SQLiteDatabase db = openDatabase();
        if (db != null && db.isOpen()) {
            db.insert("push_noti", null, values);
        }
    }

    /**
     * ids must hold url then version to match the two placeholders; ids[0] also drives the url
     * check in readApiCache.
     */
    public ApiCacheEntry getApiCache(@Nullable String[] ids) {
        SQLiteDatabase db = openDatabase();
        if (db != null && db.isOpen()) {
            Cursor c = db.query("api_cache", null, "url = ? AND version = ?", ids, null, null, null);
            ApiCacheEntry entry = readApiCache(ids[0], c);
            c.close();
            return entry;
        } else {
            // When opening fails, the shared helper's database is closed before null reports a
            // miss.
            PushDbHelper.getInstance(context).closeDatabase();
            return null;
        }
    }

    /**
     * whereArgs must be {shop_no, member group, user_id}. The group picks the type filter, and an
     * empty user_id also matches rows with no user.
     */
    public ArrayList<PushBoxItem> getPushList(@Nullable String[] whereArgs) {
        String selection;
        String queryMemberGroup = "normal";
        String[] selectionArgs;
        // "normal" returns rows of type normal. Any other group returns every type except normal,
        // with "normal" swapped in as the bound value for the != test. Example: {"3","vip",""}
        // selects shop_no 3, type != normal, user_id null or empty.
        if (whereArgs[1].equals(queryMemberGroup)) {
            // whereArgs is passed unchanged here, so it must have exactly three elements for the
            // three placeholders.
            selection = "shop_no = ? AND type = ?" + (whereArgs[2] != null && whereArgs[2].length() == 0 ? " AND (user_id IS NULL or user_id = ?)" : " AND user_id = ?");
            selectionArgs = whereArgs;
        } else {
            String[] newWhereArgs = {whereArgs[0], queryMemberGroup, whereArgs[2]};
            selection = "shop_no = ? AND type != ?" + (newWhereArgs[2] != null && newWhereArgs[2].length() == 0 ? " AND (user_id IS NULL or user_id = ?)" : " AND user_id = ?");
            selectionArgs = newWhereArgs;
        }

        SQLiteDatabase db = openDatabase();
        ArrayList<PushBoxItem> items = new ArrayList<PushBoxItem>();
        if (db != null && db.isOpen()) {
            try {
                Cursor c = db.query("push_noti", null, selection, selectionArgs, null, null, null);
                readPushList(c, items);
                c.close();
            } catch (SQLiteMisuseException e) {
                Toast.makeText(Cafe24SharedManager.getAppContext(),
                        "SQLiteMisuseException",
                        Toast.LENGTH_SHORT).show();
            }
        }
        return items;
    }

    /**
     * whereArgs is {shop_no, type}; the type also sets the cap, 100 for "normal" and 30 otherwise.
     */
    public int trimOldPushes(String[] whereArgs) {
        String queryMemberGroup = whereArgs[1];
        String normalGroup = "normal";
        int maxPushCount = queryMemberGroup.equals(normalGroup) ? 100 : 30;

        SQLiteDatabase db = openDatabase();
        if (db != null && db.isOpen()) {

            // Oldest first by reg_date, so the oldest pushes are the ones deleted.
            Cursor c = db.query("push_noti", null, "shop_no = ? AND type = ?", whereArgs, null, null, "reg_date ASC");

            int remainPush = 0;
            try {
                // Each loop pass deletes the current oldest row and steps forward. Example: 105
                // normal rows delete the 5 oldest and return 100; 20 rows delete nothing and
                // return 20.
                remainPush = c.getCount();
                c.moveToFirst();

                if (remainPush > maxPushCount) {
                    for (; remainPush > maxPushCount; --remainPush) {
                        // deleteByRegDate opens its own handle and removes every push_noti row
                        // that shares this timestamp.
                        deleteByRegDate(c.getLong(c.getColumnIndex("reg_date")));
                        c.moveToNext();
                    }
                }
            } finally {
                c.close();
            }

            return remainPush;
        } else {
            return 0;
        }

    }

    /**
     * The cursor starts before the first row, so moveToNext visits every row; a null cursor leaves
     * items unchanged.
     */
    private void readPushList(Cursor c, ArrayList<PushBoxItem> items) {
        PushBoxItem item;
        if (c != null) {
            while (c.moveToNext()) {
                item = new PushBoxItem(c.getInt(c.getColumnIndex("shop_no"))
                        , c.getString(c.getColumnIndex("user_id"))
                        , c.getString(c.getColumnIndex("type"))
                        , c.getString(c.getColumnIndex("contents"))
                        , c.getInt(c.getColumnIndex("is_read")) > 0
                        , c.getLong(c.getColumnIndex("reg_date"))
                        , c.getString(c.getColumnIndex("push_no"))
                        , c.getString(c.getColumnIndex("member_group")));

                items.add(item);
            }
        }
    }

    /**
     * The timestamp is bound as its decimal string. Returns true only when exactly one row was
     * deleted, and false when none, several, or the database is unavailable.
     */
    public boolean deleteByRegDate(long reg_date) {
        SQLiteDatabase db = openDatabase();
        int count = 0;
        if (db != null && db.isOpen()) {
            count = db.delete("push_noti", "reg_date=?", new String[]{"" + reg_date});
        }
        return count == 1;
    }

    /**
     * Upserts by url and version: an existing row is updated, otherwise a new one is inserted.
     */
    public void saveApiCache(@NonNull ApiCacheEntry apiCache) {
        ContentValues values = new ContentValues();
        values.put("url", apiCache.getUrl());
        values.put("version", apiCache.getVersion());
        values.put("resultdata", apiCache.getResultData());

        String[] ids = {apiCache.getUrl(), apiCache.getVersion()};
        SQLiteDatabase db = openDatabase();
        try {
            // The write is skipped without notice when the database is unavailable or locked by
            // another thread.
            if (db != null && db.isOpen() && !db.isDbLockedByOtherThreads()) {
                Cursor cursor = db.query("api_cache", null, "url = ? AND version = ?", ids, null, null, null);
                if (cursor.moveToFirst()) {
                    db.update("api_cache", values, "url = ? AND version = ?", ids);
                } else {
                    db.insert("api_cache", null, values);
                }
                cursor.close();
            }
        } catch (DatabaseObjectNotClosedException e) {
            // 무시함
        }
    }

    /**
     * Uses only the first row, giving null when there is none or when its url differs from the
     * requested one ignoring case.
     */
    private ApiCacheEntry readApiCache(String url, Cursor c) {
        ApiCacheEntry entry = null;
        if (c.moveToFirst() && url.equalsIgnoreCase(c.getString(c.getColumnIndex("url")))) {
            entry = new ApiCacheEntry(c.getString(c.getColumnIndex("url")),
                    c.getString(c.getColumnIndex("version")),
                    c.getString(c.getColumnIndex("resultdata")));
        }
        return entry;
    }


}
