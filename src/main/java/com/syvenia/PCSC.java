/*
 * Drives a SIM card through one card session: it sends GSM commands, logs every command and
 * response, and turns status words into log messages or exceptions. A select call must come first;
 * it stores the selected file's FileInfo in m_finfo, which reset and the update methods read to
 * check file type, structure and size before writing. Transparent files are written through
 * updateBinary and linear fixed or cyclic files through updateRecord, and every card exchange
 * passes through execute. A rejected CHV or key is only logged, so the authenticate methods return
 * normally whether or not the code was accepted.
 */
package com.syvenia;

import com.lormerio.CardException;
import com.lormerio.CardResponse;
import com.lormerio.Session;
import com.lormerio.SessionFactory;
import com.lormerio.command.Command;
import com.lormerio.command.gsm.GSMGetResponse;
import com.lormerio.command.gsm.GSMSelect;
import com.lormerio.command.gsm.GSMUpdateBinary;
import com.lormerio.command.gsm.GSMUpdateRecord;
import com.lormerio.command.gsm.GSMVerifyChvEx;
import com.lormerio.command.gsm.axalto.AxaltoVerifyKey;
import com.lormerio.util.NumUtil;
import com.syvenia.gsm.FileInfo;
import com.syvenia.gsm.LinearFixedFile;
import com.syvenia.gsm.RawData;
import com.syvenia.gsm.RawRecord;
import com.syvenia.gsm.TransparentFile;

/**
 * Access to a GSM SIM card through a PC/SC session.
 */
public class PCSC
{
	/*
		Interface 
	*/
	public enum CHV
	{	
		/**
		 * authenticate maps each constant to a CHV index and a log label; ADM1 uses index "0A".
		 */
		PIN1,
		PIN2,
		ADM1
	}
	
	/*
		Constants 
	*/
	public static final String MF				= "3F00";
	/**
	 * File identifiers are four hex digits, passed as they are to select(String) or as elements of
	 * a path to select(String[]).
	 */
	public static final String DF_TELECOM		= "7F10";
	public static final String DF_GSM			= "7F20";
	public static final String DF_DCS1800		= "7F21";
	
	public static final String EF_ELP			= "2F05";				// Extended Language Preference
	public static final String EF_ICCID			= "2FE2";				// IC Card Identification
	public static final String EF_LP			= "6F05";				// Language Preference
	public static final String EF_IMSI			= "6F07";				// IMSI
	public static final String EF_PLMNsel		= "6F30";				// PLMN selector
	public static final String EF_SST			= "6F38";				// SIM Services Table
	public static final String EF_ADN			= "6F3A";				// Abbreviated Dialing Numbers
	public static final String EF_FDN			= "6F3B";				// Fixed Dialing Numbers
	public static final String EF_SMS			= "6F3C";				// Short Messages
	public static final String EF_MSISDN		= "6F40";				// MSISDN
	public static final String EF_LND			= "6F44";				// Last Number Dialed
	public static final String EF_SPN			= "6F46";				// Service Provider Name
	public static final String EF_SDN			= "6F49";				// Service Dialing Numbers
	public static final String EF_EXT1			= "6F4A";				// Extension1
	public static final String EF_EXT2			= "6F4B";				// Extension2
	public static final String EF_EXT3			= "6F4C";				// Extension3
	public static final String EF_EXT4			= "6F4E";				// Extension4
	public static final String EF_LOCIGPRS		= "6F53";				// GPRS location information
	public static final String EF_FPLMN			= "6F7B";				// Forbidden PLMN
	public static final String EF_LOCI			= "6F7E";				// Location information
	public static final String EF_AD			= "6FAD";				// Administration Data
	public static final String EF_PHASE			= "6FAE";				// Phase identification
		
