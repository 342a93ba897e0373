/*
 * Base for SIM elementary files that fixes the file size at construction and requires a hex dump
 * and a report.
 */
package com.syvenia.gsm;

public abstract class TransparentFile
{
	private int m_size;

	public TransparentFile(int size)
	{
		m_size = size;
	}
	
	protected int getSize()
	{
		return m_size;
	}
	
	public abstract String toHex();
	public abstract String toString();
}
