/*
 * Keeps a priority list of language codes, one byte per slot, in an array as long as the file. The
 * constructor marks every slot empty with 0xFF, and setLang overwrites a single slot. toHex emits
 * the array as it stands. toString lists each slot, numbered from 1, with the language name its
 * code maps to.
 */
package com.syvenia.gsm;

import com.lormerio.util.NumUtil;
import com.syvenia.LogManager;
import com.syvenia.Registry;

/**
 * This class implements the file "EF_LP" (Language Preference).
 */
public class LP extends TransparentFile {

    // Language Preference
    public static final byte LANG_GERMAN = (byte) 0x00;
    /**
     * Codes 0x00 to 0x0F form a contiguous block, each named in toString.
     */
    public static final byte LANG_ENGLISH = (byte) 0x01;
    public static final byte LANG_ITALIAN = (byte) 0x02;
    public static final byte LANG_FRENCH = (byte) 0x03;
    public static final byte LANG_SPANISH = (byte) 0x04;
    public static final byte LANG_DUTCH = (byte) 0x05;
    public static final byte LANG_SWEDISH = (byte) 0x06;
    public static final byte LANG_DANISH = (byte) 0x07;
    public static final byte LANG_PORTUGUESE = (byte) 0x08;
    public static final byte LANG_FINNISH = (byte) 0x09;
    public static final byte LANG_NORWEGIAN = (byte) 0x0A;
    public static final byte LANG_GREEK = (byte) 0x0B;
    public static final byte LANG_TURKISH = (byte) 0x0C;
    public static final byte LANG_HUNGARIAN = (byte) 0x0D;
    public static final byte LANG_POLISH = (byte) 0x0E;
    public static final byte LANG_UNSPECIFIED = (byte) 0x0F;

    // Language Preference - further languages
    public static final byte LANG_CZECH = (byte) 0x20;
    /**
     * The further codes start at 0x20, so 0x10 to 0x1F have no name here and toString prints them
     * as "INVALID".
     */
    public static final byte LANG_HEBREW = (byte) 0x21;
    public static final byte LANG_ARABIC = (byte) 0x22;
    public static final byte LANG_RUSSIAN = (byte) 0x23;
    
    // Array of the languages, sorted in order of priority.
    private byte[] m_lang;

    /**
     * Constructs an object of type LP with a given size.
     *
     * @param size	the size of the file
     */
    public LP(int size) {
        super(size);

        // One slot per byte of the file, so a file of size n holds n preferences.
        m_lang = new byte[getSize()];

        // (NOTE: Fill the 'lang' array with "empty" languages.)
        for (int index = 0; index < size; index++) {
            // 0xFF marks an unused slot, which toString prints as "(empty)".
            m_lang[index] = (byte)0xff;
        }
    }

    /**
     * Establishes a language by placing it in the corresponding position as indicated by the index.
     *
     * @param index	the position for placing the language
     * @param lang	code of the language
     */
    public void setLang(int index, byte lang) {
        // An out-of-range index only logs a warning through LogManager and leaves the array
        // untouched, unlike other setters in this package, which throw.
        if ((index >= 0) && (index < getSize())) {
            m_lang[index] = lang;
        } else {
            LogManager.getInstance().log("warn", "The storage index for the language preference is out of range.", true);
        }
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.TransparentFile#toHex()
     */
    @Override
    public String toHex() {
        // Example: a 4-byte file after setLang(0, LANG_ENGLISH) holds 0x01 0xFF 0xFF 0xFF, and
        // those bytes are turned into hex text here.
        return NumUtil.hex2String(m_lang);
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.TransparentFile#toString()
     */
    @Override
    public String toString() {
        final StringBuffer report = new StringBuffer();
        final String newline = Registry.getInstance().get("report.newline");

        for (int it = 0; it < m_lang.length; it++) {
            // Slots are shown from 1, so slot 0 prints as "1: English".
            report.append(it + 1);
            report.append(": ");
            switch (m_lang[it]) {
                // The cast is needed because a case label on a byte switch must fit in a byte; the
                // int 255 does not.
                case (byte) 0xff:
                    report.append("(empty)");
                    break;
                case LANG_GERMAN:
                    report.append("German");
                    break;
                case LANG_ENGLISH:
                    report.append("English");
                    break;
                case LANG_ITALIAN:
                    report.append("Italian");
                    break;
                case LANG_FRENCH:
                    report.append("French");
                    break;
                case LANG_SPANISH:
                    report.append("Spanish");
                    break;
                case LANG_DUTCH:
                    report.append("Dutch");
                    break;
                case LANG_SWEDISH:
                    report.append("Swedish");
                    break;
                case LANG_DANISH:
                    report.append("Danish");
                    break;
                case LANG_PORTUGUESE:
                    report.append("Portuguese");
                    break;
                case LANG_FINNISH:
                    report.append("Finnish");
                    break;
                case LANG_NORWEGIAN:
                    report.append("Norwegian");
                    break;
                case LANG_GREEK:
                    report.append("Greek");
                    break;
                case LANG_TURKISH:
                    report.append("Turkish");
                    break;
                case LANG_HUNGARIAN:
                    report.append("Hungarian");
                    break;
                case LANG_POLISH:
                    report.append("Polish");
                    break;
                case LANG_UNSPECIFIED:
                    report.append("Unspecified");
                    break;
                case LANG_CZECH:
                    report.append("Czech");
                    break;
                case LANG_HEBREW:
                    report.append("Hebrew");
                    break;
                case LANG_ARABIC:
                    report.append("Arabic");
                    break;
                case LANG_RUSSIAN:
                    report.append("Russian");
                    break;
                // Any code without a constant, such as 0x10, is reported as "INVALID".
                default:
                	report.append("INVALID");
                	break;
            }
            report.append(newline);
        }

        return report.toString();
    }
}
