/*
 * Converts between Java strings and the card's 7-bit default alphabet: one byte per character,
 * plus a two-byte escape sequence for nine extended characters. translate sizes its output with
 * getStringLength and fills it through the private per-character translate. untranslate walks a
 * byte range back into text.
 */
package com.syvenia.gsm;

import com.syvenia.LogManager;

public class Charset {
    public static final byte CHARSET_ESCAPE = 0x1b;
    /**
     * A character's position in this string is its byte code. Both directions use indexOf and
     * charAt on it, so its order must not change.
     */
    private static final String m_alphabet = "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\r\u00d8\u00f8\n\u00c5\u00e5~_~~~~~~~~~`\u00c6\u00e6\u00df\u00c9 !\"#\u00a4%&'()*+,-./0123456789:;<=>?\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

    public static byte[] translate(String text) {
        int idx = 0;
        // The array is sized in advance, so getStringLength and the private translate must list
        // the same escaped characters, or the array comes out too short or too long.
        byte[] storage = new byte[getStringLength(text)];

        for (char c : text.toCharArray()) {
            int tc = translate(c);

            // Plain characters come back as an index below 256. Escaped ones come back as escape
            // << 8 | code and are split high byte first; for example, '{' gives 0x1B28, written as
            // 0x1B, 0x28.
            if (tc < 256) {
                storage[idx++] = (byte) tc;
            } else {
                storage[idx++] = (byte) (tc >> 8);
                storage[idx++] = (byte) (tc & 0xff);
            }
        }

        return storage;
    }

    public static String untranslate(byte[] bytes, int index, int size) {
        StringBuffer result = new StringBuffer();

        // size counts bytes, not characters. An escape pair uses two of them, because the inner
        // idx++ also advances the loop.
        for (int idx = index; idx < index + size; idx++) {
            switch (bytes[idx]) {
                case CHARSET_ESCAPE:
                    idx++;

                    // A second byte after the escape that matches no case adds nothing to the
                    // result.
                    switch (bytes[idx]) {
                        case 0x14: // ^
                            result.append('^');
                            break;

                        case 0x28: // {
                            result.append('{');
                            break;

                        case 0x29: // }
                            result.append('}');
                            break;

                        case 0x2f: // \
                            result.append('\\');
                            break;

                        case 0x3c: // [
                            result.append('[');
                            break;

                        case 0x3d: // ~
                            result.append('~');
                            break;

                        case 0x3e: // ]
                            result.append(']');
                            break;

                        case 0x40: // |
                            result.append('|');
                            break;

                        case 0x65: // euro sign
                            result.append('€');
                            break;
                    }
                    break;

                // 0xff bytes are logged and skipped without adding a character.
                case (byte) 0xff:
                    LogManager.getInstance().log("err", "0xff spotted", true);
                    break;

                default:
                    result.append(m_alphabet.charAt(bytes[idx] & 0x7f));
                    break;
            }
        }

        return result.toString();
    }

    private static int translate(char c) {
        switch (c) {
            case '^':
                return (CHARSET_ESCAPE << 8) | 0x14;

            case '{':
                return (CHARSET_ESCAPE << 8) | 0x28;

            case '}':
                return (CHARSET_ESCAPE << 8) | 0x29;

            case '\\':
                return (CHARSET_ESCAPE << 8) | 0x2f;

            case '[':
                return (CHARSET_ESCAPE << 8) | 0x3c;

            case '~':
                return (CHARSET_ESCAPE << 8) | 0x3d;

            case ']':
                return (CHARSET_ESCAPE << 8) | 0x3e;

            case '|':
                return (CHARSET_ESCAPE << 8) | 0x40;

            case '€':
                return (CHARSET_ESCAPE << 8) | 0x65;
        }

        // Any character without an escape code maps to its position in the alphabet.
        return m_alphabet.indexOf(c);
    }

    private static int getStringLength(String s) {
        int length = 0;

        for (char c : s.toCharArray()) {
            switch (c) {
                case '^':
                case '{':
                case '}':
                case '\\':
                case '[':
                case '~':
                case ']':
                case '|':
                case '€':
                    // Escaped characters add one extra byte on top of the one counted for every
                    // character, so "x{" has length 3.
                    length++;
                break;
            }

            length++;
        }

        return length;
    }
}
