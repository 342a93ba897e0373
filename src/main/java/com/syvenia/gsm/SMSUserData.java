/*
 * Holds the coding scheme and user-data text shared by SMSDeliver and SMSSubmit; setUD keeps m_udl
 * equal to the text length, and both encoders shrink it on truncation.
 */
package com.syvenia.gsm;

public abstract class SMSUserData extends SMS {
	public static final byte DCS_7BITS_DEFAULT = 0x00;
	public static final byte DCS_8BITS = 0x01;
	public static final byte DCS_16BITS_UCS2 = 0x08;
	public static final byte DCS_RESERVED = 0x0F;
	protected byte m_dcs;
	protected int m_udl;
	protected String m_ud;
	
	public SMSUserData(short size) throws Exception {
		super(size);
		setDCS(SMSUserData.DCS_7BITS_DEFAULT);
		setUD("");
	}
	
	public void setDCS(byte dcs){
		this.m_dcs = dcs;
	}
	
	public void setUD(String ud){
		this.m_ud = ud;
		this.m_udl = ud.length();
	}

}