	/**
	 * The first four bytes are compared with SW1 of a response; the SEC_ bytes are compared with
	 * SW2, and only when SW1 equals STATUS_ERROR_SEC.
	 */
	public static final byte STATUS_SUCCESS		= (byte)0x90;
	public static final byte STATUS_MOREDATA	= (byte)0x9F;
	public static final byte STATUS_ERROR_MEM	= (byte)0x92;
	public static final byte STATUS_ERROR_REF	= (byte)0x94;
	public static final byte STATUS_ERROR_SEC	= (byte)0x98;
	public static final byte STATUS_ERROR_SEC_NOTINIT	= (byte)0x02;
	public static final byte STATUS_ERROR_SEC_FAILED	= (byte)0x04;
	public static final byte STATUS_ERROR_SEC_CHVSTATUS	= (byte)0x08;
	public static final byte STATUS_ERROR_SEC_INVSTATUS	= (byte)0x10;
	public static final byte STATUS_ERROR_SEC_LOCKED	= (byte)0x40;
	public static final byte STATUS_ERROR_SEC_MAXREACH	= (byte)0x50;
	
	/*
		Class Members 
	*/
	private Session m_session;
	/**
	 * Holds the result of the last successful select; it is null before any select and after a
	 * failed one, and every write method refuses to run while it is null.
	 */
	private FileInfo m_finfo;
	
	/**
	 * Constructor
	 */
	public PCSC() throws Exception
	{
		// The session is opened once here and carries every command until shutdown() closes it.
		m_session = SessionFactory.getInstance().createSession("default");
	}
	
	/**
	 * Returns null until a select has succeeded.
	 */
	public FileInfo getFileInfo()
	{
		return m_finfo;
	}
	
	/**
	 * Closes the card session.
	 */
	public void shutdown() throws Exception
	{
		m_session.close();
	}
	
	/**
	 * Verifies the given CHV code and logs the outcome.
	 */
	public void authenticate(CHV chv, String code) throws Exception
	{
		String chvIndex = null;
		String chvLabel = null;
		
		switch(chv)
		{
		case PIN1:
			chvIndex = "01";
			chvLabel = "PIN1";
			break;
			
		case PIN2:
			chvIndex = "02";
			chvLabel = "PIN2";
			break;
			
		case ADM1:
			chvIndex = "0A";
			chvLabel = "ADM1";
			break;
		}
		
		// The code is sent as given; a transport failure surfaces from execute as a CardException,
		// but a rejected code only leads to a log entry below.
		CardResponse r = execute(new GSMVerifyChvEx(chvIndex, code));
					
		// SW1 picks the branch, and SW2 is read only for security errors; every other SW1 falls to
		// a generic error message.
		switch(r.statusWord.getSw1())
		{
		case STATUS_SUCCESS:
			LogManager.getInstance().log("info", "Authentication: " + chvLabel + " accepted.", true);
			break;
			
		case STATUS_ERROR_SEC:
			
			switch(r.statusWord.getSw2())
			{
			case STATUS_ERROR_SEC_NOTINIT:
				LogManager.getInstance().log("warn", "Authentication: " + chvLabel + " not initialized.", true);
				break;
				
			case STATUS_ERROR_SEC_FAILED:
				LogManager.getInstance().log("err", "Authentication: " + chvLabel + " is not correct. At least one attempt left.", true);
				break;
				
			case STATUS_ERROR_SEC_CHVSTATUS:
				LogManager.getInstance().log("warn", "Authentication: " + chvLabel + " is not activated.", true);
				break;
				
			case STATUS_ERROR_SEC_INVSTATUS:
				LogManager.getInstance().log("err", "Authentication: the selected file is invalidated.", true);
				break;
				
			case STATUS_ERROR_SEC_LOCKED:
				LogManager.getInstance().log("err", "Authentication: " + chvLabel + " is not correct. No attempt left.", true);
				break;
				
			case STATUS_ERROR_SEC_MAXREACH:
				LogManager.getInstance().log("err", "Authentication: increase can not be performed. Maximum value reached.", true);
				break;
				
			default:
				LogManager.getInstance().log("err", "Authentication: SIM generated an unhandled security error while sending " + chvLabel + ".", true);
				break;
			}
			
			break;
			
		default:
			LogManager.getInstance().log("err", "Authentication: SIM generated an unhandled error while sending " + chvLabel + ".", true);
			break;
		}
	}
	
