package com.solsatra.android.GloftAN2P.solsatra;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.solsatra.android.GloftAN2P.solsatra.data.KeyDbHelper;

public class KeyProvider extends ContentProvider
{
	/**
	 * Public URI other components use to reach the key table.
	 */
	public static final Uri CONTENT_URI;

	private static final String KEY_PATH = "key";
	private static final UriMatcher uriMatcher;

	public static final int URI_CODE_KEY = 1;

	public static final String MIME_TYPE_KEY = "vnd.android.cursor.dir/mt-key";

	private static final String AUTHORITY = "com.solsatra.android.GloftAN2P.solsatra.KeyProvider";

	/**
	 * Only the exact path "key" maps to URI_CODE_KEY; a URI such as key/5 gets NO_MATCH.
	 */
	static
	{
		CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + KEY_PATH);
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, KEY_PATH, URI_CODE_KEY);
	}

	/**
	 * Created in onCreate, which the platform calls before any query, insert, update or delete.
	 */
	private KeyDbHelper dbHelper;

	@Override
	public boolean onCreate()
	{
		this.dbHelper = new KeyDbHelper(getContext());
		return true;
	}

	@Override
	public String getType(final Uri uri)
	{
		// Unmatched URIs get null, the ContentProvider contract for an unknown type.
		String type = null;
		switch (KeyProvider.uriMatcher.match(uri))
		{
			case URI_CODE_KEY:
			{
				type = MIME_TYPE_KEY;
				break;
			}
		}

		return type;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder)
	{
		// Using SQLiteQueryBuilder instead of query() method
		final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// Set the table
		queryBuilder.setTables("glshare");

		int uriType = KeyProvider.uriMatcher.match(uri);
		switch (uriType)
		{
			case URI_CODE_KEY:
				break;

			default:
				throw new IllegalArgumentException("Unknown URI");
		}

		// Selection, arguments, projection and sort order go to SQLite unchanged, with no grouping
		// or having clause.
		Cursor cursor = queryBuilder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values)
	{
		int uriType = KeyProvider.uriMatcher.match(uri);

		long id = 0;
		switch (uriType)
		{
			case URI_CODE_KEY:
				id = dbHelper.getWritableDatabase().insert("glshare", null, values);
				break;

			default:
				throw new IllegalArgumentException("Invalid URI for insert");
		}

		if (id > 0)
		{
			Uri newUri = ContentUris.withAppendedId(uri, id);
			getContext().getContentResolver().notifyChange(uri, null);
			return newUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs)
	{
		int uriType = KeyProvider.uriMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		int rowsDeleted = 0;
		switch (uriType)
		{
			case URI_CODE_KEY:
				// A null selection deletes every row in the table.
				rowsDeleted = sqlDB.delete("glshare", selection, selectionArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
		}

		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);

		return rowsDeleted;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs)
	{
		int uriType = KeyProvider.uriMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		int rowsUpdated = 0;
		switch (uriType)
		{
			case URI_CODE_KEY:
				// A null selection updates every row; observers are notified below even when the
				// count is 0.
				rowsUpdated = sqlDB.update("glshare", values, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI");
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return rowsUpdated;
	}

}
