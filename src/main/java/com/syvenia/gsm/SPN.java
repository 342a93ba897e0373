/*
 * Builds the content of the service provider name file, a 17-byte file holding a display condition
 * byte followed by the name. The name is encoded either through Charset in the default alphabet or
 * as UCS2. The setters only store state, and toHex picks the encoding, writes the bytes and pads
 * unused space with 0xff. The default path also stores back the truncated name, so toString shows
 * the truncated form only after toHex has run.
 */
package com.syvenia.gsm;

import com.lormerio.util.NumUtil;
import com.syvenia.LogManager;
import com.syvenia.Registry;

public class SPN extends TransparentFile
{
	public static enum Encoding { ENC_DEFAULT, ENC_UCS2 }
	public static enum DisplayCondition { NOT_REQUIRED, REQUIRED }

	private DisplayCondition m_dcond;
	private Encoding m_enc;
	private String m_spn;
	
	public SPN(int size) throws Exception
	{
		super(size);
		
		/*
	     * The elementary file EF_SPN contains the service provider name 
	     * and a display condition for it. The length of this file is 17 bytes.
	     */
		if(getSize() != 17) throw new Exception("SPN: the size of the file EF_SPN is not standard.");
		
		setDisplayCondition(SPN.DisplayCondition.REQUIRED);
		setNameEncoding(SPN.Encoding.ENC_DEFAULT);
		setSPN("");
	}
	
	public void setDisplayCondition(SPN.DisplayCondition dcond)
	{
		m_dcond = dcond;
	}

	public void setNameEncoding(SPN.Encoding enc)
	{
		m_enc = enc;
	}

	public void setSPN(String spn)
	{
		m_spn = spn;
	}
	
	public String toHex()
	{
		// Any encoding other than UCS2 falls through to the default alphabet.
		switch(m_enc)
		{
			case ENC_UCS2:
				return toHexUcs2();
			case ENC_DEFAULT:
			default:
				return toHexDefault();
		}
	}
	
	private String toHexDefault()
	{
		byte[] storage = new byte[getSize()];
		byte[] trSpn = Charset.translate(m_spn);
		// Length is counted in translated bytes, not characters. Sixteen bytes leave room for the
		// display condition byte in the 17-byte file.
		int len = trSpn.length;
		
		if(len > 16)
		{
			LogManager.getInstance().log
			(
				"warn",
				"The maximum size of a service provider name is 16. The entry '" + m_spn + "' will be truncated.",
				true
			);
			len = 16;
		}
		
		// drop a trailing escape character left over by the truncation
		if(len > 0 && trSpn[len-1] == (byte) 0x1b) --len;
		// Stores back the name as actually encoded, so reports match the written bytes.
		setSPN(Charset.untranslate(trSpn, 0, len));

		int idx = 0;
		int spnIdx = 0;
		
		storage[idx++] = (byte) (m_dcond == SPN.DisplayCondition.NOT_REQUIRED ? 0x00 : 0x01);
		while(spnIdx < len) storage[idx++] = trSpn[spnIdx++];
		while(idx < storage.length) storage[idx++] = (byte)0xff;
		
		return NumUtil.hex2String(storage);	
	}
	
	private String toHexUcs2()
	{
		byte[] storage = new byte[getSize()];
		// UCS2 uses a 0x80 marker and two bytes per character, so 1+1+7*2 = 16 bytes, leaving one
		// 0xff pad. For example, "AB" gives 01 80 00 41 00 42 followed by eleven FF bytes.
		int len = m_spn.length();

		if(len > 7)
		{
			LogManager.getInstance().log
			(
				"warn",
				"The maximum size of a service provider name is 7. The entry '" + m_spn + "' will be truncated.",
				true
			);
			len = 7;
		}

		int idx = 0;

		storage[idx++] = (byte) (m_dcond == SPN.DisplayCondition.NOT_REQUIRED ? 0x00 : 0x01);
		storage[idx++] = (byte)0x80;

		for(char ch : m_spn.substring(0, len).toCharArray())
		{
			storage[idx++] = (byte) ((ch&0xff00) >> 8);
			storage[idx++] = (byte) ((ch&0x00ff) >> 0);
		}

		while(idx < storage.length) storage[idx++] = (byte)0xff;

		return NumUtil.hex2String(storage);
	}
	
	@Override
	public String toString()
	{
		StringBuffer report = new StringBuffer();
		String newline = Registry.getInstance().get("report.newline");

		report.append("Display condition: ");
		report.append(m_dcond == SPN.DisplayCondition.NOT_REQUIRED ? "not required" : "required");
		report.append(newline);

		switch(m_enc)
		{
			case ENC_DEFAULT:
				report.append("Service provider name: ");
				report.append(m_spn);
				report.append(newline);
				report.append("Encoding: 7 bits (default)");
				report.append(newline);
				break;
			case ENC_UCS2:
				report.append("Service provider name: ");
				// Mirrors the 7-character cut of toHexUcs2, because m_spn itself is not shortened
				// on that path.
				report.append(m_spn.length()<8 ? m_spn : m_spn.substring(0, 7));
				report.append(newline);
				report.append("Encoding: UCS2");
				report.append(newline);
				break;
		};
		return report.toString();
	}
}