	/**
	 * Verifies an Axalto ADM key and logs the outcome.
	 */
	public void authenticateAxalto(String keyRefId, String key) throws Exception
	{
		// Byte.parseByte reads keyRefId as a decimal number, so "10" gives 10, while hex text such
		// as "0A" or a value outside -128..127 throws NumberFormatException before anything is
		// sent.
		CardResponse r = execute(new AxaltoVerifyKey((byte)0x00, Byte.parseByte(keyRefId), key));
					
		switch(r.statusWord.getSw1())
		{
		case STATUS_SUCCESS:
			LogManager.getInstance().log("info", "Authentication: ADM code accepted.", true);
			break;
			
		case STATUS_ERROR_SEC:
			
			switch(r.statusWord.getSw2())
			{
			case STATUS_ERROR_SEC_NOTINIT:
				LogManager.getInstance().log("warn", "Axalto authentication: ADM code not initialized.", true);
				break;
				
			case STATUS_ERROR_SEC_FAILED:
				LogManager.getInstance().log("err", "Axalto authentication: ADM code is not correct. At least one attempt left.", true);
				break;
				
			case STATUS_ERROR_SEC_CHVSTATUS:
				LogManager.getInstance().log("warn", "Axalto authentication: ADM code is not activated.", true);
				break;
				
			case STATUS_ERROR_SEC_INVSTATUS:
				LogManager.getInstance().log("err", "Axalto authentication: the selected file is invalidated.", true);
				break;
				
			case STATUS_ERROR_SEC_LOCKED:
				LogManager.getInstance().log("err", "Axalto authentication: ADM code is not correct. No attempt left.", true);
				break;
				
			case STATUS_ERROR_SEC_MAXREACH:
				LogManager.getInstance().log("err", "Axalto authentication: increase can not be performed. Maximum value reached.", true);
				break;
				
			default:
				LogManager.getInstance().log("err", "Axalto authentication: SIM generated an unhandled security error while sending ADM code.", true);
				break;
			}
			
			break;
			
		default:
			LogManager.getInstance().log("err", "Axalto authentication: SIM generated an unhandled error while sending ADM code.", true);
			break;
		}
	}
	
	/**
	 * Selects a file and reads its file information.
	 */
	public void select(String fid) throws CardException
	{
		try
		{
			// Cleared first so that a failed selection leaves no stale file information for the
			// write methods to use.
			m_finfo = null;
			
			CardResponse r = execute(new GSMSelect(fid));
		
			// The selection is a two-step exchange: the card must answer with STATUS_MOREDATA, and
			// only then can the file information be fetched.
			if(r.statusWord.getSw1() != STATUS_MOREDATA)
				throw new CardException("select( '" + fid + "' ): status '" + r.statusWord + "' (expected status 'MORE DATA').");
		
			// GET RESPONSE is built from the first response, which supplies the length of the data
			// to fetch.
			r = execute(new GSMGetResponse(r));
	
			if(r.statusWord.getSw1() != STATUS_SUCCESS)
				throw new CardException("select( '" + fid + "' ): status '" + r.statusWord + "' (expected status 'SUCCESS').");
	
			// m_finfo is set only after both steps succeed.
			m_finfo = new FileInfo(r.getData());
		}
		
		catch(CardException e)
		{
			// Both the status checks above and failures inside execute end up here; the original
			// exception survives only as text in the new message.
			throw new CardException("Error selecting the file '" + fid + "': " + e.toString());
		}
	}
	
	/**
	 * Selects each file of the path in turn.
	 */
	public void select(String[] path) throws Exception
	{
		// Files are selected in path order and the first failure stops the loop, leaving m_finfo
		// null; on success m_finfo describes the last element.
		for(String fid : path)
			select(fid);
	}
	
