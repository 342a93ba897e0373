/*
 * Holds one logged message with the attributes of its namespace and renders it as HTML for the log
 * pane, either wrapped in a font tag of the attribute color or as plain text followed by a
 * newline.
 */
package com.syvenia.gui;

/**
 * Contains every log line.
 */
public class LogLine
{
	private boolean m_useColor;
	
	/**
	 * The relevant information of the LogLines is its message and its attributes (color and severity).
	 */
	private LogLineAttributes m_attributes;
	
	/**
	 * The text or message to display.
	 */
	private String m_text;
	
	/**
	 * The HTML flavor of text.
	 */
	private String m_html;
	
	/**
	 * Creates a new LogLine.
	 * @param text the text to display.
	 * @param attributes its attributes.
	 * @param useColor wether we must use colors in the output or not.
	 */
	public LogLine(String text, LogLineAttributes attributes, boolean useColor)
	{
		m_text = text;
		m_attributes = attributes;
		m_useColor = useColor;
	}
	
	/**
	 * @return the HTML version of the text.
	 */
	public String getHTML()
	{
		// The markup is built on the first call and cached; text, attributes and the color flag
		// never change afterwards, so the cache stays valid. Example: text "done" with color "red"
		// gives "<font color='red'>done</font><br>\n".
		if (m_html == null)
		{
			if (m_useColor) 
			{
				m_html = "<font color='" + m_attributes.getColor() + "'>" + m_text + "</font><br>\n";
			} else
			{
				m_html = m_text + "\n";
			}
		}
		
		return m_html;
	}

	/**
	 * @return the attributes.
	 */
	public LogLineAttributes getAttributes()
	{
		return m_attributes;
	}
}
