package com.belsavik.platform.services;

import com.belsavik.db.schema.DatabaseException;
import com.belsavik.db.schema.Table;

import java.util.Hashtable;

public interface RecordStore {
	Table open(String name, String definition) throws DatabaseException;

	void write(String hashKey, Hashtable serialized) throws DatabaseException;
	
	void addIndex(String string, String[] indexes, String[] order) throws DatabaseException;

	boolean exists(String indexName) throws DatabaseException;

	long lastModified(String tableName, String condition) throws DatabaseException;

	void close();
}
