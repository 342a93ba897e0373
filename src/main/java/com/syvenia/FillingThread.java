/*
 * Runs on its own thread, parsing the card file into the Registry with CardXmlHandler and then the
 * data file with DataXmlHandler, both through the same SAX reader. Any exception ends the run and
 * is passed to the shared log model.
 */
package com.syvenia;

import java.io.File;
import java.io.FileInputStream;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class FillingThread extends Thread
{
	public FillingThread(File cardFile, File dataFile)
	{
		m_cardFile = cardFile;
		m_dataFile = dataFile;
	}

	public void run()
	{
		try
		{
			XMLReader xmlParser = XMLReaderFactory.createXMLReader();
			// Do not resolve external entities
			xmlParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			LogManager.getInstance().log("info", "Loading card data...", true);

			CardXmlHandler cardHandler = new CardXmlHandler();
			xmlParser.setContentHandler(cardHandler);
			xmlParser.parse(new InputSource(new FileInputStream(m_cardFile)));

			LogManager.getInstance().log("info", "Card data loaded.", true);

			// Reached only when the card parse returned without throwing.
			DataXmlHandler dataHandler = new DataXmlHandler();
			xmlParser.setContentHandler(dataHandler);
			xmlParser.parse(new InputSource(new FileInputStream(m_dataFile)));
		}
		catch( Exception e) { LogManager.getInstance().log("excp", e, true); }
	}

	private File m_cardFile;
	private File m_dataFile;
}
