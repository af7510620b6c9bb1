package com.belsavik.app.android.services.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belsavik.platform.services.RecordStore;
import com.belsavik.db.schema.DatabaseException;
import com.belsavik.db.schema.SqlBuilder;
import com.belsavik.db.schema.Table;
import com.belsavik.db.schema.TableBuilder;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Record store over one SQLite database at schema version 1; onCreate and onUpgrade only log, so
 * tables exist only once createTable creates them.
 */
public final class DatabaseHelper extends SQLiteOpenHelper implements RecordStore {

    // the imposed limit on how many rows can be returned at once
    private static final int ROW_LIMIT = 15;

    /**
     * Cached connection; openConnection replaces it when null or closed, and close clears it.
     */
    private SQLiteDatabase database = null;

    public DatabaseHelper(final Context context, final String databaseName) {
        super(context, databaseName, null, 1);
    }

    /**
     * Builds SELECT * FROM 'name' [ORDER BY orderBy] LIMIT 15, e.g. select("t", "id") runs SELECT *
     * FROM 't' ORDER BY id LIMIT 15. orderBy is appended as SQL text, so it must be a valid ORDER
     * BY expression.
     */
    @Override
    public final Table select(final String tableName, final String orderBy) throws DatabaseException {
        TableBuilder tableBuilder = new TableBuilder();

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        builder.append("*");
        builder.append(" FROM '");
        builder.append(tableName);
        builder.append('\'');
        if (orderBy != null) {
            builder.append(" ORDER BY ");
            builder.append(orderBy);
        }
        builder.append(" LIMIT ");
        builder.append(ROW_LIMIT);
        String sql = builder.toString();
 
      try {
            System.out.println("Selecting from " + tableName);
            openConnection();
            Cursor cursor = null;

            try {
                cursor = database.rawQuery(sql, null);
                System.out.println(" - cursor has " + cursor.getCount() + " rows");
                String[] columns = cursor.getColumnNames();
                // Columns are set before any row is read, so an empty result still reports its
                // column names.
                tableBuilder.setColumns(columns);
                if (cursor.moveToFirst()) {
                    do {
                        // Types are read for each row, so a NULL in one row leaves only that
                        // value null.
                        int[] columnTypes = readColumnTypes(cursor, columns, tableName);
                        System.out.println(" - processing row " + cursor.getPosition());
                        Object[] currentRow = new Object[columnTypes.length];
                        for (int i = 0; i < columnTypes.length; i++) {
                            switch (columnTypes[i]) {
                                case Cursor.FIELD_TYPE_STRING:
                                    currentRow[i] = cursor.getString(i);
                                    break;
                                case Cursor.FIELD_TYPE_INTEGER:
                                    // NULL is checked first so it stays null rather than becoming
                                    // a number.
                                    currentRow[i] = (cursor.isNull(i) ? null : Long.valueOf(cursor.getLong(i)));
                                    break;
                                case Cursor.FIELD_TYPE_FLOAT:
                                    currentRow[i] = (cursor.isNull(i) ? null : Double.valueOf(cursor.getDouble(i)));
                                    break;
                                case Cursor.FIELD_TYPE_BLOB:
                                    currentRow[i] = cursor.getBlob(i);
                                    break;
                            }
                        }
                        tableBuilder.addRow(currentRow);
                    } while (cursor.moveToNext());
                    System.out.println("Finished processing rows from " + tableName);
                } else {
                    // no data
                    Log.w("MetroClientActivity", "No rows returned for " + tableName);
                }
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including opening the connection, is rethrown as DatabaseException
            // carrying the SQL text.
            throw new DatabaseException(sql, e);
        }
        return tableBuilder.build();
    }

    @Override
    public final void createTable(final String tableName, final Hashtable columns) throws DatabaseException {
        System.out.println("Creating " + tableName + " with " + columns.size() + " columns");
        String sql = SqlBuilder.buildCreateTableSql(tableName, columns);
        try {
            openConnection();
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DatabaseException(sql, e);
        }
    }

    @Override
    public final void insert(final String tableName, final String[] columns, final String[] values)
            throws DatabaseException {
        try {
            // Columns and values pair by index, so their lengths must match.
            if (columns.length != values.length) {
                throw new DatabaseException("INS " + columns.length + " vs " + values.length);
            }

            System.out.println("Inserting " + columns.length + " columns on one row into " + tableName);
            openConnection();

            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < columns.length; i++) {
              contentValues.put(columns[i], values[i]);
            }
            // insertOrThrow throws on failure; a -1 result is also turned into an exception.
            long id = database.insertOrThrow(tableName, null, contentValues);
            if (id == -1) {
                throw new DatabaseException("INS " + tableName + " -1");
            }
        } catch (Exception e) {
            // DatabaseExceptions raised above pass through unchanged; anything else is wrapped
            // with the table name.
            if (e instanceof DatabaseException) {
                throw (DatabaseException) e;
            }
            throw new DatabaseException("INS " + tableName, e);
        }
    }

