package com.belsavik.platform.services;

public interface PropertyStore {
	/**
	 * Whether the store contains the property.
	 * 
	 * @param key
	 *            key stored against property.
	 * @return true or false
	 */
	boolean contains(String key);

	/**
	 * Store a long.
	 * 
	 * @param key
	 *            key to store against.
	 * @param value
	 *            value.
	 */
	void putLong(String key, long value);

	/**
	 * Store an int.
	 * 
	 * @param key
	 *            key to store against.
	 * @param value
	 *            value.
	 */
	void putInt(String key, int value);

	/**
	 * Store a string.
	 * 
	 * @param key
	 *            key to store against.
	 * @param value
	 *            value.
	 */
	void putString(String key, String value);

	/**
	 * Store a Property Store which can be effectively used to store complex
	 * objects.
	 */
	void putStore(String key, PropertyStore store);

	/**
	 * Store an array.
	 */
	void putArray(String key, Object[] value);

	/**
	 * Store a boolean.
	 * 
	 * @param key
	 *            key to store against.
	 * @param value
	 *            value.
	 */
	void putBoolean(String key, boolean value);

	/**
	 * Get a long.
	 * 
	 * @param key
	 *            the key it is stored against.
	 * @return the value.
	 */
	long getLong(String key);

	/**
	 * Get an int.
	 * 
	 * @param key
	 *            the key it is stored against.
	 * @return the value.
	 */
	int getInt(String key);

	/**
	 * Get a String.
	 * 
	 * @param key
	 *            the key it is stored against.
	 * @return the string.
	 */
	String getString(String key);

	/**
	 * Get the store associated with the key.
	 * 
	 * @param key
	 *            key the Property Store is stored against.
	 * @return the Property Store.
	 */
	PropertyStore getStore(String key);

	/** Get an array. */
	Object[] getArray(String key);

	/**
	 * Remove a value from the store.
	 * 
	 * @param key
	 *            Remove the value stored against the supplied key.
	 */
	void remove(String key);

	/**
	 * Return the identifier of the entity's store.
	 */
	String getId();

	/** Return this Property Store in a byte array form */
	byte[] toBytes();
}
