/*
 * Callback interface for receiving a result set as column names plus one Object array per row.
 */
package com.belsavik.db.schema;

public interface TableWriter {
    public void setColumns(String[] columns);

    public void addRow(Object[] row);
}
