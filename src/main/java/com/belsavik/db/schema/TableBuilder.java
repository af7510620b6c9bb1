/*
 * Collects column names and rows through the TableWriter callbacks, then copies them into a Table
 * sized to the collected row count; setColumns must be called before build.
 */
package com.belsavik.db.schema;

import java.util.Vector;

/*
* This class is not thread safe
*/
public final class TableBuilder implements TableWriter {
    private String[] columns;
    private Vector rows = new Vector();

    public TableBuilder() {
    }

    public final Table build() {
        // Without columns the Table cannot index names, so build refuses.
        if (columns == null) {
            throw new IllegalStateException();
        }

        Table result = new Table(columns, rows.size());
        // Each row keeps its insertion index in the Table.
        for (int i = rows.size() - 1; i >= 0; i--) {
            result.setRow(i, (Object[]) rows.elementAt(i));
        }
        return result;
    }

    @Override
    public final void addRow(Object[] data) {
        // The row array is stored by reference, so later changes to it show up in the built Table.
        rows.addElement(data);
    }

    @Override
    public final void setColumns(String[] columns) {
        this.columns = columns;
    }
}
