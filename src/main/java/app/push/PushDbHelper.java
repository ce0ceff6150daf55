package app.push;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The encrypted database behind PushNotiRepository: stored pushes (push_noti) and cached API
 * responses (api_cache). The key is the session's hash, passed to getWritableDatabase.
 */
public class PushDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cafe24plus.db";
    private static final int DATABASE_VERSION = 1;
    private static PushDbHelper instance;

    private final Context context;

    private PushDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized PushDbHelper getInstance(Context context) {
        if (instance == null) {
            SQLiteDatabase.loadLibs(context);
            instance = new PushDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE push_noti (_id INTEGER PRIMARY KEY AUTOINCREMENT, shop_no INTEGER, user_id TEXT, type TEXT,"
                + " contents TEXT, is_read INTEGER, reg_date INTEGER, push_no TEXT, member_group TEXT)");
        db.execSQL("CREATE TABLE api_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, version TEXT, resultdata TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS push_noti");
        db.execSQL("DROP TABLE IF EXISTS api_cache");
        onCreate(db);
    }

    // Closes the database; the next getInstance opens a new helper.
    public void closeDatabase() {
        synchronized (PushDbHelper.class) {
            close();
            if (instance == this) {
                instance = null;
            }
        }
    }

    // Removes the database file with all stored pushes and cached responses (its key, the session's hash, is reset with it).
    public void deleteAll() {
        closeDatabase();
        context.deleteDatabase(DATABASE_NAME);
    }
}
