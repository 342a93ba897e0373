/*
 * Pairs a label with a numeric level used as a log filter; toString returns the label, so a combo
 * box displays it and LogModel matches filter selections by it.
 */
package com.syvenia.gui;

/**
 * Defines a log severity.
 * 
 * Its purpose is to show it in a swing component, thus the label.
 */
public class LogSeverity
{
	/**
	 * The label is the string to show by the GUI elements.
	 */
	private String m_label;

	/**
	 * Value associated to a certain severity to filter the log.
	 */
	private int m_severity;

	/**
	 * Creates a new log severity.
	 * 
	 * @param label
	 *            the label associated to it.
	 * @param severity
	 *            the value associated to it.
	 */
	public LogSeverity(String label, int severity)
	{
		m_label = label;
		m_severity = severity;
	}

	/**
	 * In order to use mother java classes, it is used to represent the value being stored.
	 */
	@Override
	public String toString()
	{
		return m_label;
	}

	/**
	 * @return the numeric representation of the severity.
	 */
	public int getSeverity()
	{
		return m_severity;
	}
}
