/*
 * Keeps a data file and a card file, each validated against its XML schema, and starts a
 * FillingThread that writes the data to the card once both are present and no earlier thread is
 * alive. Each load forgets the previous file first, so a file that fails validation leaves that
 * slot empty and the model not ready. Results are reported through LogManager, and observers are
 * notified after a successful load and after a thread starts so they can re-check isReady.
 */
package com.syvenia.gui;

import com.syvenia.FillingThread;
import com.syvenia.LogManager;

import java.io.File;
import java.io.IOException;
import java.util.Observable;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * Implements the functionality of the card filling in a swing application with log features included. 
 */
public class MainModel extends Observable
{
	/**
	 * The actual thread performing the writing of the data into the smart card.
	 */
	private FillingThread m_fillingThread;
	
	/**
	 * The data file to be loaded into the card.
	 */
	private File m_dataFile;
	
	/**
	 * The card file with the corresponding configuration (type, PIN info etc).
	 */
	private File m_cardFile;
	
	/**
	 * Used to load the XSD schemas and validate the user input.
	 */
	private SchemaFactory m_schemaFactory;
	
	/**
	 * Initializes the model by loading the schema factory with W3C as a default.
	 */
	public MainModel()
	{
		// Created once for the W3C XML Schema language and reused by both load methods to compile
		// the .xsd files.
		m_schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
	}
	
	/**
	 * Validates the selected data file against data/data.xsd and keeps it for the filling.
	 * @param selectedDataFile The data file to load.
	 */
	public void loadDataFile(File selectedDataFile)
	{
		try
		{
			// Cleared first so that any exception below leaves no data file set and isReady
			// returns false.
			m_dataFile = null;
			// The schema path is relative to the working directory and is compiled again on every
			// load.
			Schema dataSchema = m_schemaFactory.newSchema(new File("data/data.xsd"));
			Validator dataValidator = dataSchema.newValidator();
			// Do not resolve external DTDs referenced by the selected file
			dataValidator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			// validate throws SAXException when the content breaks the schema and IOException when
			// the file cannot be read; the file is kept only after it returns.
			dataValidator.validate(new StreamSource(selectedDataFile));
			m_dataFile = selectedDataFile;
			
			LogManager.getInstance().log(
					"info",
					"Data file '" + m_dataFile.getAbsolutePath() + "' validated.", true);

			setChanged();
			notifyObservers();
		} catch (SAXException e)
		{
			// The exception itself goes to the "excp" namespace and a short summary to "err"; a
			// schema that fails to compile also lands here as SAXException.
			LogManager.getInstance().log("excp", e, true);
			LogManager.getInstance().log(
					"err",
					"Invalid content in the data file '" + selectedDataFile.getAbsolutePath() + "'.", true
			);
		} catch (IOException e)
		{
			LogManager.getInstance().log("excp", e, true);
			LogManager.getInstance().log(
					"err",
					"Error opening the data file '" + selectedDataFile.getAbsolutePath() + "'.", true
			);
		}
	}
	
	/**
	 * Validates the selected card file against data/card.xsd and keeps it for the filling.
	 * @param selectedCardFile The file containing the configuration to the card. 
	 */
	public void loadCardFile(File selectedCardFile)
	{
		try
		{
			// Same reset as for the data file: a rejected card file leaves the card slot empty.
			m_cardFile = null;
			
			Schema cardSchema = m_schemaFactory.newSchema(new File("data/card.xsd"));
			Validator cardValidator = cardSchema.newValidator();
			// Do not resolve external DTDs referenced by the selected file
			cardValidator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			cardValidator.validate(new StreamSource(selectedCardFile));
			m_cardFile = selectedCardFile;
			
			LogManager.getInstance().log(
					"info",
					"Card file '" + m_cardFile.getAbsolutePath() + "' validated.", true);

			setChanged();
			notifyObservers();
		} catch (SAXException e)
		{
			LogManager.getInstance().log("excp", e, true);
			LogManager.getInstance().log(
					"err",
					"Invalid content in the card file '" + selectedCardFile.getAbsolutePath() + "'.", true
			);
		} catch (IOException e)
		{
			LogManager.getInstance().log("excp", e, true);
			LogManager.getInstance().log(
					"err",
					"Error opening the card file '" + selectedCardFile.getAbsolutePath() + "'.", true
			);
		}
	}

	/**
	 * Launches a filling thread, which is responsible to write the data into the card. 
	 * 
	 * Nothing is done unless both files are loaded and no filling is in progress.
	 */
	public void populate()
	{
		if (isReady())
		{
			// The card file is passed first and the data file second; the notification lets
			// NewView re-read isReady, which is false while this thread is alive.
			m_fillingThread = new FillingThread(m_cardFile, m_dataFile);
			m_fillingThread.start();
			setChanged();
			notifyObservers();
		}
	}
	
	/**
	 * Evaluates if the application is ready to write data into the card.
	 * @return true if it is ready, false otherwise.
	 */
	public boolean isReady()
	{
		if (m_dataFile != null && m_cardFile != null
		&& !isPopulating()) return true;
		else return false;
	}

	/**
	 * 
	 * @return true if it is filling the card.
	 */
	public boolean isPopulating()
	{
		// A thread that exists but has not reached TERMINATED, including one still in the NEW
		// state, counts as populating.
		if (m_fillingThread != null 
		&& m_fillingThread.getState() != Thread.State.TERMINATED) return true;
		else return false;
	}
	
}
