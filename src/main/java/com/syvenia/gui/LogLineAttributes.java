/*
 * Pairs a display color with a numeric severity; LogModel keeps one per registered namespace and
 * every line logged under that namespace shares the same instance.
 */
package com.syvenia.gui;

/**
 * Contains every log line incoming to the log panel.
 */
public class LogLineAttributes
{	
	/**
	 * The color of the text/message.
	 */
	private String m_color;
	
	/**
	 * The level of severity of the line.
	 */
	private int m_severity;
	
	/**
	 * Creates a new LogLineAttributes.
	 * @param color the color to display the text.
	 * @param severity its severity. 
	 */
	public LogLineAttributes(String color, int severity) 
	{
		m_color = color;
		m_severity = severity;
	}
	
	/**
	 * @return the color.
	 */
	public String getColor()
	{
		return m_color;
	}

	/**
	 * @return the severity.
	 */
	public int getSeverity()
	{
		return m_severity;
	}
}
