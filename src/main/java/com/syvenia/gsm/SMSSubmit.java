/*
 * Builds the stored form of an outgoing SMS-SUBMIT message as a hex string, and a readable report
 * of it. The setters fill the first-octet flags, the message reference and the destination
 * address, and the constructor sets the defaults. toHex uses the same byte layout, address
 * packing, header copy and 7-bit or UCS2 text packing as SMSDeliver.toHex. The differences are the
 * flag set, a message-reference byte after the first octet, and a validity period of 0, 1 or 7
 * octets in place of the timestamp. toHex may shorten the text through setUD, which toString then
 * reflects.
 */
package com.syvenia.gsm;

import com.lormerio.util.NumUtil;
import com.syvenia.LogManager;
import com.syvenia.Registry;

public class SMSSubmit extends SMSUserData implements SMSReplyPath {
	/**
	 * Values for bit 0x04 of the first octet; the constructor picks RD_REJECT.
	 */
	public static final byte RD_ACCEPT = 	(byte)0x00;
	public static final byte RD_REJECT = 	(byte)0x04;
	
	protected byte m_rd;
	
	/**
	 * Values for bits 0x18 of the first octet; toHex writes 7 validity octets for absolute or
	 * enhanced, 1 for relative, none when not present.
	 */
	public static final byte VPF_NOT_PRESENT = 	(byte)0x00;
	public static final byte VPF_RELATIVE = 	(byte)0x10;
	public static final byte VPF_ENHANCED = 	(byte)0x08;
	public static final byte VPF_ABSOLUTE = 	(byte)0x18;
	
	/**
	 * Its setter is private; the constructor sets VPF_NOT_PRESENT.
	 */
	protected byte m_vpf;
	
	public static final byte SRR_DONT_REPORT = 	(byte)0x00;
	public static final byte SRR_DO_REPORT = 	(byte)0x20;
	
	protected byte m_srr;
	protected byte m_rp;
	/**
	 * Only the low byte reaches toHex: 300 becomes 44.
	 */
	protected short m_mr;
	protected Address m_da;
	/**
	 * Validity period octets, read by toHex according to m_vpf.
	 */
	protected byte m_vp[];
		
	/**
	 * Defaults to MTI 1 with duplicates rejected, no reply path, no validity period, no status
	 * report, and an empty destination address.
	 */
	public SMSSubmit(short size) throws Exception{
		super(size);
		setMTI(MTI_MS2SC_SMS_SUBMIT);
		setRD(RD_REJECT);
		setRP(RP_NOT_SET);
		setVPF(VPF_NOT_PRESENT);
		setSRR(SRR_DONT_REPORT);
		setDA(new Address());
	}

	public void setRD(byte rd){
		this.m_rd = rd;
	}
	
	public void setRP(byte rp){
		this.m_rp = rp;
	}
	
	private void setVPF(byte vpf){
		this.m_vpf = vpf;
	}
	
	public void setSRR(byte srr){
		this.m_srr = srr;
	}
	
	public void setMR(short mr){
		this.m_mr = mr;
	}
	
	public void setDA(Address da){
		this.m_da = da;
	}

