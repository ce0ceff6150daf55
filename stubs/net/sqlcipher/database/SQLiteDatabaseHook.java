/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook: called around keying the
 * database. The stand-in applies no key; it calls both methods right after opening.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