	/**
	 * Update the selected Elementary File with the provided file structure
	 * 
	 * @param data The data that will be copied into the SIM
	 */
	public void update(TransparentFile data) throws Exception
	{
		// The public update methods report the written data, unlike the writes made by reset.
		updateBinary(data, true);
	}
	
	/**
	 * Update a record of the selected Elementary File 
	 * with the provided file structure
	 * 
	 * @param recNum The record number to fill
	 * @param data The data that will be copied into the SIM
	 */
	public void update(int recNum, LinearFixedFile data) throws Exception
	{
		updateRecord(recNum, data, true);
	}
	
	/**
	 * Update the selected Elementary File with blank data
	 */
	public void reset() throws CardException
	{
		// This check and the type check must pass before anything is sent.
		if(m_finfo == null)
			throw new CardException("resetFile: no file previously selected.");
		
		if(m_finfo.getType() != FileInfo.FILETYPE_EF)
			throw new CardException("resetFile( '" + m_finfo.getSID() + "' ): the file is not an 'elementary file'.");
		
		// Other structure codes fall through the switch, so nothing is written.
		switch(m_finfo.getStruct())
		{
		case FileInfo.STRUCT_TRANSPARENT:
			{
				// The pattern spans the whole file, e.g. a 3-byte file gets three 0xFF bytes,
				// which reset(String) then writes in one command.
				byte[] data = new byte[m_finfo.getSize()];
				
				for(int it = 0; it < m_finfo.getSize(); it++)
					data[it] = (byte)0xFF;
				
				reset(NumUtil.hex2String(data));
			}
			break;
	
		case FileInfo.STRUCT_LINEARFIXED:
		case FileInfo.STRUCT_CYCLIC:
			{
				// Only one record's worth of 0xFF is built; reset(String) writes it to every
				// record.
				byte[] data = new byte[m_finfo.getRecSize()];
				
				for(int it = 0; it < m_finfo.getRecSize(); it++)
					data[it] = (byte)0xFF;
				
				reset(NumUtil.hex2String(data));
			}
			break;
		}
	}
	
	/**
	 * Update the selected Elementary File with repeated hexadecimal data
	 * 
	 * @param data The repeated hexadecimal string to fill with.
	 */
	public void reset(String data) throws CardException
	{
		if(m_finfo == null)
			throw new CardException("resetFile: no file previously selected.");
		
		if(m_finfo.getType() != FileInfo.FILETYPE_EF)
			throw new CardException("resetFile( '" + m_finfo.getSID() + "' ): the file is not an 'elementary file'.");
		
		switch(m_finfo.getStruct())
		{
		case FileInfo.STRUCT_TRANSPARENT:
			// RawData is sized to the whole file so that updateBinary's length check passes.
			updateBinary(new RawData(m_finfo.getSize(), data), false);
			break;
	
		case FileInfo.STRUCT_LINEARFIXED:
		case FileInfo.STRUCT_CYCLIC:
			
			// The record is built once and reused for each write.
			RawRecord rec = new RawRecord(m_finfo.getRecSize(), data);			
			
			// Records are numbered from 1, and their count is the file size divided by the record
			// size with integer division, e.g. 280 / 28 gives records 1 to 10.
			for(int it = 1; it <= m_finfo.getSize()/m_finfo.getRecSize(); it++)
				updateRecord(it, rec, false);
			
			break;
		}		
	}
	