	/**
	 * Returns the getSize() bytes as hex, or null if encoding the user data throws.
	 */
	@Override
	public String toHex(){
		byte storage[] = new byte[getSize()];
		int idx = 0;
		storage[idx++] = m_status;
		String number = m_sca.getNumber();
		
		if(number.length() != 0){
			int size = number.length();
			if(size > 20){
				LogManager.getInstance().log("warn", "SMSSubmit: The length of the service center "
						+"address is limited to 20 digits. The number '"
						+number+"' will be truncated.", true);
				size = 20;
			}
			// The length byte counts octets, including the type-of-address byte: 10 digits give
			// 5+0+1 = 6.
			storage[idx++] = (byte)((size >> 1)+(size & 1)+1);
			storage[idx++] = m_sca.getTypeOfAddress();
			number+=(char)0xFF;
			// Digit pairs are nibble-swapped, "4567" giving 0x54 0x76; the appended 0xFF gives an
			// odd last digit the F filler.
			for(int ch=0;ch<size;ch+=2) storage[idx++] = (byte)((number.charAt(ch)-0x30) + ((number.charAt(ch+1)-0x30) << 4));
		}
		else storage[idx++] = 0;
		
		// With the defaults this is 0x01|0x04 = 0x05, and 0x45 once the header flag 0x40 is set.
		storage[idx++] = (byte)(this.m_mti | this.m_rd | this.m_vpf | this.m_srr | this.m_udhi | this.m_rp);
		storage[idx++] = (byte)this.m_mr;
		number = this.m_da.getNumber();
		
		if(number.length() != 0){
			int size = number.length();
			if(size > 20){
				LogManager.getInstance().log("warn", "SMSSubmit: The length of the originated "
						+"address is limited to 20 digits. The number '"
						+number+"' will be truncated.", true);
				size = 20;
			}
			// The destination length byte counts digits, not octets.
			storage[idx++] = (byte)size;
			storage[idx++] = this.m_da.getTypeOfAddress();
			number+=(char)0xFF;
			for(int ch=0;ch<size;ch+=2) storage[idx++] = (byte)((number.charAt(ch)-0x30) + ((number.charAt(ch+1)-0x30) << 4));
		}
		else {
			// An empty destination still gets its type-of-address byte.
			storage[idx++] = 0;
			storage[idx++] = this.m_da.getTypeOfAddress();
		}
		
		storage[idx++] = this.m_pid;
		storage[idx++] = this.m_dcs;
		// An m_vpf matching no case writes no validity octets.
		switch(this.m_vpf){
			case VPF_ABSOLUTE:
			case VPF_ENHANCED:
				for(int it=0;it<7;it++) storage[idx++] = m_vp[it];
				break;
			case VPF_RELATIVE:
				storage[idx++] = m_vp[0];
				break;
			case VPF_NOT_PRESENT:
				break;			
		}
		// Reserved until the user-data length is known.
		int udl_idx = idx++;
		if(this.m_udhi == UDHI_HEADER_PRESENT){
			storage[idx++] = (byte)this.m_udhl;
			int it = 0;
			// Copies UDHL, then each header element, stopping once the buffer is full.
			while(it < this.m_udh.size() && idx < getSize()){
				SMSUserDataHeaderElement e = this.m_udh.elementAt(it);
				System.arraycopy(e.getData(), 0, storage, idx, e.getSize());
				idx += e.getSize();
				it++;
			}
		}
		try{
			switch(this.m_dcs){
				case DCS_7BITS_DEFAULT:
					int offset = 0;
					int boundary = 0;
					int avail;
					// With m_udhl 2: offset is 24 bits, boundary is 28 (4 septets, 4 fill bits),
					// avail is 156, and offset becomes 24-21 = 3, so the first octet is 15 plus
					// the low 4 bits of the first septet shifted up by 4; without fill bits it
					// becomes 0. The octets left hold 8/7 as many septets, less the fill bits.
					if(this.m_udhi == UDHI_HEADER_PRESENT){
						offset = (this.m_udhl+1) << 3;
						boundary = 7 *  (int)Math.ceil(offset / 7.0);
						avail = Math.min(160 - boundary/7, (((getSize() - idx) << 3) - boundary + offset) / 7);
						offset = (offset - boundary + 7) % 7;
					}
					else avail = Math.min(160, ((getSize() - idx) << 3) / 7);
					if(this.m_udl > 0){
						byte[] trText = Charset.translate(this.m_ud);
						this.m_udl = trText.length;
						
						if(this.m_udl > avail){
							this.m_udl = avail;
							LogManager.getInstance().log("warn", 
									"SMSDeliver: The text '"+this.m_ud+"' is 7-bits-encoded and will be truncated.", true);
						}
						// A trailing escape code 27 left by truncation is dropped.
						if(trText[this.m_udl-1] == 27) this.m_udl--;
						byte padding[] = { 
								(byte)0x7F,(byte)0x7F,(byte)0x7F,(byte)0x7F,
								(byte)0x7F,(byte)0x7F,(byte)0x7F,(byte)0x7F
						};
						byte padText[] = new byte[this.m_udl+padding.length];
						System.arraycopy(trText, 0, padText, 0, this.m_udl);
						System.arraycopy(padding, 0, padText, this.m_udl, padding.length);
						
						int ch = 0;
						int ch1 = (this.m_udhi == UDHI_HEADER_PRESENT && offset > 0)?127:padText[ch++];
						// Packs eight septets into every seven octets, finishing the last group
						// with 0x7F padding bits.
						while((ch <= this.m_udl || offset > 0) && idx < getSize()){
							int ch2 = padText[ch++];
							storage[idx++] = (byte)((ch1 >> offset) + ((ch2 & (255 >> 7 - offset)) << 7-offset));
							if(++offset < 7) ch1 = ch2;
							else {
								offset = 0;
								ch1 = padText[ch++];
							}
						}
						// Header septets plus text septets: 4 + m_udl when m_udhl is 2.
						storage[udl_idx] = (byte)(int)(Math.ceil((boundary + this.m_udl * 7.0) / 7.0));
						// Keeps m_ud and m_udl in step with the encoded text.
						setUD(Charset.untranslate(trText, 0, this.m_udl));
					}
					else storage[udl_idx] = (byte)(boundary / 7);
					break;
				case DCS_16BITS_UCS2:
					// With m_udhl 2, (140-3) >> 1 = 68 characters fit, unless the buffer is
					// smaller.
					avail = Math.min(140 - (this.m_udhi == UDHI_HEADER_PRESENT ? this.m_udhl+1 : 0), getSize() - idx) >> 1;
					if(this.m_udl > avail){
						this.m_udl = avail;
						LogManager.getInstance().log("warn", 
								"SMSDeliver: The text '"+this.m_ud
								+"' is UCS2-encoded. It will be truncated to "+avail+" characters.", true);
					}
					for(int ch=0;ch<this.m_udl;ch++){
						char c = this.m_ud.charAt(ch);
						storage[idx++] = (byte)((c & 0xFF00) >> 8);
						storage[idx++] = (byte)((c & 0x00FF) >> 0);
					}
					// UCS2 length counts octets, header included.
					storage[udl_idx] = (byte)(idx - udl_idx - 1);
					break;
				default:
					LogManager.getInstance().log("warn", 
						"SMSDeliver: unsupported data coding scheme (TP-DCS). No user data will be stored in the SMS message.", true);
					// Other schemes write no text; the length covers only the header bytes.
					storage[udl_idx] = (byte)(idx - udl_idx - 1);
			}			
		}
		catch(Exception e){
			LogManager.getInstance().log("excp", e, true);
			return null;
		}
		while(idx < getSize()) storage[idx++] = (byte)0xFF;
		return NumUtil.hex2String(storage);
	}
	
