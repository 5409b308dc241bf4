// Stand-in for Novoda's SQLite content provider (not served): maps content paths to the tables of app.provider.ContentSchema.
package novoda.lib.sqliteprovider.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import app.provider.ContentSchema;

/**
 * A path "table" is the table's rows, "table/ID" the row with that _id, and "parent/ID/table" the
 * rows of table whose parent_id column holds ID. A "limit" query parameter limits a query.
 */
public class SQLiteContentProviderImpl extends ContentProvider {

    private static final String LIMIT_PARAMETER = "limit";
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static final Set<String> TABLES = new HashSet<String>(Arrays.asList(ContentSchema.TABLES));

    private SQLiteOpenHelper databaseHelper;

    @Override
    public boolean onCreate() {
        databaseHelper = new SchemaOpenHelper(getContext());
        return true;
    }

    protected SQLiteOpenHelper getDatabaseHelper() {
        return databaseHelper;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = new Target(uri);
        Cursor cursor = databaseHelper.getReadableDatabase().query(target.table, projection,
                target.selection(selection), target.selectionArgs(selectionArgs), null, null, sortOrder,
                target.limit);
        ContentResolver resolver = getResolver();
        if (resolver != null) {
            cursor.setNotificationUri(resolver, uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = insertRow(uri, values);
        notifyChange(uri);
        return result;
    }

    private Uri insertRow(Uri uri, ContentValues values) {
        Target target = new Target(uri);
        ContentValues row = values != null ? new ContentValues(values) : new ContentValues();
        if (target.parentColumn != null) {
            row.put(target.parentColumn, target.parentId);
        }
        if (target.id != null) {
            row.put("_id", target.id);
        }
        long rowId = databaseHelper.getWritableDatabase().insertWithOnConflict(target.table, null, row,
                SQLiteDatabase.CONFLICT_REPLACE);
        return rowId < 0 ? null : ContentUris.withAppendedId(target.dirUri(uri), rowId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                if (insertRow(uri, row) != null) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = new Target(uri);
        int count = databaseHelper.getWritableDatabase().update(target.table, values,
                target.selection(selection), target.selectionArgs(selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = new Target(uri);
        int count = databaseHelper.getWritableDatabase().delete(target.table,
                target.selection(selection), target.selectionArgs(selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private ContentResolver getResolver() {
        Context context = getContext();
        return context != null ? context.getContentResolver() : null;
    }

    private void notifyChange(Uri uri) {
        ContentResolver resolver = getResolver();
        if (resolver != null) {
            resolver.notifyChange(uri, null);
        }
    }

    private static final class Target {

        final String table;
        final String id;
        final String parentColumn;
        final String parentId;
        final String limit;

        Target(Uri uri) {
            List<String> segments = uri.getPathSegments();
            if (segments.isEmpty() || segments.size() > 4) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            if (segments.size() <= 2) {
                table = segments.get(0);
                id = segments.size() == 2 ? segments.get(1) : null;
                parentColumn = null;
                parentId = null;
            } else {
                table = segments.get(2);
                id = segments.size() == 4 ? segments.get(3) : null;
                parentColumn = segments.get(0) + "_id";
                parentId = segments.get(1);
                if (!IDENTIFIER.matcher(parentColumn).matches()) {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
            }
            if (!TABLES.contains(table)) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            String limitParameter = uri.getQueryParameter(LIMIT_PARAMETER);
            limit = limitParameter != null && limitParameter.matches("\\d+") ? limitParameter : null;
        }

        String selection(String selection) {
            StringBuilder where = new StringBuilder();
            if (parentColumn != null) {
                where.append(parentColumn).append("=?");
            }
            if (id != null) {
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append("_id=?");
            }
            if (selection != null && selection.trim().length() > 0) {
                if (where.length() > 0) {
                    where.append(" AND (").append(selection).append(')');
                } else {
                    where.append(selection);
                }
            }
            return where.length() > 0 ? where.toString() : null;
        }

        String[] selectionArgs(String[] selectionArgs) {
            List<String> args = new ArrayList<String>();
            if (parentColumn != null) {
                args.add(parentId);
            }
            if (id != null) {
                args.add(id);
            }
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            return args.isEmpty() ? selectionArgs : args.toArray(new String[args.size()]);
        }

        Uri dirUri(Uri uri) {
            if (id == null) {
                return uri.buildUpon().clearQuery().build();
            }
            List<String> segments = uri.getPathSegments();
            Uri.Builder builder = uri.buildUpon().clearQuery().path(null);
            for (String segment : segments.subList(0, segments.size() - 1)) {
                builder.appendEncodedPath(segment);
            }
            return builder.build();
        }
    }

    private static final class SchemaOpenHelper extends SQLiteOpenHelper {

        SchemaOpenHelper(Context context) {
            super(context, ContentSchema.DATABASE_NAME, null, ContentSchema.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String statement : ContentSchema.CREATE_STATEMENTS) {
                db.execSQL(statement);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
