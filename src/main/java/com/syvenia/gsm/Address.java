/*
 * Holds one dialling address as a type of number, a numbering plan and a digit string.
 * getTypeOfAddress packs the first two into one byte, and toString produces an indented report of
 * all three. TON constants already sit in bits 4–6 and NPI constants in bits 0–3, so the setters
 * take them unshifted.
 */
package com.syvenia.gsm;

import com.syvenia.Registry;

public class Address {
    /**
     * Each TON value is pre-shifted left by four so it can be ORed straight into the
     * type-of-address byte. The largest, 7 << 4 = 0x70, still fits in a signed byte.
     */
    public static final byte TON_UNKNOWN = 0 << 4;
    public static final byte TON_INTERNATIONAL = 1 << 4;
    public static final byte TON_NATIONAL = 2 << 4;
    public static final byte TON_NETWORK_SPECIFIC = 3 << 4;
    public static final byte TON_SUBSCRIBER = 4 << 4;
    public static final byte TON_ALPHANUMERIC = 5 << 4;
    public static final byte TON_ABBREVIATED = 6 << 4;
    public static final byte TON_RESERVED = 7 << 4;

    /**
     * NPI values occupy the low nibble, 0 to 15, and are ORed in unshifted.
     */
    public static final byte NPI_UNKNOWN = 0;
    public static final byte NPI_TELEPHONE = 1;
    public static final byte NPI_DATA = 3;
    public static final byte NPI_TELEX = 4;
    public static final byte NPI_SERVICE_CENTER_SPECIFIC_1 = 5;
    public static final byte NPI_SERVICE_CENTER_SPECIFIC_2 = 6;
    public static final byte NPI_NATIONAL = 8;
    public static final byte NPI_PRIVATE = 9;
    public static final byte NPI_ERMES = 10;
    public static final byte NPI_RESERVED = (byte) 15;

    private byte m_ton = TON_UNKNOWN;
    private byte m_npi = NPI_UNKNOWN;
    /**
     * Starts empty rather than null, so toString and callers reading getNumber().length() work
     * before setNumber. toString reports an empty number as none.
     */
    private String m_number="";

    public byte getTypeOfAddress() {
        // Bit 7 is always set, then TON and NPI are merged. For example, international (0x10) with
        // telephone (0x01) gives 0x80 | 0x10 | 0x01 = 0x91. A value set outside its own nibble
        // would overlap the other field here.
        return (byte) (0x80 | m_ton | m_npi);
    }

    public byte getTON() {
        return m_ton;
    }

    public byte getNPI() {
        return m_npi;
    }

    public String getNumber() {
        return m_number;
    }

    public void setTON(final byte ton) {
        m_ton = ton;
    }

    public void setNumber(final String number) {
        m_number = number;
    }

    public void setNPI(final byte npi) {
        m_npi = npi;
    }

    @Override
    public String toString() {
        StringBuffer report = new StringBuffer();
        String newline = Registry.getInstance().get("report.newline");
        report.append(" - TON: ");

        // Matching is on the exact pre-shifted value, so a TON set without the shift, or with NPI
        // bits mixed in, falls to INVALID.
        switch (m_ton) {
            case TON_UNKNOWN:
                report.append("Unknown");
                break;

            case TON_INTERNATIONAL:
                report.append("International");
                break;

            case TON_NATIONAL:
                report.append("National");
                break;

            case TON_NETWORK_SPECIFIC:
                report.append("Network specific");
                break;

            case TON_SUBSCRIBER:
                report.append("Subscriber");
                break;

            case TON_ALPHANUMERIC:
                report.append("Alphanumeric");
                break;

            case TON_ABBREVIATED:
                report.append("Abbreviated");
                break;

            case TON_RESERVED:
                report.append("Reserved");
                break;

            default:
                report.append("INVALID");
                break;
        }

        report.append(newline);
        report.append(" - NPI: ");

        // Codes 2, 7 and 11 to 14 have no constant and print INVALID.
        switch (m_npi) {
            case NPI_UNKNOWN:
                report.append("Unknown");
                break;

            case NPI_TELEPHONE:
                report.append("Telephone");
                break;

            case NPI_DATA:
                report.append("Data");
                break;

            case NPI_TELEX:
                report.append("Telex");
                break;

            case NPI_SERVICE_CENTER_SPECIFIC_1:
                report.append("Service center specific (1)");
                break;

            case NPI_SERVICE_CENTER_SPECIFIC_2:
                report.append("Service center specific (2)");
                break;

            case NPI_NATIONAL:
                report.append("National");
                break;

            case NPI_PRIVATE:
                report.append("Private");
                break;

            case NPI_ERMES:
                report.append("Ermes");
                break;

            case NPI_RESERVED:
                report.append("Reserved");
                break;

            default:
                report.append("INVALID");
                break;
        }

        report.append(newline);
        report.append(" - Number: ");
        report.append(m_number.length() == 0 ? "none" : m_number);
        report.append(newline);
        return report.toString();
    }
}
