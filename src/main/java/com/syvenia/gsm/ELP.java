/*
 * Keeps a priority list of language codes, two bytes per slot, in an array as long as the file. The
 * constructor marks every slot empty with 0xFF 0xFF, and setLang writes a two-letter code into a
 * single slot. toHex emits the array as it stands. toString lists each slot, numbered from 1.
 */
package com.syvenia.gsm;

import com.lormerio.util.NumUtil;
import com.syvenia.LogManager;
import com.syvenia.Registry;

/**
 * This class implements the file "EF_ELP" (Extended Language Preference).
 */
public class ELP extends TransparentFile {

    // Array of the language codes, two bytes each, sorted in order of priority.
    private byte[] m_lang;

    /**
     * Constructs an object of type ELP with a given size.
     *
     * @param size	the size of the file
     */
    public ELP(int size) {
        super(size);

        m_lang = new byte[getSize()];

        // (NOTE: Fill the 'lang' array with "empty" languages.)
        for (int index = 0; index < size; index++) {
            m_lang[index] = (byte)0xff;
        }
    }

    /**
     * Establishes a language by placing its two-letter code in the position indicated by the index.
     *
     * @param index	the position for placing the language
     * @param code	two-letter code of the language, e.g. "en"
     */
    public void setLang(int index, String code) {
        if ((index >= 0) && (index < getSize() / 2)) {
            m_lang[index * 2] = (byte) code.charAt(0);
            m_lang[index * 2 + 1] = (byte) code.charAt(1);
        } else {
            LogManager.getInstance().log("warn", "The storage index for the language preference is out of range.", true);
        }
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.TransparentFile#toHex()
     */
    @Override
    public String toHex() {
        return NumUtil.hex2String(m_lang);
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.TransparentFile#toString()
     */
    @Override
    public String toString() {
        final StringBuffer report = new StringBuffer();
        final String newline = Registry.getInstance().get("report.newline");

        for (int it = 0; it < m_lang.length / 2; it++) {
            report.append(it + 1);
            report.append(": ");
            if (m_lang[it * 2] == (byte) 0xff) {
                report.append("(empty)");
            } else {
                report.append((char) m_lang[it * 2]).append((char) m_lang[it * 2 + 1]);
            }
            report.append(newline);
        }

        return report.toString();
    }
}
