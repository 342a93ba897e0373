/*
 * Process-wide string map behind a lazily created singleton, with every access synchronized on the
 * single instance. A missing key reads as null. The TreeMap keeps keys sorted and rejects null
 * keys with a NullPointerException.
 */
package com.syvenia;

import java.util.TreeMap;

/**
 * Global key/value store.
 */
public class Registry
{
	private static Registry m_instance;
	private TreeMap<String, String> m_storage;
	
	/** 
	 * Singleton pattern 
	 */
	public static synchronized Registry getInstance()
	{
		if(m_instance == null)
			m_instance = new Registry();
		
		return m_instance;
	}
	
	private Registry()
	{
		m_storage = new TreeMap<String, String>();
	}
	
	/**
	 * Stores a value under the given key
	 */
	public synchronized void put(String key, String value)
	{
		m_storage.put(key, value);
	}
	
	/**
	 * Returns the value stored under the given key
	 */
	public synchronized String get(String key)
	{
		return m_storage.get(key);
	}
	
	/**
	 * Removes the value stored under the given key
	 */
	public synchronized void remove(String key)
	{
		m_storage.remove(key);
	}
	
	/**
	 * Removes all values
	 */
	public synchronized void clear()
	{
		m_storage.clear();
	}
}
