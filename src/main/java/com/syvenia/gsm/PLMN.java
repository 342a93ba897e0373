/*
 * Keeps preferred networks as packed 3-byte MCC/MNC entries in an array the size of the file, with
 * every byte starting at 0xFF. setMCC and setMNC each write their own nibbles at a byte offset and
 * mask out the other's share of the middle byte, so they can be called in either order. toHex
 * emits the array unchanged, and toString decodes it entry by entry.
 */
package com.syvenia.gsm;

import com.lormerio.util.NumUtil;
import com.syvenia.Registry;

/**
 * This class implements the file "EF_PLMN" (Preferred PLMN).
 */
public class PLMN extends TransparentFile {

    // Preferred PLMNs as MCC and MNC, 3 bytes each
    private byte[] m_plmn;

    /**
     * Constructs an object of type PLMN with a given size.
     *
     * @param size	the size of the file
     */
    public PLMN(int size) {
        super(size);

        m_plmn = new byte[getSize()];

        // (NOTE: fill the 'plmn' array with "empty" PLMNs.)
        for (int index = 0; index < size; index++) {
            m_plmn[index] = (byte)0xff;
        }
    }

    /**
     * Establishes the MCC digits.
     *
     * @param index	the position for storage of the digits
     * @param mcc	a 3-character MCC.
     *
     * @throws Exception if the length of the MCC is not 3
     */
    public void setMCC(int index, String mcc) throws Exception {
        if (mcc.length() != 3) {
            throw new Exception("PLMN: the length of MCC should be 3 characters.");
        } else {
            // index is a byte offset, not an entry number, and index + 2 must still lie in the
            // file.
            if ((index + 2) < getSize()) {
                m_plmn[index + 0] = (byte)(((mcc.charAt(1) - '0') << 4) + (mcc.charAt(0) - '0'));
                // Keeps the high nibble, which setMNC owns. Example at index 0 with MCC "234":
                // byte 0 becomes 0x32 and byte 1 becomes (0xFF & 0xF0) + 4 = 0xF4.
                m_plmn[index + 1] = (byte)((m_plmn[index + 1] & 0xf0) + (mcc.charAt(2) - '0'));
            } else {
                throw new Exception("PLMN: the storage index for the MCC in PLMN is out of range.");
            }
        }
    }

    /**
     * Establishes the MNC digits.
     *
     * @param index	the position for storage of the digits
     * @param mnc	the 2 or 3-character MNC.
     *
     * @throws Exception if the length of the MNC is neither 2 nor 3
     */
    public void setMNC(int index, String mnc) throws Exception {
        switch (mnc.length()) {
            case 3:
                break;
            case 2:
                // The appended '?' gives '?' - '0' = 15 below, so a two-digit MNC leaves 0xF in
                // the high nibble.
                mnc = mnc + '?';
                break;
            default:
                throw new Exception("PLMN: the length of MNC should be 2 or 3 characters.");
        }

        if ((index + 2) < getSize()) {
            // Keeps the low nibble set by setMCC. Continuing the example with MNC "15": byte 1 is
            // 0x04 + 0xF0 = 0xF4 and byte 2 is 0x51.
            m_plmn[index + 1] = (byte)((m_plmn[index + 1] & 0x0f) + ((mnc.charAt(2) - '0') << 4));
            m_plmn[index + 2] = (byte)(((mnc.charAt(1) - '0') << 4) + (mnc.charAt(0) - '0'));
        } else {
            throw new Exception("PLMN: the storage index for the MNC in PLMN is out of range.");
        }
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.TransparentFile#toHex()
     */
    @Override
    public String toHex() {
        return NumUtil.hex2String(m_plmn);
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.TransparentFile#toString()
     */
    @Override
    public String toString() {
        final StringBuffer report = new StringBuffer();
        final String newline = Registry.getInstance().get("report.newline");

        // Steps three bytes at a time, one entry per pass, numbered from 1.
        for (int it = 0; it < m_plmn.length; it = (it + 3)) {
            final byte b0 = m_plmn[it + 0];
            final byte b1 = m_plmn[it + 1];
            final byte b2 = m_plmn[it + 2];

            report.append(((it / 3) + 1));
            report.append(":");

            final int mcc0 = (b0 & 0x0f) >> 0;
            final int mcc1 = (b0 & 0xf0) >> 4;
            final int mcc2 = (b1 & 0x0f) >> 0;

            final int mnc0 = (b2 & 0x0f) >> 0;
            final int mnc1 = (b2 & 0xf0) >> 4;
            final int mnc2 = (b1 & 0xf0) >> 4;

            // The AND of six nibbles equals 0x0F only when each of them is 0xF, which is the
            // untouched state from the constructor.
            if ((mcc0 & mcc1 & mcc2 & mnc0 & mnc1 & mnc2) == 0x0f) {
                report.append(" (empty)");
            } else {
                report.append(" MCC=");
                // A 0xF nibble prints as a space, so MCC "234" and MNC "15" show as "MCC=234
                // MNC=15 ".
                report.append((char)((mcc0 == 0x0f) ? ' ' : (mcc0 + '0')));
                report.append((char)((mcc1 == 0x0f) ? ' ' : (mcc1 + '0')));
                report.append((char)((mcc2 == 0x0f) ? ' ' : (mcc2 + '0')));
                report.append(" MNC=");
                report.append((char)((mnc0 == 0x0f) ? ' ' : (mnc0 + '0')));
                report.append((char)((mnc1 == 0x0f) ? ' ' : (mnc1 + '0')));
                report.append((char)((mnc2 == 0x0f) ? ' ' : (mnc2 + '0')));
            }
            report.append(newline);
        }

        return report.toString();
    }
}
