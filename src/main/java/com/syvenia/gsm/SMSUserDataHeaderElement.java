/*
 * Holds one user data header element as an identifier plus an optional data array, and serializes
 * it as identifier byte, length byte, then data. Subclasses supply the data through setData after
 * calling the constructor.
 */
package com.syvenia.gsm;

import com.lormerio.util.NumUtil;

public class SMSUserDataHeaderElement
{
	protected static final int IEI_CONCATENATED = 0;
	protected static final int IEI_LARGE_PICTURE = 16;
	protected static final int IEI_SMALL_PICTURE = 17;
	
	private int m_iei;
	private byte[] m_ied;
	
	public int getSize() 
    {
    	return ( m_ied == null ? 2 : m_ied.length + 2);
    }

	public byte[] getData()
	{
		int ied_size = ( m_ied == null ? 0 : m_ied.length );
		// The buffer is the data length plus two for the identifier and length bytes, matching
		// getSize. The length is cast to a byte, so a 129-byte picture writes 0x81.
		byte[] data = new byte[2 + ied_size];
		data[0] = (byte) m_iei;
		data[1] = (byte) ied_size;
		System.arraycopy(m_ied, 0, data, 2, ied_size);
		
		return data;
	}

	@Override
	public String toString()
	{
		StringBuilder storage = new StringBuilder();
		
		storage.append("iei=");
		storage.append(m_iei);

		if(m_ied != null)
		{
			storage.append(" size=");
			storage.append(m_ied.length);
			storage.append(" data=");
			storage.append(NumUtil.hex2String(m_ied));
		}
		
		return storage.toString();
	}
	
	protected SMSUserDataHeaderElement(int iei) 
	{
		m_iei = iei;
	}

	protected void setData(byte[] data) 
	{
		// Keeps the given array itself, so later changes to it appear in getData.
		m_ied = data;
	}
}
