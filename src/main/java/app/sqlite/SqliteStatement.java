package app.sqlite;

/**
 * Type of SQLite statement.
 * 
 * @see SqliteProgram
 */
public interface SqliteStatement extends SqliteProgram {

	/**
	 * @return how many rows were affected
	 */
	public int executeUpdateDelete();

	/**
	 * @return inserted row ID
	 */
	public long executeInsert();

}
