/*
 * Builds the service table file as a byte array sized to the file, with four services per byte at
 * two bits each. setService checks its input and rewrites one service's bit pair. toHex dumps the
 * array, and toString decodes every pair back to a service number.
 */
package com.syvenia.gsm;

import com.lormerio.util.NumUtil;
import com.syvenia.LogManager;
import com.syvenia.Registry;

public class SST extends TransparentFile
{
	private byte[] m_sst;
	
	public SST(int size) throws Exception
	{
		super(size);
		
		/*
	     * This EF indicates which services are allocated and activated. 
	     * Each service uses two bits: the low bit tells whether it is 
	     * allocated, the high bit whether it is activated.
	     */
		if(getSize() < 2) throw new Exception("SST: the size of the file EF_SST is not standard.");
		
		m_sst = new byte[getSize()];
	}
	
	public void setService(int number, boolean allocated, boolean activated) throws Exception
	{
		// Services are numbered from 1. For service 6, (5&~3)>>2 = 1 and (5&3)<<1 = 2, so it uses
		// byte 1, bits 2 and 3.
		int byte_idx = ((number-1) & ~3) >> 2;
		int bit_idx = ((number-1) & 3) << 1;
		
		// Each byte holds four services, so the highest valid number is the file size times four.
		if(byte_idx >= m_sst.length)
		{
			LogManager.getInstance().log
			(
				"warn",
				"SST: according to the size of EF_SST, the maximum service number is " + (getSize()<<2) + ". Service n" + number + " is out of bounds.",
				true
			);
			throw new Exception("SST: service out of bounds");
		}
		
		if(!allocated && activated)
		{
			LogManager.getInstance().log
			(
				"warn",
				"SST: a service must be allocated to be activated. See service n" + number,
				true
			);
			throw new Exception("SST: invalid service status");
		}
		
		//
		// clear the service bits
		//
		{
			// Clearing first lets a later call replace an earlier status instead of only adding
			// bits.
			byte mask = (byte) ~(3<<bit_idx);
			m_sst[byte_idx] &= mask;
		}
		
		//
		// set the service status
		//
		
		int lb = (allocated == true ? 0x01 : 0x00);
		int hb = (activated == true ? 0x02 : 0x00);
		m_sst[byte_idx] |= (byte) ((lb|hb)<<bit_idx);
	}
	
	public String toHex()
	{
		return NumUtil.hex2String(m_sst);
	}
	
	public String toString()
	{
		String newline = Registry.getInstance().get("report.newline");
		StringBuilder storage = new StringBuilder();
		
		for(int b=0; b<m_sst.length; ++b)
		{
			for(int i=0; i<8; i+=2)
			{
				storage.append("Service n");
				// This reverses the index math in setService: byte b and bit pair i/2 give service
				// 4b+i/2+1.
				storage.append(Integer.toString((b<<2) + (i>>1) + 1));
				storage.append(((m_sst[b] & (1<<i+0)) != 0) ? ": allocated" : ": not allocated");
				storage.append(((m_sst[b] & (1<<i+1)) != 0) ? ", activated" : ", not activated");
				storage.append(newline);
			}
		}
		
		return storage.toString();
	}
}
