/*
 * Serves four SQLite tables (app_info, app_usage, white_list and hibernate_list) through the
 * ContentProvider interface. Each method maps the shared uriMatcher's code to a table name and,
 * for row URIs, adds an _id condition; a URI with no registered code matches NO_MATCH and is
 * rejected. Every method uses the writable database from dbHelper, which onCreate builds. Each
 * write notifies the changed URI, so cursors returned by query can refresh. Batches and bulk
 * inserts run in one transaction, so a failure rolls back the whole group. Methods accept
 * different codes: query and insert take table URIs only, update takes app_info and app_usage
 * only, and bulkInsert does not take white_list.
 */
package com.gn.clean.codebase.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public abstract class DataProvider extends ContentProvider {
    /**
     * Set in onCreate, which the platform runs before any other provider call, so every method
     * below may use it directly.
     */
    protected DatabaseHelper dbHelper;
    // match codes: 1/2 app_info, 3/4 app_usage, 5/6 white_list, 7/8 hibernate_list;
    // odd codes address the whole table, even codes a single row
    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Provider methods called by the operations get this same database object from dbHelper,
        // so their writes join this transaction.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentProviderResult[] results = new ContentProviderResult[operations
                .size()];

        try {
            db.beginTransaction();
            for (int i = 0; i < operations.size(); i++) {
                // Passing results and i lets an operation read IDs back from earlier results. Any
                // exception leaves the loop before setTransactionSuccessful, so endTransaction
                // rolls back all earlier operations too.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        int rowsAffected = 0;
        final SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            // Only table codes 1, 3 and 7 are handled; white_list (5) and every row URI reach the
            // default branch and throw.
            case 1:
                try {
                    sqlDB.beginTransaction();
                    for (final ContentValues cv : values) {
                        // insertOrThrow throws SQLException on failure. Either way the loop is
                        // left before setTransactionSuccessful, so the finally block rolls back
                        // the rows already inserted and no count is returned.
                        final long newID = sqlDB.insertOrThrow("app_info", null, cv);
                        if (newID <= 0) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                    }
                    sqlDB.setTransactionSuccessful();
                    // Notifies once for the table URI, not once per row. With an empty values
                    // array nothing is inserted, the notification still fires, and 0 is returned.
                    getContext().getContentResolver().notifyChange(uri, null);
                    rowsAffected = values.length;
                } finally {
                    sqlDB.endTransaction();
                }
                break;
            case 3:
                try {
                    sqlDB.beginTransaction();
                    for (final ContentValues cv : values) {
                        final long newID = sqlDB.insertOrThrow("app_usage", null, cv);
                        if (newID <= 0) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                    }
                    sqlDB.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                    rowsAffected = values.length;
                } finally {
                    sqlDB.endTransaction();
                }
                break;
            case 7:
                try {
                    sqlDB.beginTransaction();
                    for (final ContentValues cv : values) {
                        final long newID = sqlDB.insertOrThrow("hibernate_list", null, cv);
                        if (newID <= 0) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                    }
                    sqlDB.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                    rowsAffected = values.length;
                } finally {
                    sqlDB.endTransaction();
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return rowsAffected;
    }

    @Override
    public int delete(final Uri uri, String where, final String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String tableName;

        switch (uriMatcher.match(uri)) {
            // Each row code falls through to its table code. The id from the second path segment
            // is quoted by sqlEscapeString and joined with any caller condition; for example,
            // .../app_usage/7 with where "pid=?" becomes "_id='7' AND (pid=?)".
            case 4:
                final String usageId = uri.getPathSegments().get(1);
                where = "_id="
                        + DatabaseUtils.sqlEscapeString(usageId)
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
            case 3:
                tableName = "app_usage";
                break;
            case 2:
                final String appId = uri.getPathSegments().get(1);
                where = "_id="
                        + DatabaseUtils.sqlEscapeString(appId)
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
            case 1:
                tableName = "app_info";
                break;
            case 6:
                final String whiteId = uri.getPathSegments().get(1);
                where = "_id="
                        + DatabaseUtils.sqlEscapeString(whiteId)
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
            case 5:
                tableName = "white_list";
                break;
            case 8:
                final String hibernateId = uri.getPathSegments().get(1);
                where = "_id="
                        + DatabaseUtils.sqlEscapeString(hibernateId)
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
            case 7:
                tableName = "hibernate_list";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // A null where deletes every row of the table. The change is notified even when no row
        // matched.
        int result = db.delete(tableName, where, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return result;

    }

    @Override
    public String getType(final Uri uri) {
        // Returns null for every URI, so this provider reports no MIME type.
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        long id;
        Uri retUri;
        String tableName;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 3:
                tableName = "app_usage";
                break;
            case 1:
                tableName = "app_info";
                break;
            case 5:
                tableName = "white_list";
                break;
            case 7:
                tableName = "hibernate_list";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // insert returns -1 on failure instead of throwing; the check below turns any id that is
        // not positive into an SQLException.
        id = db.insert(tableName, null, values);
        if (id > 0) {
            // Notifies the new row's URI: for example, .../hibernate_list with id 12 gives
            // .../hibernate_list/12. Cursors on the table URI still hear it, because
            // setNotificationUri also watches descendant URIs.
            retUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(retUri, null);
        } else {
            throw new SQLException("Failed to add a record into " + uri);
        }
        return retUri;

    }

    @Override
    public boolean onCreate() {
        // Building the helper does not open the file. The database is created or upgraded on the
        // first getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection,
                        final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        String tableName;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Row URIs are rejected here; to read one row, query the table URI with an _id selection.
        switch (uriMatcher.match(uri)) {
            case 3:
                tableName = "app_usage";
                break;
            case 1:
                tableName = "app_info";
                break;
            case 5:
                tableName = "white_list";
                break;
            case 7:
                tableName = "hibernate_list";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        qb.setTables(tableName);
        SQLiteDatabase db;
        db = dbHelper.getWritableDatabase();
        final Cursor c = qb.query(db, projection, selection, selectionArgs,
                null, null, sortOrder);
        // Ties the cursor to the notifyChange calls made by insert, update, delete and bulkInsert
        // for this URI or the rows under it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(final Uri uri, final ContentValues values,
                      String where, final String[] whereArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsUpdated;
        String tableName;
        switch (uriMatcher.match(uri)) {
            case 4:
                // Unlike delete, this takes the id from the last path segment. The result is
                // "_id='id'" alone when where is empty, or "_id='id' AND (where)" otherwise.
                final String usageId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(where)) {
                    where = "_id=" + DatabaseUtils.sqlEscapeString(usageId);
                } else {
                    where = "_id=" + DatabaseUtils.sqlEscapeString(usageId)
                            + " AND (" + where + ')';
                }
                tableName = "app_usage";
                break;
            case 3:
                tableName = "app_usage";
                break;
            case 2:
                final String appId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(where)) {
                    where = "_id=" + DatabaseUtils.sqlEscapeString(appId);
                } else {
                    where = "_id=" + DatabaseUtils.sqlEscapeString(appId)
                            + " AND (" + where + ')';
                }
                tableName = "app_info";
                break;
            case 1:
                tableName = "app_info";
                break;
            // Codes 5 to 8 also end here, so white_list and hibernate_list cannot be updated
            // through this provider.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // A null where updates every row of the table. The return value is the count of changed
        // rows, and the URI is notified even when it is 0.
        rowsUpdated = db.update(tableName, values, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;

    }

}
