/*
 * Holds the card identifier for a 10-byte transparent file and renders it as 20 hex characters,
 * with each pair of digits swapped.
 */
package com.syvenia.gsm;

import com.syvenia.LogManager;
import com.syvenia.Registry;

public class ICCID extends TransparentFile {
    private String m_iccid;

    public ICCID(int size) throws Exception {
        super(size);
        if (getSize() != 10) {
            throw new Exception("ICCID: the size of the file EF_ICCID is not standard.");
        }
    }

    /**
     * Must be called before toHex or toString, as both read the length of m_iccid.
     */
    public void setICCID(String iccid) {
        m_iccid = iccid;
    }

    @Override
    public String toHex() {
        StringBuilder storage = new StringBuilder();
        String iccid;

        if (m_iccid.length() > 20) {
            iccid = m_iccid.substring(0, 20);
            LogManager.getInstance().log("warn", "ICCID: the ICCID can't be longer than 20 digits. ICCID '" +
                m_iccid +
                "' will be toncated.", true);
        } else {
            iccid = m_iccid;
        }

        // Pads with f to 20 characters, then swaps each pair, so "123" gives
        // "21f3ffffffffffffffff".
        String padded = (iccid + "ffffffffffffffffffffffffffff").substring(0, 20);

        for (int it = 0; it < 20; it += 2) {
            storage.append(padded.charAt(it + 1));
            storage.append(padded.charAt(it + 0));
        }

        return storage.toString();
    }

    @Override
    public String toString() {
        return "ICCID: " + (m_iccid.length() > 20 ? m_iccid.substring(0, 20) : m_iccid) + Registry.getInstance().get("report.newline");
    }
}
