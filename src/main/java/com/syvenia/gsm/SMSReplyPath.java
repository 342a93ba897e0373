/*
 * Reply-path flag values and setter shared by both message types.
 */
package com.syvenia.gsm;

public interface SMSReplyPath {
	public static final byte RP_NOT_SET = 	(byte)0x00;
	public static final byte RP_SET = 		(byte)0x80;
	
	public void setRP(byte rp);
}
