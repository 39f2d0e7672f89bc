/*
 * Describes a query by its SQL text and argument count, plus a step that binds its arguments onto
 * a SqliteProgram.
 */
package app.sqlite;

public interface SqliteQuery {

    String getSql();

    void bindTo(SqliteProgram statement);

    int getArgCount();

}
