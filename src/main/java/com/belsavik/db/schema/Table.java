/*
 * Holds a fixed number of result rows as Object arrays and reads cells by column name through a
 * name-to-position Hashtable built once from the column array; rows are filled with setRow, as
 * TableBuilder.build does.
 */
package com.belsavik.db.schema;

import java.util.Hashtable;

/*
* This class is not thread safe
*/
public final class Table {
    private final String[] columns;
    private final Object[][] rows;
    private final Hashtable columnIndex;

    public Table(String[] columns, int rowCount) {
        this.columns = columns;
        // Each name maps to its array position; if a name appears twice, the later position wins.
        columnIndex = new Hashtable(columns.length);
        for (int i = 0; i < columns.length; i++) {
            columnIndex.put(columns[i], new Integer(i));
        }
        // Row slots start null, so getValue on a row that was never set throws
        // NullPointerException.
        rows = new Object[rowCount][];
    }

    public final int rowCount() {
        return rows.length;
    }

    public final String getValue(int index, String columnName) {
        Integer column = (Integer) columnIndex.get(columnName);
        // Unknown names are rejected rather than returning null, so a null result means the cell
        // itself is null.
        if (column == null) {
            throw new IllegalArgumentException();
        }

        Object result = rows[index][column.intValue()];

        String castedResult;
        if (result == null) {
            castedResult = null;
        } else if (result instanceof String) {
            castedResult = (String) result;
        } else if (result instanceof Number) {
            castedResult = result.toString();
        } else {
            throw new ClassCastException();
        }

        return castedResult;
    }

    public final void setRow(int index, Object[] result) {
        rows[index] = result;
    }
}
