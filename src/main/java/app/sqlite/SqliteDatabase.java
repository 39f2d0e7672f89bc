package app.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SqliteDatabase extends Closeable {

	/**
	 * @return a compiled SqliteStatement.
	 */
	SqliteStatement compileStatement(String sql);

	/**
	 * Runs the given query and returns a cursor.
	 * @return a Cursor.
	 */
	Cursor rawQuery(String sql);

	/**
	 * Starts a transaction.
	 */
	void beginTransaction();

    /**
	 * Starts a Non Exclusive transaction.
	 */
    void beginTransactionNonExclusive();
	/**
	 * Checks if the database is open.
	 * @return true if the database is open, false otherwise.
	 */
	boolean isOpen();

	/**
	 * Checks if a transaction is in progress.
	 * @return true if a transaction is in progress, false otherwise.
	 */
	boolean isInTransaction();

    /**
     * @return a List of db attached
     */
    List getAttachedDbs();
    /**
	 * Sets the current transaction to successful.
	 */
	void setTransactionSuccessful();

	/**
	 * Ends the current transaction.
	 */
	void endTransaction();
	/**
	 * Run the given instruction.
	 */
	void execSql(String sql, Object[] bindArgs);

	/**
	 * Run the given instruction.
	 */
	void executeSql(String sql);

    /**
	 * Runs the given query, which can be cancelled through the signal, and returns a cursor.
	 *
	 * @return a Cursor.
	 */
	Cursor querySignal(SqliteQuery query,
                       CancellationSignal cancellationSignal);
    /**
	 * Runs the given query and returns a cursor.
	 *
	 * @return a Cursor.
	 */
	Cursor queryWithFactory(SqliteQuery query);

	/**
	 *
	 * @return The path to the current database.
	 */
	String getPath();

	/**
	 * Update the database.
	 *
	 * @param table the Table to update.
	 * @param conflictAlgorithm the conflict algorithm to use.
	 * @param values the values to insert on the table.
	 * @param whereClause the String with the filters of the table.
	 * @param whereArgs the Values of the filters for the table.
	 */
	public int update(String table, int conflictAlgorithm, ContentValues values,
			String whereClause, Object[] whereArgs);

	/**
	 *
	 * @return true if write-ahead logging is enabled
	 */
	public boolean isWriteAheadLoggingEnabled();
}
