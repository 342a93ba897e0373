/*
 * Builds the eleven-byte EF_LOCI content from a TMSI, a location area (MCC, MNC, LAC), a TMSI time
 * and an update status. Each setter checks the length of its input before storing it. toHex lays
 * the fields out in that order into a byte array of getSize() bytes. The constructor rejects any
 * size other than 11 and gives every field a default, so toHex and toString work even if no setter
 * is called. toString renders the same fields as labelled lines, each ended by the registry's
 * "report.newline" string.
 */
package com.syvenia.gsm;

import com.lormerio.util.NumUtil;
import com.syvenia.Registry;

/**
 * This class implements the file "EF_LOCI" (Location Information).
 */
public class LOCI extends TransparentFile {

    // Status of the location update attempt
    public static final byte STATUS_UPDATED = (byte) 0x00;
    public static final byte STATUS_NOT_UPDATED = (byte) 0x01;
    public static final byte STATUS_PLMN_NOT_ALLOWED = (byte) 0x02;
    public static final byte STATUS_LOC_AREA_NOT_ALLOWED = (byte) 0x03;
    public static final byte STATUS_RESERVED = (byte) 0x07;
    
    // Temporary Mobile Subscriber Identity
    private byte[] m_tmsi;
    
    // LAI: Mobile Country Code and Mobile Network Code
    private String m_mcc;
    /**
     * MCC and MNC are kept as digit strings and packed into nibbles only in toHex.
     */
    private String m_mnc;
    
    // LAI: Location Area Code
    private byte[] m_lac;
    
    // TMSI time
    private byte m_tmsiTime;
    
    // Status of the location update attempt
    private byte m_updateStatus;
    

