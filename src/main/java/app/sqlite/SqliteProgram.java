package app.sqlite;

import java.io.Closeable;

/**
 * Type of SQLite program.
 */
public interface SqliteProgram extends Closeable {

	/**
	 * Set a blob value.
	 */
	public void bindBlob(int index, byte[] value);

	/**
	 * Set a double value.
	 */
	public void bindDouble(int index, double value);

	/**
	 * Set a long value.
	 */
	public void bindLong(int index, long value);

	/**
	 * Set a null value.
	 */
	public void bindNull(int index);

	/**
	 * Set a string value.
	 */
	public void bindString(int index, String value);

}
