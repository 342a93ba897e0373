/*
 * Builds the fourteen-byte EF_LOCIGPRS content from a P-TMSI, its signature, a routing area (MCC,
 * MNC, LAC, RAC) and an update status. Setters check input lengths and store the values; toHex
 * writes them in that order into a byte array of getSize() bytes. The constructor rejects any size
 * other than 14 and sets defaults for every field except the RAC. toString renders each field as a
 * labelled line ended by the registry's "report.newline" string.
 */
package com.syvenia.gsm;

import com.lormerio.util.NumUtil;
import com.syvenia.Registry;

/**
 * This class implements the file "EF_LOCIGPRS" (GPRS Location Information).
 */
public class LOCIGPRS extends TransparentFile {

    // Status of the routing update attempt
    public static final byte STATUS_UPDATED = (byte) 0x00;
    public static final byte STATUS_NOT_UPDATED = (byte) 0x01;
    public static final byte STATUS_PLMN_NOT_ALLOWED = (byte) 0x02;
    public static final byte STATUS_ROUT_AREA_NOT_ALLOWED = (byte) 0x03;
    /**
     * Values 0x04 to 0x06 have no constant and are reported as "INVALID".
     */
    public static final byte STATUS_RESERVED = (byte) 0x07;
    
    // Packet Temporary Mobile Subscriber Identity
    private byte[] m_ptmsi;
    
    // Signature: Packet Temporary Mobile Subscriber Identity
    private byte[] m_ptmsiSignature;
    
    // RAI: Mobile Country Code and Mobile Network Code
    private String m_mcc;
    private String m_mnc;
    
    // RAI: Location Area Code
    private byte[] m_lac;
    
    // RAI: routing Area Code
    private byte m_rac;
    
    // Status of the routing update attempt
    private byte m_updateStatus;
    

