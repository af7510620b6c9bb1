/*
 * Gives the RecordStore for a name through its single method.
 */
package com.belsavik.platform.services;

public interface RecordStoreFactory {

	RecordStore openStore(String name);

}
