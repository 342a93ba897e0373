/*
 * Reads a card description with SAX, keeping the nesting on a stack of states and writing the text
 * of recognised elements into the Registry singleton. An element is recognised only directly
 * inside its expected parent; any other element is skipped without changing the state. Text is
 * gathered only while a leaf state is on top, and each matching end tag pops its state and stores
 * one key.
 */
package com.syvenia;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CardXmlHandler extends DefaultHandler
{
	public CardXmlHandler()
	{
		// Seeding the stack keeps peek from failing on the very first element.
		m_state.push(State.INITIALIZED);
		m_data = new StringBuilder();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// Clearing on every start tag keeps only the text that follows the latest opened element.
		m_data.delete(0, m_data.length());

		switch (m_state.peek())
		{
		case INITIALIZED:
		{
			// Keys from an earlier card are removed at any top-level start tag, whatever its name,
			// before a card element is entered.
			Registry r = Registry.getInstance();

			r.remove("card.pin1");
			r.remove("card.pin2");
			r.remove("card.type");
			r.remove("card.axalto.key");
			r.remove("card.axalto.keyRefId");
			r.remove("card.gemplus.adm1");

			if (localName.equals("card"))
				m_state.push(State.CARD);
			break;
		}

		case CARD:
		{
			if (localName.equals("pin1"))
				m_state.push(State.PIN1);
			else if (localName.equals("pin2"))
				m_state.push(State.PIN2);
			else if (localName.equals("usimera3"))
				m_state.push(State.USIMERA3);
			else if (localName.equals("gemxplore"))
				m_state.push(State.GEMXPLORE);
			break;
		}

		case USIMERA3:
		{
			if (localName.equals("key"))
				m_state.push(State.USIMERA3_PARSING_KEY);
			else if (localName.equals("keyrefid"))
				m_state.push(State.USIMERA3_PARSING_KEYREFID);
			break;
		}

		case GEMXPLORE:
		{
			if (localName.equals("adm1"))
				m_state.push(State.GEMXPLORE_PARSING_ADM1);
			break;
		}
		}

	}

	public void endElement(String uri, String localName, String qName)
	{
		// An end tag pops only when its name matches the state on top; unrelated end tags leave
		// the stack unchanged.
		switch (m_state.peek())
		{
		case CARD:
		{
			if (localName.equals("card"))
				m_state.pop();
			break;
		}

		case PIN1:
		{
			if (localName.equals("pin1"))
			{
				m_state.pop();
				Registry.getInstance().put("card.pin1", m_data.toString());
			}
			break;
		}

		case PIN2:
		{
			if (localName.equals("pin2"))
			{
				m_state.pop();
				Registry.getInstance().put("card.pin2", m_data.toString());
			}
			break;
		}

		case USIMERA3:
		{
			if (localName.equals("usimera3"))
			{
				m_state.pop();
				// If both card sections appear, the one closed last sets card.type.
				Registry.getInstance().put("card.type", "usimera3");
			}
			break;
		}

		case USIMERA3_PARSING_KEY:
		{
			if (localName.equals("key"))
			{
				m_state.pop();
				Registry.getInstance().put("card.axalto.key", m_data.toString());
			}
			break;
		}

		case USIMERA3_PARSING_KEYREFID:
		{
			if (localName.equals("keyrefid"))
			{
				m_state.pop();
				Registry.getInstance().put("card.axalto.keyRefId", m_data.toString());
			}
			break;
		}

		case GEMXPLORE:
		{
			if (localName.equals("gemxplore"))
			{
				m_state.pop();
				Registry.getInstance().put("card.type", "gemxplore");
			}
			break;
		}

		case GEMXPLORE_PARSING_ADM1:
		{
			if (localName.equals("adm1"))
			{
				m_state.pop();
				Registry.getInstance().put("card.gemplus.adm1", m_data.toString());
			}
			break;
		}

		}

	}

	public void characters(char ch[], int start, int length) 
		throws SAXException
	{
		// SAX may split one text node across several calls, so chunks are appended rather than
		// replaced.
		switch (m_state.peek())
		{
		case PIN1:
		case PIN2:
		case USIMERA3_PARSING_KEY:
		case USIMERA3_PARSING_KEYREFID:
		case GEMXPLORE_PARSING_ADM1:
			m_data.append(ch, start, length);
			break;

		}
	}

	private enum State
	{
		INITIALIZED,
		CARD,
		PIN1,
		PIN2,
		USIMERA3,
		USIMERA3_PARSING_KEY,
		USIMERA3_PARSING_KEYREFID,
		GEMXPLORE,
		GEMXPLORE_PARSING_ADM1
	}

	/**
	 * The top of the stack is the element context being parsed; popping card returns to
	 * INITIALIZED.
	 */
	private Stack<State> m_state = new Stack<>();
	private StringBuilder m_data;
}