    /**
     * Constructs an object of type LOCIGPRS with a given size.
     *
     * @param size	the size of the file
     *
     * @throws Exception if the size does not match the standard size
     */
    public LOCIGPRS(int size) throws Exception {
        super(size);

        // 14 = 4 P-TMSI + 3 signature + 3 MCC/MNC + 2 LAC + 1 RAC + 1 status, matching the order
        // toHex writes.
        if (getSize() != 14) {
            throw new Exception("LOCIGPRS: the size of the file EF_LOCIGPRS is not standard.");
        } else {
        	m_ptmsi = new byte[] { (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff };
            m_ptmsiSignature = new byte[] { (byte)0xff, (byte)0xff, (byte)0xff };
        	m_mcc = "000";
        	m_mnc = "000";
        	m_lac = new byte[] { (byte)0xff, (byte)0xff };
            // Status defaults to 0x07, shown as "reserved".
            m_updateStatus = (byte)STATUS_RESERVED;
        }
    }

    /**
     * Establishes the Packet Temporary Mobile Subscriber Identity.
     *
     * @param ptmsi	the P-TMSI consisting of 4 bytes
     *
     * @throws Exception if the length of the P-TMSI is not 8 characters
     */
    public void setPTMSI(String ptmsi) throws Exception {
        // Only the count of 8 characters is checked; the array NumUtil.toStringHex returns is
        // stored and copied element by element by toHex.
        if (ptmsi.length() != 8) {
            throw new Exception("LOCIGPRS: the size of P-TMSI in EF_GPRSLOCI should be 4 bytes.");
        } else {
            m_ptmsi = NumUtil.toStringHex(ptmsi);
        }
    }

    /**
     * Establishes the Packet Temporary Mobile Subscriber Identity signature.
     *
     * @param signature	the P-TMSI signature consisting of 3 bytes
     *
     * @throws Exception if the length of the P-TMSI signature is not 6 characters
     */
    public void setPTMSISignature(String signature) throws Exception {
        // Six characters are checked, and the converted array takes the next slots after the
        // P-TMSI in toHex.
        if (signature.length() != 6) {
            throw new Exception("LOCIGPRS: the length of the P-TMSI signature in EF_LOCIGPRS should be 3 bytes.");
        } else {
            m_ptmsiSignature = NumUtil.toStringHex(signature);
        }
    }

    /**
     * Establishes the Routing Area Identity: Mobile Country Code.
     *
     * @param mcc	the 3-character Mobile Country Code
     *
     * @throws Exception if the length of the MCC is not 3 characters
     */
    public void setMCC(String mcc) throws Exception {
        if (mcc.length() != 3) {
            throw new Exception("LOCIGPRS: the length of RAI:MCC in EF_LOCIGPRS should be 3 characters.");
        } else {
            m_mcc = mcc;
        }
    }

    /**
     * Establishes the Routing Area Identity: Mobile Network Code.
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
                throw new Exception("LOCIGPRS: the length of RAI:MNC in EF_LOCIGPRS should be 2 or 3 characters.");
        }
    }

    /**
     * Establishes the Routing Area Identity: Location Area Code.
     *
     * @param lac	the 2 bytes Location Area Code
     *
     * @throws Exception if the length of the LAC is not 4 characters
     */
    public void setLAC(String lac) throws Exception {
        if (lac.length() != 4) {
            throw new Exception("LOCIGPRS: the size of RAI:LAC in EF_LOCIGPRS should be 2 bytes.");
        } else {
            m_lac = NumUtil.toStringHex(lac);
        }
    }

    /**
     * Establishes the Routing Area Identity: Routing Area Code.
     *
     * @param rac	the 1 byte Routing Area Code
     *
     * @throws Exception if the length of the RAC is not 2 characters
     */
    public void setRAC(String rac) throws Exception {
        if (rac.length() != 2) {
            throw new Exception("LOCIGPRS: the size of RAI:RAC in EF_LOCIGPRS should be 1 byte.");
        } else {
            // Only the first element of the converted array is kept.
            m_rac = NumUtil.toStringHex(rac)[0];
        }
    }

    /**
     * Establishes the Status of the routing update attempt.
     *
     * @param status	the status is in the range [0x00, 0x07]
     */
    public void setRoutingUpdateStatus(byte status) {
        // No range check: toHex writes any byte as is, and toString prints "INVALID" for values
        // other than the five constants.
        m_updateStatus = status;
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.TransparentFile#toHex()
     */
    @Override
    public String toHex() {
        // Filled from offset 0; index tracks the next free byte.
        final byte[] storage = new byte[getSize()];
        int index = 0;
        
        for (byte b : m_ptmsi)
        	storage[index++] = b;
        
        for (byte b : m_ptmsiSignature)
        	storage[index++] = b;

        // (NOTE: a 2-digit MNC gets '?' as third digit, which encodes to the filler nibble 0xF.)
        final String mnc = m_mnc + '?';

        // Mobile Country Code + Mobile Network Code
        storage[index++] = (byte)(((m_mcc.charAt(1) - '0') << 4) + (m_mcc.charAt(0) - '0'));
        // Example: MCC "262" and MNC "01" give mnc "01?". The previous byte is (6 << 4) + 2 = 0x62
        // and this one is (15 << 4) + 2 = 0xF2.
        storage[index++] = (byte)(((mnc.charAt(2) - '0') << 4) + (m_mcc.charAt(2) - '0'));
        // The first two MNC digits, swapped: "01" gives (1 << 4) + 0 = 0x10.
        storage[index++] = (byte)(((mnc.charAt(1) - '0') << 4) + (mnc.charAt(0) - '0'));
        
        for (byte b : m_lac)
        	storage[index++] = b;

        // RAC and status take the last two of the 14 bytes; the RAC is 0x00 if setRAC was never
        // called.
        storage[index++] = m_rac;
        storage[index++] = m_updateStatus;

        return NumUtil.hex2String(storage);
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.TransparentFile#toString()
     */
    @Override
    public String toString() {
        final StringBuilder report = new StringBuilder();
        // Line separator read once from the registry and reused after each field.
        final String newline = Registry.getInstance().get("report.newline");

        report.append("P-TMSI: ");
        report.append(NumUtil.hex2String(m_ptmsi));
        report.append(newline);

        report.append("P-TMSI signature: ");
        report.append(NumUtil.hex2String(m_ptmsiSignature));
        report.append(newline);

        report.append("RAI/MCC: ");
        report.append(m_mcc);
        report.append(newline);
        
        report.append("RAI/MNC: ");
        report.append(m_mnc);
        report.append(newline);
        
        report.append("RAI/LAC: ");
        report.append(NumUtil.hex2String(m_lac));
        report.append(newline);

        report.append("RAI/RAC: ");
        report.append(NumUtil.hex2String(m_rac));
        report.append(newline);

        report.append("Update status: ");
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
        case STATUS_ROUT_AREA_NOT_ALLOWED:
        	report.append("routing area not allowed");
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