    /**
     * Constructs an object of type LOCI with a given size.
     *
     * @param size	the size of the file
     *
     * @throws Exception if the size does not match the standard size
     */
    public LOCI(int size) throws Exception {
        super(size);

        // 11 = 4 TMSI + 3 MCC/MNC + 2 LAC + 1 TMSI time + 1 status, the exact layout toHex fills.
        if (getSize() != 11) {
            throw new Exception("LOCI: the size of the file EF_LOCI is not standard.");
        } else {
        	m_tmsi = new byte[] { (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff };
        	m_mcc = "000";
        	m_mnc = "000";
        	m_lac = new byte[] { (byte)0xff, (byte)0xff };
            m_tmsiTime = (byte)0x00;
            // The default status is 0x07, which toString shows as "reserved".
            m_updateStatus = (byte)STATUS_RESERVED;
        }
    }

    /**
     * Establishes the Temporary Mobile Subscriber Identity.
     *
     * @param tmsi	the Temporary Mobile Subscriber Identity consisting of 4 bytes
     *
     * @throws Exception if the length of the TMSI is not 8 characters
     */
    public void setTMSI(String tmsi) throws Exception {
        // Only the character count is checked here. Whatever array NumUtil.toStringHex returns is
        // stored, and toHex later copies it element by element.
        if (tmsi.length() != 8) {
            throw new Exception("LOCI: the size of TMSI in EF_LOCI should be 4 bytes.");
        } else {
            m_tmsi = NumUtil.toStringHex(tmsi);
        }
    }

    /**
     * Establishes the Location Area Identity: Mobile Country Code.
     *
     * @param mcc	the 3-character Mobile Country Code
     *
     * @throws Exception if the length of the MCC is not 3 characters
     */
    public void setMCC(String mcc) throws Exception {
        if (mcc.length() != 3) {
            throw new Exception("LOCI: the length of LAI:MCC in EF_LOCI should be 3 characters.");
        } else {
            m_mcc = mcc;
        }
    }

    /**
     * Establishes the Location Area Identity: Mobile Network Code.
     *
     * @param mnc	the 2 or 3-character Mobile Network Code
     *
     * @throws Exception if the length of the MNC is neither 2 nor 3 characters
     */
    public void setMNC(String mnc) throws Exception {
        // Two- and three-digit MNCs are both accepted; toHex fills the missing third digit of the
        // short form.
        switch (mnc.length()) {
            case 2:
            case 3:
                m_mnc = mnc;
                break;
            default:
                throw new Exception("LOCI: the length of LAI:MNC in EF_LOCI should be 2 or 3 characters.");
        }
    }

    /**
     * Establishes the Location Area Identity: Location Area Code.
     *
     * @param lac	the 2 bytes Location Area Code
     *
     * @throws Exception if the length of the LAC is not 4 characters
     */
    public void setLAC(String lac) throws Exception {
        if (lac.length() != 4) {
            throw new Exception("LOCI: the size of LAI:LAC in EF_LOCI should be 2 bytes.");
        } else {
            m_lac = NumUtil.toStringHex(lac);
        }
    }

    /**
     * Establishes the TMSI time.
     *
     * @param time	the 1 byte TMSI time
     *
     * @throws Exception if the length of the TIME is not 2 characters
     */
    public void setTMSITime(String time) throws Exception {
        if (time.length() != 2) {
            throw new Exception("LOCI: the size of TMSI TIME in EF_LOCI should be 1 byte.");
        } else {
            // Only the first element of the converted array is kept.
            m_tmsiTime = NumUtil.toStringHex(time)[0];
        }
    }

    /**
     * Establishes the Status of the location update attempt.
     *
     * @param status	the status is in the range [0x00, 0x07]
     */
    public void setLocationUpdateStatus(byte status) {
        // No range check: any byte is stored and written unchanged by toHex, while toString prints
        // "INVALID" for values other than the five constants.
        m_updateStatus = status;
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.TransparentFile#toHex()
     */
    @Override
    public String toHex() {
        // Filled from offset 0 in file order; index tracks the next free byte.
        final byte[] storage = new byte[getSize()];
        int index = 0;
        
        for (byte b : m_tmsi)
        	storage[index++] = b;

        // (NOTE: a 2-digit MNC gets '?' as third digit, which encodes to the filler nibble 0xF.)
        final String mnc = m_mnc + '?';

        // Mobile Country Code + Mobile Network Code
        storage[index++] = (byte)(((m_mcc.charAt(1) - '0') << 4) + (m_mcc.charAt(0) - '0'));
        // Example: MCC "234" and MNC "15" give mnc "15?". The byte before this is (3 << 4) + 2 =
        // 0x32, and this one is (15 << 4) + 4 = 0xF4. A three-digit MNC "150" would make it 0x04.
        storage[index++] = (byte)(((mnc.charAt(2) - '0') << 4) + (m_mcc.charAt(2) - '0'));
        // The first two MNC digits, swapped: "15" gives (5 << 4) + 1 = 0x51.
        storage[index++] = (byte)(((mnc.charAt(1) - '0') << 4) + (mnc.charAt(0) - '0'));
        
        for (byte b : m_lac)
        	storage[index++] = b;

        // TMSI time and status fill the last two of the 11 bytes.
        storage[index++] = m_tmsiTime;
        storage[index++] = m_updateStatus;

        return NumUtil.hex2String(storage);
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.TransparentFile#toString()
     */
    @Override
    public String toString() {
        final StringBuilder report = new StringBuilder();
        // Line separator taken from the registry, so the report follows whatever "report.newline"
        // holds.
        final String newline = Registry.getInstance().get("report.newline");

        report.append("TMSI: ");
        report.append(NumUtil.hex2String(m_tmsi));
        report.append(newline);

        report.append("LAI/MCC: ");
        report.append(m_mcc);
        report.append(newline);
        
        report.append("LAI/MNC: ");
        report.append(m_mnc);
        report.append(newline);
        
        report.append("LAI/LAC: ");
        report.append(NumUtil.hex2String(m_lac));
        report.append(newline);
        
        report.append("TMSI time: ");
        report.append(NumUtil.hex2String(m_tmsiTime));
        report.append(newline);
        
        report.append("Update status: ");
        // Cases compare against the byte constants, so the stored byte matches without widening
        // issues.
        switch (m_updateStatus) {
        case STATUS_UPDATED:
        	report.append("updated");
        	break;
        case STATUS_NOT_UPDATED:
        	report.append("not updated");
        	break;
        case STATUS_PLMN_NOT_ALLOWED:
        	report.append("PLMN not allowed");
        	break;
        case STATUS_LOC_AREA_NOT_ALLOWED:
        	report.append("location area not allowed");
        	break;
        case STATUS_RESERVED:
        	report.append("reserved");
        	break;
        default:
        	report.append("INVALID");
        	break;
        }
        report.append(newline);
        
        return report.toString();
    }
}