	/**
	 * Report with SMS-SUBMIT type names, reject-duplicates, validity format, message reference and
	 * destination; validity and protocol identifier values are not printed.
	 */
	@Override
	public String toString(){
		StringBuffer report = new StringBuffer();
		String newline = Registry.getInstance().get("report.newline");
		report.append("Status: ");
		switch(this.m_status){
			case STATUS_FREESPACE:
				report.append("Empty / deleted");
				break;
			case STATUS_IN_NOT_READ:
				report.append("Incoming, not read");
				break;
			case STATUS_IN_READ:
				report.append("Incoming, read");
				break;
			case STATUS_OUT_SENT:
				report.append("Outgoing, sent");
				break;
			case STATUS_OUT_NOT_SENT:
				report.append("Outgoing, not sent");
				break;
			default:
				report.append("INVALID");
		}
		report.append(newline);
		report.append("Service center address: ");
		report.append(newline);
		if(this.m_sca.getNumber().length() > 20){
			Address a = new Address();
			a.setTON(this.m_sca.getTON());
			a.setNPI(this.m_sca.getNPI());
			a.setNumber(this.m_sca.getNumber().substring(0, 20));
			report.append(a);
		}
		else report.append(this.m_sca);
		report.append("Type: ");
		switch(this.m_mti){
			// Type names follow the submit-direction meanings of each MTI value.
			case MTI_MS2SC_SMS_DELIVER_REPORT:
				report.append("SMS-DELIVER-REPORT");
				break;
			case MTI_MS2SC_SMS_SUBMIT:
				report.append("SMS-SUBMIT");
				break;
			case MTI_MS2SC_SMS_COMMAND:
				report.append("SMS-COMMAND");
				break;
			case MTI_RESERVED:
				report.append("Reserved");
				break;
			default:
					report.append("INVALID");
		}
		report.append(newline);
		report.append("Reject duplicates: ");
		report.append(this.m_rd == SMSSubmit.RD_REJECT);
		report.append(newline);
		report.append("Validity period format: ");
		switch(this.m_vpf){
			case VPF_NOT_PRESENT:
				report.append("not present");
				break;
			case VPF_ENHANCED:
				report.append("enhanced");
				break;
			case VPF_RELATIVE:
				report.append("relative");
				break;
			case VPF_ABSOLUTE:
				report.append("absolute");
				break;
			default:
				report.append("INVALID");	
		}
		report.append(newline);
		report.append("Status report requested: ");
		report.append(this.m_srr == SMSSubmit.SRR_DO_REPORT);
		report.append(newline);
		report.append("User data header present: ");
		report.append(this.m_udhi == UDHI_HEADER_PRESENT);
		report.append(newline);
		report.append("Reply path set: ");
		report.append(this.m_rp == SMSSubmit.RP_SET);	
		report.append(newline);
		report.append("Message reference: ");
		report.append(this.m_mr);
		report.append(newline);
		report.append("Destination address: ");
		report.append(newline);
		if(this.m_da.getNumber().length() > 20){
			Address a = new Address();
			a.setTON(this.m_da.getTON());
			a.setNPI(this.m_da.getNPI());
			a.setNumber(this.m_da.getNumber().substring(0, 20));
			report.append(a);
		}
		else report.append(this.m_da);
		report.append("Protocol identifier: NOT SUPPORTED");
		report.append(newline);
		report.append("Data coding scheme: ");
		switch(this.m_dcs){
			case DCS_7BITS_DEFAULT:
				report.append("7 bits (default)");
				break;
			case DCS_8BITS:
				report.append("8 bits");
				break;
			case DCS_16BITS_UCS2:
				report.append("16 bits (UCS2)");
				break;
			case DCS_RESERVED:
				report.append("Reserved");
				break;
			default:
				report.append("INVALID");
		}
		report.append(newline);
		report.append("Validity period: NOT SUPPORTED");
		report.append(newline);
		if(this.m_udhi == UDHI_HEADER_PRESENT){
			report.append("Headers: ");
			report.append(newline);
			for(SMSUserDataHeaderElement e : this.m_udh){
				report.append(e.toString());
				report.append(newline);
			}
		}
		report.append("User data: ");
		// Only the first m_udl characters, which after toHex is the encoded part.
		report.append(this.m_ud.substring(0,this.m_udl));
		report.append(newline);
		return report.toString();
	}
}
