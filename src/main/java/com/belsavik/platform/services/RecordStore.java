/*
 * Table-level database access, each operation except close able to throw DatabaseException: create
 * and check tables, insert rows, select with an ordering, delete by a where clause.
 */
package com.belsavik.platform.services;

import com.belsavik.db.schema.DatabaseException;
import com.belsavik.db.schema.Table;

import java.util.Hashtable;

public interface RecordStore {
	Table select(String tableName, String orderBy) throws DatabaseException;

	void createTable(String tableName, Hashtable columns) throws DatabaseException;
	
	void insert(String tableName, String[] columns, String[] values) throws DatabaseException;

	boolean exists(String tableName) throws DatabaseException;

	long delete(String tableName, String where) throws DatabaseException;

	void close();
}
