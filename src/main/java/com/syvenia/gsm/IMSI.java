/*
 * Holds an IMSI digit string and turns it into the nine-byte EF_IMSI content. setIMSI checks the
 * length and derives a byte count. toHex then emits that count, followed by the digits packed two
 * per byte with each pair swapped. Both toHex and toString read the stored digits, so setIMSI
 * comes first.
 */
package com.syvenia.gsm;

import com.syvenia.Registry;

/**
 * This class implements the file "EF_IMSI" (IMSI).
 */
public class IMSI extends TransparentFile {

    // IMSI
    private String m_imsi;
    
    /**
     * Number of bytes the digits fill, computed by setIMSI and written first by toHex.
     */
    private byte m_length;
    

    /**
     * Constructs an object of type IMSI with a given size.
     *
     * @param size	the size of the file
     *
     * @throws Exception if the size does not match the standard size
     */
    public IMSI(int size) throws Exception {
        super(size);

        if (getSize() != 9) {
            throw new Exception("IMSI: the size of the file EF_IMSI is not standard.");
        }
    }

    /**
     * Establishes the IMSI.
     *
     * @param imsi	the IMSI which should have a maximum of 15 digits
     *
     * @throws Exception if the IMSI is invalid
     */
    public void setIMSI(String imsi) throws Exception {
        if (imsi.length() > 15) {
            throw new Exception("IMSI: the size of the IMSI should be less than 15 digits.");
        } else {
            m_imsi = imsi;

            int length = imsi.length() + 1;

            // Rounds (digits + 1) / 2 upward: a 15-digit IMSI gives 16, so 8; a 6-digit one gives
            // 7, so 4.
            m_length = (byte) ((length >> 1) + (length & 1));
        }
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.TransparentFile#toHex()
     */
    @Override
    public String toHex() {
        final StringBuilder storage = new StringBuilder();
        // The first nibble is 9 for an odd number of digits and 1 for an even one: a 15-digit
        // "234150999999999" becomes "9234150999999999"; shorter IMSIs are filled out with 'f' to
        // 16 characters.
        final String padded = (((m_imsi.length() & 1) == 1 ? '9' : '1') + m_imsi + "ffffffffffffffff").substring(0, 16);

        // (NOTE: Put the length into BCD format.)
        storage.append('0');
        // The byte is appended as a decimal number; at most 8, so it is one character and the
        // result begins "08".
        storage.append(m_length);

        // (NOTE: Rearranges the IMSI as per specified in EF_IMSI.)
        for (int it = 0; it < 16; it += 2) {
            // Each pair goes out second character first, so "92" becomes "29" and "34" becomes
            // "43".
            storage.append(padded.charAt(it + 1));
            storage.append(padded.charAt(it + 0));
        }

        return storage.toString();
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.TransparentFile#toString()
     */
    @Override
    public String toString() {
        return "IMSI: " + m_imsi + Registry.getInstance().get("report.newline");
    }
}
