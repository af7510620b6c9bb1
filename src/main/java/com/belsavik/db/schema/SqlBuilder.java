/*
 * Builds a CREATE TABLE IF NOT EXISTS statement from a table name and a Hashtable mapping column
 * names to SQL type strings, rendering each column as its name, a space and its type, joined by
 * commas.
 */
package com.belsavik.db.schema;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SqlBuilder {
    public static String buildCreateTableSql(String tableName, Hashtable columns) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS '");
        sb.append(tableName);
        sb.append("' (");

        Enumeration names = columns.keys();
        Vector columnNames = new Vector();
        Vector columnTypes = new Vector();

        // Keys and values are copied into two parallel vectors so index i pairs a name with its
        // type; column order follows the Hashtable enumeration, not the order columns were added.
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            columnNames.addElement(name);
            columnTypes.addElement(columns.get(name));
        }

        for (int i = 0; i < columnNames.size(); i++) {
            // The separator goes before every column but the first, so {id: INTEGER} gives CREATE
            // TABLE IF NOT EXISTS 't' (id INTEGER), and an empty Hashtable gives 't' ().
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(columnNames.elementAt(i));
            sb.append(" ");
            sb.append(columnTypes.elementAt(i));
        }
        sb.append(")");

        return sb.toString();
    }
}