    @Override
    public final boolean exists(final String tableName) throws DatabaseException {
        Cursor cursor = null;
        boolean doesExist;
        try {
            System.out.println("Checking " + tableName + " exists");
            openConnection();
            // Looks the name up in sqlite_master with a bound parameter; true when at least one
            // table row matches.
            cursor = database.query("sqlite_master", new String[] {"name"},
                    "type='table' AND name=?", new String[] {tableName}, null, null, null, null);
            doesExist = cursor.moveToFirst();
        } catch (Exception e) {
            throw new DatabaseException("Exists " + tableName, e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return doesExist;
    }

    @Override
    public final long delete(final String tableName, final String where) throws DatabaseException {
        int delCount;
        try {
            System.out.println("Deleting from " + tableName);
            openConnection();
            delCount = database.delete(tableName, where, null);
        } catch (Exception e) {
            throw new DatabaseException("DEL " + tableName, e);
        }
        return delCount;
    }

    @Override
    public final void close() {
        super.close();
        database = null;
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        System.out.println("Creating new DB");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        System.out.println("Upgrading DB from " + oldVersion + " to " + newVersion);
    }

    /**
     * Opens a connection to the database if one is not already present
     */
    private void openConnection() {
        if (database != null && database.isOpen()) {
            System.out.println(" - reusing existing connection");
            // if we already have an open database connection, use that
            return;
        }
        System.out.println(" - retrieving new connection");
        database = getWritableDatabase();
    }

    /**
     * Determines the types of each of the columns in a given {@link android.database.Cursor}.
     * Calls the API method Cursor.getType() if possible, failing which does a raw query to
     * determine the types.
     *
     * @param cursor the cursor to determine column types for (already populated)
     * @param columnNames names of all columns in the table
     * @param tableName name of the table (to check data)
     * @return integer type identifiers (compatible with the Cursor.FIELD_TYPE_* constants)
     * @throws com.belsavik.db.schema.DatabaseException on error
     */
    private int[] readColumnTypes(final Cursor cursor, final String[] columnNames, final String tableName)
            throws DatabaseException {
        int[] columnTypes = new int[cursor.getColumnCount()];
        try {
            // attempt to retrieve types the 'nice' way on Honeycomb or above
            final Method getType = cursor.getClass().getMethod("getType", int.class);
            if (getType != null) {
                System.out.println("Retrieving column types the nice way");
                for (int i = 0; i < columnTypes.length; i++) {
                    columnTypes[i] = ((Integer) getType.invoke(cursor, i)).intValue();
                }
                return columnTypes;
            }
        } catch (Exception e) {
            // expected
        }

        // fall back to querying the column types with typeof()
        System.out.println("Pre-API 11, finding column types the hard way...");
        StringBuilder querySql = new StringBuilder();
        querySql.append("SELECT ");
        for (int i = 0; i < columnNames.length; i++) {
            if (i > 0) {
                querySql.append(',');
            }
            querySql.append("typeof(");
            querySql.append(columnNames[i]);
            querySql.append(')');
        }
        // Samples whatever row this query returns first, without the ORDER BY or LIMIT of the
        // query in select.
        querySql.append(" FROM ").append(tableName);

        Cursor typesCursor = null;
        try {
            typesCursor = database.rawQuery(querySql.toString(), null);
            if (typesCursor.moveToFirst()) {
                for (int i = 0; i < columnTypes.length; i++) {
                    final String foundType = typesCursor.getString(i);
                    if ("text".equals(foundType)) {
                        columnTypes[i] = Cursor.FIELD_TYPE_STRING;
                    } else if ("integer".equals(foundType)) {
                        columnTypes[i] = Cursor.FIELD_TYPE_INTEGER;
                    } else if ("real".equals(foundType)) {
                        columnTypes[i] = Cursor.FIELD_TYPE_FLOAT;
                    } else if ("blob".equals(foundType)) {
                        columnTypes[i] = Cursor.FIELD_TYPE_BLOB;
                    } else {
                        columnTypes[i] = Cursor.FIELD_TYPE_NULL;
                    }
                }
            } else {
                // Reached only when the table has no rows at the time of this second query.
                throw new DatabaseException("no types");
            }
        } finally {
            if (typesCursor != null) {
                try {
                    typesCursor.close();
                } catch (Exception e) {
                }
            }
        }
        return columnTypes;
    }
}
