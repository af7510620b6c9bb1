/*
 * Accumulates column-name-to-SQL-type pairs through chainable add methods, then passes them with
 * the table name to the record store's createTable.
 */
package com.belsavik.db.schema;

import com.belsavik.platform.services.RecordStore;

import java.util.Hashtable;

public final class TableDefinition {
    private Hashtable columnTypes;
    private String tableName;

    public TableDefinition(String tableName) {
        this.columnTypes = new Hashtable();
        this.tableName = tableName;
    }

    public final TableDefinition addAutoIncrementKey(String name) {
        // Re-adding a name replaces its type, since the Hashtable keeps one entry per column name.
        columnTypes.put(name, "INTEGER PRIMARY KEY AUTOINCREMENT");
        return this;
    }

    public final void createTable(RecordStore rs) throws DatabaseException {
        rs.createTable(tableName, columnTypes);
    }

    public final TableDefinition addTextColumn(String name) {
        columnTypes.put(name, "TEXT");
        return this;
    }
}
