/*
 * Stand-in for SQLCipher's net.sqlcipher.database.DatabaseObjectNotClosedException (see SQLiteDatabase
 * in this folder); the stand-in never throws it.
 */
package net.sqlcipher.database;

public class DatabaseObjectNotClosedException extends RuntimeException {
}