	/**
	 * Update the selected Elementary File with the provided file structure
	 * 
	 * @param data The file structure describing the desired data
	 * @param doLog Whether the written data is reported
	 */
	private void updateBinary(TransparentFile data, boolean doLog) throws CardException
	{
		if(m_finfo == null)
			throw new CardException("resetFile: no file previously selected.");
		
		if(m_finfo.getStruct() != FileInfo.STRUCT_TRANSPARENT)
			throw new CardException("updateBinary( '" + m_finfo.getSID() + "' ): the structure of the file is not 'transparent'.");
		
		String hex = data.toHex();
		
		// Two hex characters per byte, so a 10-byte file needs exactly 20 characters; any other
		// length is refused before the card is touched.
		if(hex.length() != (m_finfo.getSize() << 1))
			throw new CardException("updateBinary( '" + m_finfo.getSID() + "' ): the length of the provided data does not match the size of the file.");
		
		// The whole file is written in one command from offset "00".
		CardResponse r = execute(new GSMUpdateBinary("00", hex));
	
		if(r.statusWord.getSw1() != STATUS_SUCCESS)
		{
			// The failed data is wrapped in list-item markup for the log before the exception is
			// thrown.
			LogManager.getInstance().log("err", "<li>", false);
			LogManager.getInstance().log("err", "The following data has not been written:", true);
			LogManager.getInstance().log("err", data, true);
			LogManager.getInstance().log("err", "</li>", false);
			throw new CardException("updateBinary( '" + m_finfo.getSID() + "' ): status '" + r.statusWord + "' (expected status 'SUCCESS').");
		}
		
		// Successful writes appear in the report only when doLog is true.
		if(doLog)
			LogManager.getInstance().log("rprt", "<li>" + data + "</li>", true);
	}
	
	/**
	 * Update a record of the selected Elementary File 
	 * with the provided file structure
	 * 
	 * @param recNum The record number to fill
	 * @param data The file structure describing the desired data
	 * @param doLog Whether the written data is reported
	 */
	private void updateRecord(int recNum, LinearFixedFile data, boolean doLog) throws CardException
	{
		if(m_finfo == null)
			throw new CardException("resetFile: no file previously selected.");
		
		if(m_finfo.getStruct() != FileInfo.STRUCT_LINEARFIXED && m_finfo.getStruct() != FileInfo.STRUCT_CYCLIC)
			throw new CardException("updateRecord( '" + m_finfo.getSID() + "' ): the structure of the file is not 'linear fixed' or 'cyclic'.");
		
		String hex = data.toHex();

		// The data must fill exactly one record, e.g. 28-byte records need 56 hex characters.
		if(hex.length() != (m_finfo.getRecSize() << 1))
			throw new CardException("updateRecord( '" + m_finfo.getSID() + "' ): the length of the provided data does not match the size of a record.");
		
		String index;
		byte mode;
		
		// For cyclic files recNum is ignored and the index is "00" with the previous-record mode;
		// other files are addressed by record number.
		if(m_finfo.getStruct() == FileInfo.STRUCT_CYCLIC)
		{
			index = "00";
			mode = GSMUpdateRecord.PREV_REC;
		}

		else
		{	
			// Takes characters 6 and 7 of the hex rendering, the low byte when the rendering has
			// eight digits: record 12 gives "0C", and numbers above 255 keep only their low byte.
			index = NumUtil.int2HexString(recNum).substring(6, 8);
			mode = GSMUpdateRecord.CURRENT_REC;
		}
		
		CardResponse r = execute(new GSMUpdateRecord(index, hex, mode));
	
		if(r.statusWord.getSw1() != STATUS_SUCCESS)
		{
			LogManager.getInstance().log("err", "<li>", false);
			LogManager.getInstance().log("err", "The following data has not been written:", true);
			LogManager.getInstance().log("err", data, true);
			LogManager.getInstance().log("err", "</li>", false);
			throw new CardException("updateRecord( '" + m_finfo.getSID() + "' ): status '" + r.statusWord + "' (expected status 'SUCCESS').");
		}

		if(doLog)
			LogManager.getInstance().log("rprt", "<li>" + data + "</li>", true);
	}	
	
	/**
	 * Sends a command to the card, logging the command and its response.
	 * 
	 * @param cmd The command to send
	 * @return The card response
	 * @throws CardException
	 */
	private CardResponse execute(Command cmd) throws CardException
	{
		// Command and response are logged under "adpu"; if the session throws, only the command is
		// logged.
		LogManager.getInstance().log("adpu", cmd, true);
		CardResponse r = m_session.execute(cmd);
		LogManager.getInstance().log("adpu", r, true);
		
		return r;
	}
}
