/*
 * Fills a SIM card over PC/SC from an XML description by reacting to SAX events. A stack of states
 * tracks the parser's position. startElement pushes a state when it recognizes a child of the
 * element on top, characters collects text only in leaf states, and endElement pops the state on
 * the matching closing tag and either applies the collected text to the object being built or
 * writes that object to the card. Opening a file element calls select, which checks the file's
 * type and structure and resets the shared record counter; closing it sends the assembled object
 * to the card. The card interface, current path, structure code, record counter and text buffer
 * are shared by all three callbacks, and the card interface is created only when the mf element
 * opens.
 */
package com.syvenia;

import com.lormerio.CardException;
import com.lormerio.util.NumUtil;
import com.syvenia.gsm.AD;
import com.syvenia.gsm.Address;
import com.syvenia.gsm.Contact;
import com.syvenia.gsm.ELP;
import com.syvenia.gsm.Extension;
import com.syvenia.gsm.FileInfo;
import com.syvenia.gsm.ICCID;
import com.syvenia.gsm.IMSI;
import com.syvenia.gsm.LOCI;
import com.syvenia.gsm.LOCIGPRS;
import com.syvenia.gsm.LP;
import com.syvenia.gsm.PHASE;
import com.syvenia.gsm.PLMN;
import com.syvenia.gsm.RawData;
import com.syvenia.gsm.RawRecord;
import com.syvenia.gsm.SMS;
import com.syvenia.gsm.SMSDeliver;
import com.syvenia.gsm.SMSReplyPath;
import com.syvenia.gsm.SMSSubmit;
import com.syvenia.gsm.SMSUserData;
import com.syvenia.gsm.SMSUserDataHeaderConcat;
import com.syvenia.gsm.SMSUserDataHeaderLargeImage;
import com.syvenia.gsm.SMSUserDataHeaderSmallImage;
import com.syvenia.gsm.SPN;
import com.syvenia.gsm.SST;

import java.io.File;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XmlHandler implementation to populate SIM cards from XML descriptions.
 */
public class DataXmlHandler extends DefaultHandler
{
    // SAX states.
    private static enum State
    {
        /**
         * INITIALIZED stays at the bottom of the stack until an mf element arrives. EMPTY is
         * shared by every file type that accepts an empty element and stands for a skipped record
         * or entry. The _SELECTED states match an open file or directory element, and most
         * _PARSING_ states are leaves whose text is collected into the buffer.
         */
        INITIALIZED,
        EMPTY,

        /**
         * RAW_SELECTED waits for a structure element. The transparent, fixed and cyclic states
         * remember which structure was chosen, and the three RAW_PARSING states collect the file
         * identifier, a transparent body or a single record as hex text.
         */
        RAW_SELECTED,
        RAW_TRANSPARENT,
        RAW_FIXED,
        RAW_CYCLIC,
        RAW_PARSING_ID,
        RAW_PARSING_DATA,
        RAW_PARSING_RECORD,

        MF_SELECTED,
        DF_TELECOM_SELECTED,
        DF_GSM_SELECTED,

        ELP_SELECTED,
        ELP_PARSING_ELP,

        ICCID_SELECTED,

        CONTACT_SELECTED,
        CONTACT_CREATED,
        CONTACT_PARSING_DESC,
        CONTACT_PARSING_CAPABILITY,
        CONTACT_PARSING_EXTENSION,

        LP_SELECTED,
        LP_PARSING_LP,

        IMSI_SELECTED,

        PLMN_SELECTED,
        PLMN_PARSING_PLMN,
        PLMN_PARSING_MCC,
        PLMN_PARSING_MNC,

        SST_SELECTED,
        SST_PARSING_SERVICE,
        SST_PARSING_NUMBER,
        SST_PARSING_ALLOCATED,
        SST_PARSING_ACTIVATED,

        SPN_SELECTED,
        SPN_PARSING_DISPLAY,
        SPN_PARSING_SPN,

        LOCI_SELECTED,
        LOCI_PARSING_TMSI,
        LOCI_PARSING_LAI,
        LOCI_PARSING_LAI_MCC,
        LOCI_PARSING_LAI_MNC,
        LOCI_PARSING_LAI_LAC,
        LOCI_PARSING_TIME,
        LOCI_PARSING_STATUS,

        LOCIGPRS_SELECTED,
        LOCIGPRS_PARSING_PTMSI,
        LOCIGPRS_PARSING_SIGNATURE,
        LOCIGPRS_PARSING_RAI,
        LOCIGPRS_PARSING_RAI_MCC,
        LOCIGPRS_PARSING_RAI_MNC,
        LOCIGPRS_PARSING_RAI_LAC,
        LOCIGPRS_PARSING_RAI_RAC,
        LOCIGPRS_PARSING_STATUS,

        AD_SELECTED,
        AD_PARSING_OPMODE,
        AD_PARSING_OFM,
        AD_PARSING_MNCLEN,

        PHASE_SELECTED,

        /**
         * The address states are pushed on top of whichever contact or SMS state created the
         * Address. Once the address closes, that enclosing state is back on top and can attach the
         * finished object.
         */
        ADR_PARSING_ADDRESS,
        ADR_PARSING_TON,
        ADR_PARSING_NPI,
        ADR_PARSING_NUMBER,

        EXT_SELECTED,
        EXT_ADDDATA,
        EXT_PARSING_DATA,
        EXT_PARSING_EXT,

        /**
         * SMS_DELIVER_CREATED and SMS_SUBMIT_CREATED decide which child tags are accepted. The
         * SMS_PARSING states below are shared by both message kinds, although some can only be
         * reached from one of them.
         */
        SMS_SELECTED,
        SMS_DELIVER_CREATED,
        SMS_SUBMIT_CREATED,
        SMS_PARSING_STATUS,
        SMS_PARSING_SCA,
        SMS_PARSING_MMS,
        SMS_PARSING_RP,
        SMS_PARSING_SRI,
        SMS_PARSING_OA,
        SMS_PARSING_DCS,
        SMS_PARSING_SCTS,
        SMS_PARSING_UDH,
        SMS_PARSING_UD,
        SMS_PARSING_RD,
        SMS_PARSING_SRR,
        SMS_PARSING_MR,
        SMS_PARSING_DA,
        SMS_PARSING_UDH_CONCAT,
        SMS_PARSING_UDH_LRGIMG,
        SMS_PARSING_UDH_SMLIMG,
    };

    // PC/SC interface.
    private PCSC m_pcsc; 
    // State machine.
    private Stack<State> m_state;
    // Path of current (last selected) file.
    private String[] m_path;
    // Path name of current (last selected) file.
    private String m_pathname;
    // Structure of current (last selected) file.
    private byte m_struct;
    // Index of last added record.
    private int m_lastRecIndex;
    // Character buffer.
    private StringBuilder m_buffer;

    // Tags objects.
    private ICCID m_iccid;
    /**
     * Each of these objects is created only after its file was selected, using the size of the
     * file actually found on the card. Child elements then fill it, and it is written to the card
     * as a whole when the file element closes.
     */
    private ELP m_extendedLanguagePreference;
    private LP m_languagePreference;
    private IMSI m_imsi;
    private PLMN m_plmn;
    private SST m_sst;
        /**
         * Service number and flags gathered from the children of one service element. They are
         * reset to 0 and false when each service starts, so a child that is left out keeps that
         * default.
         */
        private int m_sstServiceNumber;
        private boolean m_sstAllocated;
        private boolean m_sstActivated;
    private SPN m_spn;
    private LOCI m_loci;
    private LOCIGPRS m_locigprs;
    private AD m_ad;
    private PHASE m_phase;

    // Fields objects.
    private Address m_address;
    /**
     * Contact, Extension and SMS objects are sized from the selected file's record length. Each
     * one is written to a single record, using m_lastRecIndex as the record number.
     */
    private Contact m_contact;
    private Extension m_extension;
    private SMS m_sms;

    /**
     * Class constructor.
     */
    public DataXmlHandler()
    {
        // The counter starts at 1 and the stack at INITIALIZED, so the first peek in any callback
        // finds a state. select overwrites the counter for each file it opens.
        m_lastRecIndex = 1;
        m_state = new Stack<State>();
        m_state.push(State.INITIALIZED);
        // A single builder is reused for the whole document; startElement empties it at every
        // opening tag.
        m_buffer = new StringBuilder();
    }

    /**
     * Action to do when an element is started.
     *
     * @param uri the namespace URI for the element
     * @param localName the local name
     * @param qName the qualifed name
     * @param attributes a collection of attributes
     */
    @Override
    public void startElement(String uri, String localName, String qName,
        Attributes attributes)
    {
        // Every failure, whether from the card, from a missing attribute or from number parsing,
        // is caught below and logged together with the state then on top of the stack. That may
        // already be the state pushed by this call. Parsing then continues with the next event.
        try
        {
            // Because the buffer is cleared at each start, endElement sees only the text read
            // since the latest opening tag. Text that comes before a child element is dropped.
            m_buffer.delete(0, m_buffer.length());

            // Only the top state decides how a tag is read, so one name such as number, status or
            // extension means different things under different parents. A name not listed for the
            // current state pushes nothing, and its closing tag normally finds no matching case
            // either.
            switch (m_state.peek())
            {
                // The mf element opens the session. The interface is created, the card is
                // authenticated with the configured values, and MF_SELECTED is pushed so that file
                // and directory elements below it are recognized.
                case INITIALIZED:
                    if(localName.equals("mf"))
                    {
                        try
                        {
                            LogManager.getInstance().log("info",
                                "Initializing the PC/SC interface...",
                                true);
                            m_pcsc = new PCSC();
                        }
                        catch (Exception e)
                        {
                            LogManager.getInstance().log("err",
                                "PC/SC interface failed to initalize.", true);
                            LogManager.getInstance().log("excp", e, true);
                            return;
                        }

                        LogManager.getInstance().log("info",
                            "Card data loaded.", true);

                        // PIN1 and PIN2 are each presented only when the registry holds a value
                        // for them. PIN1 always goes before PIN2, and both go before the card-type
                        // step below.
                        String pin1 = Registry.getInstance().get("card.pin1");
                        if (pin1 != null)
                        {
                            m_pcsc.authenticate(PCSC.CHV.PIN1, pin1);
                        }

                        String pin2 = Registry.getInstance().get("card.pin2");
                        if (pin2 != null)
                        {
                            m_pcsc.authenticate(PCSC.CHV.PIN2, pin2);
                        }

                        // With no card type configured, or with a value other than the two
                        // compared here, no further authentication is done. For the first
                        // recognized type, a key reference and a key from the registry go to a
                        // dedicated call; for the second, an ADM1 value is presented the same way
                        // as a PIN.
                        String cardType = Registry.getInstance().get("card.type");
                        if (cardType != null)
                        {
                            if (cardType.equals("usimera3"))
                            {
                                m_pcsc.authenticateAxalto(
                                    Registry.getInstance().get(
                                        "card.axalto.keyRefId"),
                                    Registry.getInstance().get("card.axalto.key"));
                            }
                            else if (cardType.equals("gemxplore"))
                            {
                                m_pcsc.authenticate(PCSC.CHV.ADM1,
                                    Registry.getInstance().get("card.gemplus.adm1"));
                            }
                        }

                        // The push comes after every authentication call. If any of them throws,
                        // the catch skips it, the stack stays at INITIALIZED, and every later
                        // element matches no case until the closing mf closes the session.
                        m_state.push(State.MF_SELECTED);
                    }
                    break;

                // The structure element sets m_struct to the code select checks. The file itself
                // is not selected yet, because its identifier only becomes known when the id
                // element closes.
                case RAW_SELECTED:
                    if (localName.equals("transparent"))
                    {
                        m_struct = FileInfo.STRUCT_TRANSPARENT;
                        m_state.push(State.RAW_TRANSPARENT);
                        break;
                    }
                    if (localName.equals("fixed"))
                    {
                        m_struct = FileInfo.STRUCT_LINEARFIXED;
                        m_state.push(State.RAW_FIXED);
                        break;
                    }
                    if (localName.equals("cyclic"))
                    {
                        m_struct = FileInfo.STRUCT_CYCLIC;
                        m_state.push(State.RAW_CYCLIC);
                        break;
                    }
                    break;

                // A transparent raw file takes an id and then one data element holding the whole
                // body as hex. The id has to close first, since that is the point where the file
                // is selected.
                case RAW_TRANSPARENT:
                    if (localName.equals("id"))
                    {
                        m_state.push(State.RAW_PARSING_ID);
                        break;
                    }
                    if (localName.equals("data"))
                    {
                        m_state.push(State.RAW_PARSING_DATA);
                        break;
                    }
                    break;

                // Fixed and cyclic files share one handling path. Each record element is written
                // at the current counter, which starts at 1 after select, and each empty element
                // just moves the counter on by one.
                case RAW_FIXED:
                case RAW_CYCLIC:
                    if (localName.equals("id"))
                    {
                        m_state.push(State.RAW_PARSING_ID);
                        break;
                    }
                    if (localName.equals("record"))
                    {
                        m_state.push(State.RAW_PARSING_RECORD);
                        break;
                    }
                    if (localName.equals("empty"))
                    {
                        m_state.push(State.EMPTY);
                        break;
                    }
                    break;

                // Each named element under DF_TELECOM selects a fixed three-part path and requires
                // type 4. The structure must be 1, except for EF_LND, which must be 3 (cyclic); a
                // mismatch makes select throw.
                case DF_TELECOM_SELECTED:
                    if (localName.equals("ef_raw"))
                    {
                        // A raw path has three slots: the MF, this directory, and a last slot left
                        // empty. The id element fills that slot and appends its text to m_pathname
                        // for the log.
                        m_path = new String[3];
                        m_path[0] = PCSC.MF;
                        m_path[1] = PCSC.DF_TELECOM;
                        m_pathname = "MF/DF_TELECOM/";
                        m_state.push(State.RAW_SELECTED);
                        break;
                    }
                    if (localName.equals("ef_adn"))
                    {
                        // ADN, FDN, MSISDN, LND and SDN all go through the contact states, so one
                        // Contact layout, sized from each file's record length, serves all of
                        // them.
                        this.select("MF/DF_TELECOM/EF_ADN",
                            new String[] { PCSC.MF, PCSC.DF_TELECOM, PCSC.EF_ADN },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_LINEARFIXED);
                        // This push runs only after select succeeded. When select throws, nothing
                        // is pushed and the file's children reach DF_TELECOM_SELECTED, where none
                        // of their tags match, so the whole file is skipped.
                        m_state.push(State.CONTACT_SELECTED);
                        // Each opened file starts a report list. The matching end case closes it
                        // with a closing tag, and the per-entry report lines are logged in
                        // between.
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_fdn"))
                    {
                        this.select("MF/DF_TELECOM/EF_FDN",
                            new String[] { PCSC.MF, PCSC.DF_TELECOM, PCSC.EF_FDN },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_LINEARFIXED);
                        m_state.push(State.CONTACT_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_msisdn"))
                    {
                        this.select("MF/DF_TELECOM/EF_MSISDN",
                            new String[] { PCSC.MF, PCSC.DF_TELECOM, PCSC.EF_MSISDN },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_LINEARFIXED);
                        m_state.push(State.CONTACT_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_lnd"))
                    {
                        this.select("MF/DF_TELECOM/EF_LND",
                            new String[] { PCSC.MF, PCSC.DF_TELECOM, PCSC.EF_LND },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_CYCLIC);
                        m_state.push(State.CONTACT_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_ext1"))
                    {
                        // The four extension files share the EXT states. Every additional element
                        // becomes one Extension record, and every empty element leaves one record
                        // number unused.
                        this.select("MF/DF_TELECOM/EF_EXT1",
                            new String[] { PCSC.MF, PCSC.DF_TELECOM, PCSC.EF_EXT1 },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_LINEARFIXED);
                        m_state.push(State.EXT_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_ext2"))
                    {
                        this.select("MF/DF_TELECOM/EF_EXT2",
                            new String[] { PCSC.MF, PCSC.DF_TELECOM, PCSC.EF_EXT2 },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_LINEARFIXED);
                        m_state.push(State.EXT_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_ext3"))
                    {
                        this.select("MF/DF_TELECOM/EF_EXT3",
                            new String[] { PCSC.MF, PCSC.DF_TELECOM, PCSC.EF_EXT3 },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_LINEARFIXED);
                        m_state.push(State.EXT_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_ext4"))
                    {
                        this.select("MF/DF_TELECOM/EF_EXT4",
                            new String[] { PCSC.MF, PCSC.DF_TELECOM, PCSC.EF_EXT4 },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_LINEARFIXED);
                        m_state.push(State.EXT_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_sms"))
                    {
                        // SMS records are written one per deliver or submit element. Before that,
                        // the whole file is prefilled, so records the document never mentions
                        // still hold a known pattern.
                        this.select("MF/DF_TELECOM/EF_SMS",
                            new String[] { PCSC.MF, PCSC.DF_TELECOM, PCSC.EF_SMS },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_LINEARFIXED);
                        m_state.push(State.SMS_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);

                        // Update all records to 'free space'.
                        byte[] data = new byte[m_pcsc.getFileInfo().getRecSize()];
                        // The pattern is one zero byte followed by 0xFF up to the record length; a
                        // 4-byte record, for example, gives 00 FF FF FF. Zero is also the status
                        // byte that endElement writes for free and deleted messages.
                        data[0] = SMS.STATUS_FREESPACE;
                        for (int i = 1; i < m_pcsc.getFileInfo().getRecSize(); i++)
                        {
                            data[i] = (byte) 0xFF;
                        }
                        m_pcsc.reset(NumUtil.hex2String(data));
                        break;
                    }
                    if (localName.equals("ef_sdn"))
                    {
                        this.select("MF/DF_TELECOM/EF_SDN",
                            new String[] { PCSC.MF, PCSC.DF_TELECOM, PCSC.EF_SDN },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_LINEARFIXED);
                        m_state.push(State.CONTACT_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    break;

                case DF_GSM_SELECTED:
                    if (localName.equals("ef_raw"))
                    {
                        // The three-slot raw path here uses the DF_GSM directory instead of
                        // DF_TELECOM; the last slot is again filled by the id element.
                        m_path = new String[3];
                        m_path[0] = PCSC.MF;
                        m_path[1] = PCSC.DF_GSM;
                        m_pathname = "MF/DF_GSM/";
                        m_state.push(State.RAW_SELECTED);
                        break;
                    }
                    if (localName.equals("ef_lp"))
                    {
                        // Every DF_GSM file below is checked as transparent, so select sets the
                        // counter to 0. From then on the counter serves as an index inside the
                        // file content rather than as a record number.
                        this.select("MF/DF_GSM/EF_LP",
                            new String[] { PCSC.MF, PCSC.DF_GSM, PCSC.EF_LP },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_TRANSPARENT);
                        // The object is built only after select, because its size comes from the
                        // file that is actually on the card.
                        m_languagePreference = new LP(
                            m_pcsc.getFileInfo().getSize());
                        m_state.push(State.LP_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_imsi"))
                    {
                        this.select("MF/DF_GSM/EF_IMSI",
                            new String[] { PCSC.MF, PCSC.DF_GSM, PCSC.EF_IMSI },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_TRANSPARENT);
                        m_imsi = new IMSI(m_pcsc.getFileInfo().getSize());
                        m_state.push(State.IMSI_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_plmnsel"))
                    {
                        // PLMNsel and FPLMN share the PLMN class and states. Whichever file was
                        // selected is the one written when its own closing tag arrives.
                        this.select("MF/DF_GSM/EF_PLMNsel",
                            new String[] { PCSC.MF, PCSC.DF_GSM, PCSC.EF_PLMNsel },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_TRANSPARENT);
                        m_plmn = new PLMN(m_pcsc.getFileInfo().getSize());
                        m_state.push(State.PLMN_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_sst"))
                    {
                        this.select("MF/DF_GSM/EF_SST",
                            new String[] { PCSC.MF, PCSC.DF_GSM, PCSC.EF_SST },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_TRANSPARENT);
                        m_sst = new SST(m_pcsc.getFileInfo().getSize());
                        m_state.push(State.SST_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_spn"))
                    {
                        this.select("MF/DF_GSM/EF_SPN",
                            new String[] { PCSC.MF, PCSC.DF_GSM, PCSC.EF_SPN },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_TRANSPARENT);
                        m_spn = new SPN(m_pcsc.getFileInfo().getSize());
                        m_state.push(State.SPN_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_fplmn"))
                    {
                        this.select("MF/DF_GSM/EF_FPLMN",
                            new String[] { PCSC.MF, PCSC.DF_GSM, PCSC.EF_FPLMN },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_TRANSPARENT);
                        m_plmn = new PLMN(m_pcsc.getFileInfo().getSize());
                        m_state.push(State.PLMN_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_loci"))
                    {
                        this.select("MF/DF_GSM/EF_LOCI",
                            new String[] { PCSC.MF, PCSC.DF_GSM, PCSC.EF_LOCI },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_TRANSPARENT);
                        m_loci = new LOCI(m_pcsc.getFileInfo().getSize());
                        m_state.push(State.LOCI_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_locigprs"))
                    {
                        this.select("MF/DF_GSM/EF_LOCIGPRS",
                            new String[] { PCSC.MF, PCSC.DF_GSM, PCSC.EF_LOCIGPRS },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_TRANSPARENT);
                        m_locigprs = new LOCIGPRS(m_pcsc.getFileInfo().getSize());
                        m_state.push(State.LOCIGPRS_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_ad"))
                    {
                        this.select("MF/DF_GSM/EF_AD",
                            new String[] { PCSC.MF, PCSC.DF_GSM, PCSC.EF_AD },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_TRANSPARENT);
                        m_ad = new AD(m_pcsc.getFileInfo().getSize());
                        m_state.push(State.AD_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_phase"))
                    {
                        this.select("MF/DF_GSM/EF_PHASE",
                            new String[] { PCSC.MF, PCSC.DF_GSM, PCSC.EF_PHASE },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_TRANSPARENT);
                        m_phase = new PHASE(m_pcsc.getFileInfo().getSize());
                        m_state.push(State.PHASE_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    break;

                case MF_SELECTED:
                    if (localName.equals("ef_raw"))
                    {
                        // Raw files directly under the MF use a two-slot path: the MF and the
                        // identifier that the id element supplies later.
                        m_path = new String[2];
                        m_path[0] = PCSC.MF;
                        m_pathname = "MF/";
                        m_state.push(State.RAW_SELECTED);
                        break;
                    }

                    if (localName.equals("ef_iccid"))
                    {
                        // ICCID is a transparent file whose text sits directly inside ef_iccid, so
                        // no child state is needed; characters collects it while ICCID_SELECTED is
                        // on top.
                        this.select("MF/EF_ICCID",
                            new String[] { PCSC.MF, PCSC.EF_ICCID },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_TRANSPARENT);
                        m_iccid = new ICCID(m_pcsc.getFileInfo().getSize());
                        m_state.push(State.ICCID_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    if (localName.equals("ef_elp"))
                    {
                        this.select("MF/EF_ELP",
                            new String[] { PCSC.MF, PCSC.EF_ELP },
                            FileInfo.FILETYPE_EF, FileInfo.STRUCT_TRANSPARENT);
                        m_extendedLanguagePreference = new ELP(
                            m_pcsc.getFileInfo().getSize());
                        m_state.push(State.ELP_SELECTED);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                        break;
                    }
                    // Directory elements only push a state and log a heading; they select nothing
                    // on the card. Each file inside is selected later by its full path starting at
                    // the MF, so closing a directory needs no card command.
                    if (localName.equals("df_gsm"))
                    {
                        LogManager.getInstance().log("info",
                            "<hr><h3>Processing MF/DF_GSM</h3>", true);
                        m_state.push(State.DF_GSM_SELECTED);
                        break;
                    }
                    if (localName.equals("df_telecom"))
                    {
                        LogManager.getInstance().log("info",
                            "<hr><h3>Processing MF/DF_TELECOM</h3>", true);
                        m_state.push(State.DF_TELECOM_SELECTED);
                        break;
                    }
                    break;

                // Each elp element fills the next index of the ELP object. An empty element moves
                // the index on without setting anything, so that slot keeps whatever the object
                // held.
                case ELP_SELECTED:
                    if (localName.equals("elp"))
                    {
                        m_state.push(State.ELP_PARSING_ELP);
                        break;
                    }
                    if (localName.equals("empty"))
                    {
                        m_state.push(State.EMPTY);
                        break;
                    }
                    break;

                // Language preference entries work the same way as ELP: one index per lp element,
                // and empty skips one index.
                case LP_SELECTED:
                    if (localName.equals("lp"))
                    {
                        m_state.push(State.LP_PARSING_LP);
                        break;
                    }
                    if (localName.equals("empty"))
                    {
                        m_state.push(State.EMPTY);
                        break;
                    }
                    break;

                // Each plmn element groups one mcc and one mnc, both stored at the offset given by
                // the current counter. An empty element skips one slot of three bytes.
                case PLMN_SELECTED:
                    if (localName.equals("plmn"))
                    {
                        m_state.push(State.PLMN_PARSING_PLMN);
                        break;
                    }
                    if (localName.equals("empty"))
                    {
                        m_state.push(State.EMPTY);
                        break;
                    }
                    break;

                case PLMN_PARSING_PLMN:
                    if (localName.equals("mcc"))
                    {
                        m_state.push(State.PLMN_PARSING_MCC);
                        break;
                    }
                    if (localName.equals("mnc"))
                    {
                        m_state.push(State.PLMN_PARSING_MNC);
                        break;
                    }
                    break;

                // Each contact element creates a fresh Contact for one record. An empty element
                // leaves a record number unused, so the next contact goes one record further on.
                case CONTACT_SELECTED:
                    if (localName.equals("contact"))
                    {
                        m_contact = new Contact(
                            m_pcsc.getFileInfo().getRecSize());
                        m_address = new Address();
                        m_state.push(State.CONTACT_CREATED);
                        break;
                    }
                    if (localName.equals("empty"))
                    {
                        m_state.push(State.EMPTY);
                        break;
                    }
                    break;

                case CONTACT_CREATED:
                    // The encoding is set when the description opens, before its text is stored by
                    // setName at the closing tag. A missing attribute or default gives the default
                    // encoding, ucs2 selects UCS2, and any other value is logged and falls back to
                    // the default.
                    if (localName.equals("description"))
                    {
                        m_state.push(State.CONTACT_PARSING_DESC);
                        String enc = attributes.getValue("enc");
                        if (enc == null)
                        {
                            m_contact.setNameEncoding(Contact.Encoding.ENC_DEFAULT);
                            break;
                        }
                        else if (enc.equals("default"))
                        {
                            m_contact.setNameEncoding(Contact.Encoding.ENC_DEFAULT);
                            break;
                        }
                        else if (enc.equals("ucs2"))
                        {
                            m_contact.setNameEncoding(Contact.Encoding.ENC_UCS2);
                            break;
                        }
                        else
                        {
                            LogManager.getInstance().log("warn",
                                "Encoding '" + enc + "' is not supported. " +
                                "Using default encoding instead.", true);
                            m_contact.setNameEncoding(Contact.Encoding.ENC_DEFAULT);
                            break;
                        }
                    }
                    if (localName.equals("address"))
                    {
                        // Every address element creates a new Address. The shared address states
                        // fill it, and the contact picks it up when the contact element closes.
                        m_address = new Address();
                        m_state.push(State.ADR_PARSING_ADDRESS);
                        break;
                    }
                    if (localName.equals("capability"))
                    {
                        m_state.push(State.CONTACT_PARSING_CAPABILITY);
                        break;
                    }
                    if (localName.equals("extension"))
                    {
                        m_state.push(State.CONTACT_PARSING_EXTENSION);
                        break;
                    }
                    break;

                case SST_SELECTED:
                    // A service element starts a new SST entry. Its number and two flags are
                    // collected separately and applied together when the service closes.
                    if (localName.equals("service"))
                    {
                        m_sstServiceNumber = 0;
                        m_sstAllocated = false;
                        m_sstActivated = false;
                        m_state.push(State.SST_PARSING_SERVICE);
                        break;
                    }
                    break;

                case SST_PARSING_SERVICE:
                    if (localName.equals("number"))
                    {
                        m_state.push(State.SST_PARSING_NUMBER);
                        break;
                    }
                    if (localName.equals("allocated"))
                    {
                        m_state.push(State.SST_PARSING_ALLOCATED);
                        break;
                    }
                    if (localName.equals("activated"))
                    {
                        m_state.push(State.SST_PARSING_ACTIVATED);
                        break;
                    }
                    break;

                case SPN_SELECTED:
                    if (localName.equals("display"))
                    {
                        m_state.push(State.SPN_PARSING_DISPLAY);
                        break;
                    }
                    if (localName.equals("spn"))
                    {
                        // The spn element carries the same enc attribute as contact descriptions
                        // and follows the same three outcomes. An unknown value falls back to the
                        // default encoding after a warning.
                        m_state.push(State.SPN_PARSING_SPN);
                        String enc = attributes.getValue("enc");
                        if (enc == null)
                        {
                            m_spn.setNameEncoding(SPN.Encoding.ENC_DEFAULT);
                            break;
                        }
                        else if (enc.equals("default"))
                        {
                            m_spn.setNameEncoding(SPN.Encoding.ENC_DEFAULT);
                            break;
                        }
                        else if (enc.equals("ucs2"))
                        {
                            m_spn.setNameEncoding(SPN.Encoding.ENC_UCS2);
                            break;
                        }
                        else
                        {
                            LogManager.getInstance().log("warn",
                                "Encoding '" + enc + "' is not supported. " +
                                "Using default encoding instead.", true);
                            m_spn.setNameEncoding(SPN.Encoding.ENC_DEFAULT);
                        }
                    }
                    break;

                // LOCI takes tmsi, time and status directly as text. The lai element only groups
                // mcc, mnc and lac, each of which is handed to the LOCI object as it closes.
                case LOCI_SELECTED:
                    if (localName.equals("tmsi"))
                    {
                        m_state.push(State.LOCI_PARSING_TMSI);
                        break;
                    }
                    if (localName.equals("lai"))
                    {
                        m_state.push(State.LOCI_PARSING_LAI);
                        break;
                    }
                    if (localName.equals("time"))
                    {
                        m_state.push(State.LOCI_PARSING_TIME);
                        break;
                    }
                    if (localName.equals("status"))
                    {
                        m_state.push(State.LOCI_PARSING_STATUS);
                        break;
                    }
                    break;

                case LOCI_PARSING_LAI:
                    if (localName.equals("mcc"))
                    {
                        m_state.push(State.LOCI_PARSING_LAI_MCC);
                        break;
                    }
                    if (localName.equals("mnc"))
                    {
                        m_state.push(State.LOCI_PARSING_LAI_MNC);
                        break;
                    }
                    if (localName.equals("lac"))
                    {
                        m_state.push(State.LOCI_PARSING_LAI_LAC);
                        break;
                    }
                    break;

                // LOCIGPRS follows the LOCI layout with ptmsi, signature and status. Its rai group
                // also accepts a rac child.
                case LOCIGPRS_SELECTED:
                    if (localName.equals("ptmsi"))
                    {
                        m_state.push(State.LOCIGPRS_PARSING_PTMSI);
                        break;
                    }
                    if (localName.equals("signature"))
                    {
                        m_state.push(State.LOCIGPRS_PARSING_SIGNATURE);
                        break;
                    }
                    if (localName.equals("rai"))
                    {
                        m_state.push(State.LOCIGPRS_PARSING_RAI);
                        break;
                    }
                    if (localName.equals("status"))
                    {
                        m_state.push(State.LOCIGPRS_PARSING_STATUS);
                        break;
                    }
                    break;

                case LOCIGPRS_PARSING_RAI:
                    if (localName.equals("mcc"))
                    {
                        m_state.push(State.LOCIGPRS_PARSING_RAI_MCC);
                        break;
                    }
                    if (localName.equals("mnc"))
                    {
                        m_state.push(State.LOCIGPRS_PARSING_RAI_MNC);
                        break;
                    }
                    if (localName.equals("lac"))
                    {
                        m_state.push(State.LOCIGPRS_PARSING_RAI_LAC);
                        break;
                    }
                    if (localName.equals("rac"))
                    {
                        m_state.push(State.LOCIGPRS_PARSING_RAI_RAC);
                        break;
                    }
                    break;

                // AD children are opmode, ofm and mnclen. Each is translated when it closes and
                // stored in the AD object, which is written when ef_ad closes.
                case AD_SELECTED:
                    if (localName.equals("opmode"))
                    {
                        m_state.push(State.AD_PARSING_OPMODE);
                        break;
                    }
                    if (localName.equals("ofm"))
                    {
                        m_state.push(State.AD_PARSING_OFM);
                        break;
                    }
                    if (localName.equals("mnclen"))
                    {
                        m_state.push(State.AD_PARSING_MNCLEN);
                        break;
                    }
                    break;

                // These address children are shared by contacts and by the SMS address fields.
                // Which parent receives the finished Address depends on the state below
                // ADR_PARSING_ADDRESS on the stack.
                case ADR_PARSING_ADDRESS:
                    if (localName.equals("ton"))
                    {
                        m_state.push(State.ADR_PARSING_TON);
                        break;
                    }
                    if (localName.equals("npi"))
                    {
                        m_state.push(State.ADR_PARSING_NPI);
                        break;
                    }
                    if (localName.equals("number"))
                    {
                        m_state.push(State.ADR_PARSING_NUMBER);
                        break;
                    }
                    break;

                case EXT_SELECTED:
                    if (localName.equals("additional"))
                    {
                        // One Extension is built per additional element from the selected file's
                        // record length. The data and extension children fill it in.
                        m_extension = new Extension(
                            m_pcsc.getFileInfo().getRecSize(),
                            Extension.EXT_TYPE_ADDDATA);
                        m_state.push(State.EXT_ADDDATA);
                        break;
                    }
                    if (localName.equals("empty"))
                    {
                        m_state.push(State.EMPTY);
                        break;
                    }
                    break;

                case EXT_ADDDATA:
                    if (localName.equals("data"))
                    {
                        m_state.push(State.EXT_PARSING_DATA);
                        break;
                    }
                    if (localName.equals("extension"))
                    {
                        m_state.push(State.EXT_PARSING_EXT);
                        break;
                    }
                    break;

                case SMS_SELECTED:
                    // The element name decides the concrete message class. The casts in endElement
                    // rely on this, since mms, sri, oa and scts are accepted only under deliver,
                    // and rd, srr, mr and da only under submit.
                    if (localName.equals("deliver"))
                    {
                        m_sms = new SMSDeliver(m_pcsc.getFileInfo().getRecSize());
                        m_state.push(State.SMS_DELIVER_CREATED);
                        break;
                    }
                    if (localName.equals("submit"))
                    {
                        m_sms = new SMSSubmit(m_pcsc.getFileInfo().getRecSize());
                        m_state.push(State.SMS_SUBMIT_CREATED);
                        break;
                    }
                    if (localName.equals("empty"))
                    {
                        m_state.push(State.EMPTY);
                        break;
                    }
                    break;

                case SMS_DELIVER_CREATED:
                    if (localName.equals("status"))
                    {
                        m_state.push(State.SMS_PARSING_STATUS);
                        break;
                    }
                    if (localName.equals("sca"))
                    {
                        m_state.push(State.SMS_PARSING_SCA);
                        break;
                    }
                    if (localName.equals("mms"))
                    {
                        m_state.push(State.SMS_PARSING_MMS);
                        break;
                    }
                    if (localName.equals("sri"))
                    {
                        m_state.push(State.SMS_PARSING_SRI);
                        break;
                    }
                    if (localName.equals("rp"))
                    {
                        m_state.push(State.SMS_PARSING_RP);
                        break;
                    }
                    if (localName.equals("oa"))
                    {
                        m_state.push(State.SMS_PARSING_OA);
                        break;
                    }
                    if (localName.equals("dcs"))
                    {
                        m_state.push(State.SMS_PARSING_DCS);
                        break;
                    }
                    if (localName.equals("scts"))
                    {
                        m_state.push(State.SMS_PARSING_SCTS);
                        break;
                    }
                    if (localName.equals("udh"))
                    {
                        m_state.push(State.SMS_PARSING_UDH);
                        break;
                    }
                    if (localName.equals("ud"))
                    {
                        m_state.push(State.SMS_PARSING_UD);
                        break;
                    }
                    break;

                case SMS_SUBMIT_CREATED:
                    if (localName.equals("status"))
                    {
                        m_state.push(State.SMS_PARSING_STATUS);
                        break;
                    }
                    if (localName.equals("sca"))
                    {
                        m_state.push(State.SMS_PARSING_SCA);
                        break;
                    }
                    if (localName.equals("rd"))
                    {
                        m_state.push(State.SMS_PARSING_RD);
                        break;
                    }
                    if (localName.equals("srr"))
                    {
                        m_state.push(State.SMS_PARSING_SRR);
                        break;
                    }
                    if (localName.equals("rp"))
                    {
                        m_state.push(State.SMS_PARSING_RP);
                        break;
                    }
                    if (localName.equals("mr"))
                    {
                        m_state.push(State.SMS_PARSING_MR);
                        break;
                    }
                    if (localName.equals("da"))
                    {
                        m_state.push(State.SMS_PARSING_DA);
                        break;
                    }
                    if (localName.equals("dcs"))
                    {
                        m_state.push(State.SMS_PARSING_DCS);
                        break;
                    }
                    if (localName.equals("udh"))
                    {
                        m_state.push(State.SMS_PARSING_UDH);
                        break;
                    }
                    if (localName.equals("ud"))
                    {
                        m_state.push(State.SMS_PARSING_UD);
                        break;
                    }
                    break;

                // Each of sca, oa and da wraps one address element. Pushing the address state on
                // top lets the shared address states build it, and the enclosing SMS state
                // collects it when its own tag closes.
                case SMS_PARSING_SCA:
                case SMS_PARSING_OA:
                case SMS_PARSING_DA:
                    if (localName.equals("address"))
                    {
                        m_address = new Address();
                        m_state.push(State.ADR_PARSING_ADDRESS);
                    }
                    break;

                case SMS_PARSING_UDH:
                    if (localName.equals("concat"))
                    {
                        // The state is pushed before the header is built. If an attribute is
                        // missing or not a number, the resulting NumberFormatException is caught,
                        // that header is left out, and the closing tag still pops the state.
                        // Headers are added in document order.
                        m_state.push(State.SMS_PARSING_UDH_CONCAT);
                        m_sms.add2UDH(new SMSUserDataHeaderConcat(
                            Integer.parseInt(attributes.getValue("ref")),
                            Integer.parseInt(attributes.getValue("max")),
                            Integer.parseInt(attributes.getValue("seq"))));
                        break;
                    }
                    if (localName.equals("lrgimg"))
                    {
                        m_state.push(State.SMS_PARSING_UDH_LRGIMG);
                        // Image headers take a numeric pos attribute and wrap the file attribute
                        // in a File. A missing file attribute makes the File constructor throw,
                        // and the header is skipped in the same way.
                        m_sms.add2UDH(new SMSUserDataHeaderLargeImage(
                            Integer.parseInt(attributes.getValue("pos")),
                            new File(attributes.getValue("file"))));
                        break;
                    }
                    if (localName.equals("smlimg"))
                    {
                        m_state.push(State.SMS_PARSING_UDH_SMLIMG);
                        m_sms.add2UDH(new SMSUserDataHeaderSmallImage(
                            Integer.parseInt(attributes.getValue("pos")),
                            new File(attributes.getValue("file"))));
                        break;
                    }
                    break;

                default:
                    break;
            }
        }
        catch (CardException e)
        {
            // Card errors are logged at the err level and every other exception at excp. In both
            // cases the stack is not unwound, so the next tags are read in whatever state is on
            // top.
            LogManager.getInstance().log("err",
                "State=" + m_state.peek() +
                " Exception=" + e, true);
        }
        catch (Exception e)
        {
            LogManager.getInstance().log("excp",
                "State=" + m_state.peek() +
                " Exception=" + e, true);
        }
    }

    /**
     * Action to do when an element is ended.
     *
     * @param uri the namespace URI for the element
     * @param localName the local name
     * @param qName the qualifed name
     */
    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // The text is captured before the switch, and the state before any pop, so the catch
        // blocks report the state in which the closing tag arrived.
        String data = m_buffer.toString();

        State state = m_state.peek();

        try
        {
            switch (state)
            {
                // Empty elements under raw records, contacts, extensions, SMS, PLMN, ELP and LP
                // all advance the shared counter. For example, the sequence contact, empty,
                // contact writes records 1 and 3 and leaves record 2 untouched.
                case EMPTY:
                    if (localName.equals("empty"))
                    {
                        m_state.pop();
                        m_lastRecIndex++;
                        LogManager.getInstance().log("rprt",
                            "<li>Empty entry added</li>", true);
                    }
                    break;

                case RAW_SELECTED:
                    if (localName.equals("ef_raw"))
                    {
                        m_state.pop();
                    }
                    break;

                case RAW_TRANSPARENT:
                    if (localName.equals("transparent"))
                    {
                        m_state.pop();
                        // This closes the report list that was opened when the id element closed
                        // and the file was selected.
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case RAW_FIXED:
                    if (localName.equals("fixed"))
                    {
                        m_state.pop();
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case RAW_CYCLIC:
                    if (localName.equals("cyclic"))
                    {
                        m_state.pop();
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case RAW_PARSING_ID:
                    if (localName.equals("id"))
                    {
                        // The structure state is popped too and pushed back only after select
                        // succeeded, so when select throws, the data and record elements find
                        // RAW_SELECTED and nothing is written. For example, an id of 6F07 under
                        // DF_GSM gives the path 3F00, 7F20, 6F07 and the printed name
                        // MF/DF_GSM/6F07.
                        m_state.pop();
                        m_path[m_path.length - 1] = data;
                        State structure = m_state.pop();
                        this.select(m_pathname + data, m_path,
                            FileInfo.FILETYPE_EF, m_struct);
                        m_state.push(structure);
                        LogManager.getInstance().log("rprt", "<ol>", false);
                    }
                    break;

                case RAW_PARSING_DATA:
                    if (localName.equals("data"))
                    {
                        m_state.pop();
                        // The text is hex, two characters per byte, so the length is halved with a
                        // shift. For example, "A0B1C2" has six characters and produces a 3-byte
                        // write.
                        m_pcsc.update(new RawData(data.length() >> 1, data));
                    }
                    break;

                case RAW_PARSING_RECORD:
                    if (localName.equals("record"))
                    {
                        m_state.pop();
                        // The record is written at the current counter and the counter is then
                        // increased, so successive record elements land on records 1, 2, 3 and
                        // onwards after select.
                        m_pcsc.update(m_lastRecIndex++, new RawRecord(
                            (short) (data.length() >> 1), data));
                    }
                    break;

                case DF_TELECOM_SELECTED:
                    if (localName.equals("df_telecom"))
                    {
                        m_state.pop();
                    }
                    break;

                case DF_GSM_SELECTED:
                    if (localName.equals("df_gsm"))
                    {
                        m_state.pop();
                    }
                    break;

                case INITIALIZED:
                    if (localName.equals("mf") && m_pcsc != null)
                    {
                        m_pcsc.shutdown();
                    }
                    break;

                case MF_SELECTED:
                    if (localName.equals("mf"))
                    {
                        // Closing mf ends the card session opened in startElement; no card access
                        // is expected after this.
                        m_state.pop();
                        m_pcsc.shutdown();
                        LogManager.getInstance().log("info", "<hr>Done.", true);
                    }
                    break;

                case ELP_SELECTED:
                    if (localName.equals("ef_elp"))
                    {
                        m_state.pop();
                        // The whole ELP object, with every index filled so far, is written in one
                        // update when the file closes.
                        m_pcsc.update(m_extendedLanguagePreference);
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case ELP_PARSING_ELP:
                    if (localName.equals("elp"))
                    {
                        m_state.pop();
                        // The nth elp element, counted from 0 after select, sets index n, because
                        // the counter is used and then increased.
                        m_extendedLanguagePreference.setLang(m_lastRecIndex++, data);
                    }
                    break;

                case ICCID_SELECTED:
                    if (localName.equals("ef_iccid"))
                    {
                        m_state.pop();
                        // The collected text is the whole ICCID. It is set and written in one step
                        // because ef_iccid has no child elements.
                        m_iccid.setICCID(data);
                        m_pcsc.update(m_iccid);
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case CONTACT_SELECTED:
                    if (localName.equals("ef_adn") ||
                        localName.equals("ef_fdn") ||
                        localName.equals("ef_msisdn") ||
                        localName.equals("ef_lnd") ||
                        localName.equals("ef_sdn"))
                    {
                        // Contact records were already written one by one, so closing the file
                        // only restores the directory state and closes the report list.
                        m_state.pop();
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case CONTACT_CREATED:
                    if (localName.equals("contact"))
                    {
                        m_state.pop();
                        // The Address built inside this contact, or an empty one, is attached
                        // before the write. The record number is then increased so the next
                        // contact or empty element moves to the following record.
                        m_contact.setAddress(m_address);
                        m_pcsc.update(m_lastRecIndex++, m_contact);
                    }
                    break;

                case CONTACT_PARSING_DESC:
                    if (localName.equals("description"))
                    {
                        m_state.pop();
                        m_contact.setName(data);
                    }
                    break;

                case CONTACT_PARSING_CAPABILITY:
                    if (localName.equals("capability"))
                    {
                        m_state.pop();
                        // The text is parsed as an int and narrowed to a byte, keeping only the
                        // low eight bits. For example, 255 becomes the byte 0xFF and 256 becomes
                        // 0.
                        m_contact.setCapability((byte) Integer.parseInt(data));
                    }
                    break;

                case CONTACT_PARSING_EXTENSION:
                    if (localName.equals("extension"))
                    {
                        m_state.pop();
                        // parseByte only accepts -128 to 127. A value such as 200 throws a
                        // NumberFormatException, which is caught and logged, and the contact keeps
                        // its previous extension value.
                        m_contact.setExtension(Byte.parseByte(data));
                    }
                    break;

                case LP_SELECTED:
                    if (localName.equals("ef_lp"))
                    {
                        m_state.pop();
                        m_pcsc.update(m_languagePreference);
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case LP_PARSING_LP:
                    if (localName.equals("lp"))
                    {
                        m_state.pop();

                        byte lp;

                        // Sixteen names map to 0x00 through 0x0F and four more to 0x20 through
                        // 0x23. For example, french gives 0x03.
                        if (data.equals("german"))
                            lp = LP.LANG_GERMAN;
                        else if (data.equals("english"))
                            lp = LP.LANG_ENGLISH;
                        else if (data.equals("italian"))
                            lp = LP.LANG_ITALIAN;
                        else if (data.equals("french"))
                            lp = LP.LANG_FRENCH;
                        else if (data.equals("spanish"))
                            lp = LP.LANG_SPANISH;
                        else if (data.equals("dutch"))
                            lp = LP.LANG_DUTCH;
                        else if (data.equals("swedish"))
                            lp = LP.LANG_SWEDISH;
                        else if (data.equals("danish"))
                            lp = LP.LANG_DANISH;
                        else if (data.equals("portuguese"))
                            lp = LP.LANG_PORTUGUESE;
                        else if (data.equals("finnish"))
                            lp = LP.LANG_FINNISH;
                        else if (data.equals("norwegian"))
                            lp = LP.LANG_NORWEGIAN;
                        else if (data.equals("greek"))
                            lp = LP.LANG_GREEK;
                        else if (data.equals("turkish"))
                            lp = LP.LANG_TURKISH;
                        else if (data.equals("hungarian"))
                            lp = LP.LANG_HUNGARIAN;
                        else if (data.equals("polish"))
                            lp = LP.LANG_POLISH;
                        else if (data.equals("unspecified"))
                            lp = LP.LANG_UNSPECIFIED;
                        else if (data.equals("czech"))
                            lp = LP.LANG_CZECH;
                        else if (data.equals("hebrew"))
                            lp = LP.LANG_HEBREW;
                        else if (data.equals("arabic"))
                            lp = LP.LANG_ARABIC;
                        else if (data.equals("russian"))
                            lp = LP.LANG_RUSSIAN;
                        else
                        {
                            LogManager.getInstance().log("warn",
                                "Language '" + data + "' is unknown. Using " +
                                "language 'unspecified' instead.", true);
                            // Unknown names are logged and fall back to 0x0F, the same code as
                            // unspecified.
                            lp = LP.LANG_UNSPECIFIED;
                        }

                        m_languagePreference.setLang(m_lastRecIndex++, lp);
                    }
                    break;

                case IMSI_SELECTED:
                    if (localName.equals("ef_imsi"))
                    {
                        m_state.pop();
                        m_imsi.setIMSI(data);
                        m_pcsc.update(m_imsi);
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case PLMN_SELECTED:
                    if (localName.equals("ef_plmnsel") || localName.equals("ef_fplmn"))
                    {
                        m_state.pop();
                        m_pcsc.update(m_plmn);
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case PLMN_PARSING_PLMN:
                    if (localName.equals("plmn"))
                    {
                        m_state.pop();
                        // Closing a plmn only moves the counter on, so the next mcc and mnc pair
                        // is written three bytes further along.
                        m_lastRecIndex++;
                    }
                    break;

                case PLMN_PARSING_MCC:
                    if (localName.equals("mcc"))
                    {
                        m_state.pop();
                        // The offset is the counter times three: the first plmn uses offset 0, the
                        // second 3 and the third 6. The mcc and mnc of the same plmn share that
                        // offset.
                        m_plmn.setMCC(m_lastRecIndex * 3, data);
                    }
                    break;

                case PLMN_PARSING_MNC:
                    if (localName.equals("mnc"))
                    {
                        m_state.pop();
                        m_plmn.setMNC(m_lastRecIndex * 3, data);
                    }
                    break;

                case SST_SELECTED:
                    if (localName.equals("ef_sst"))
                    {
                        m_state.pop();
                        m_pcsc.update(m_sst);
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case SST_PARSING_SERVICE:
                    if (localName.equals("service"))
                    {
                        m_state.pop();
                        // Committing on the closing tag means number, allocated and activated can
                        // appear in any order inside one service.
                        m_sst.setService(
                            m_sstServiceNumber, m_sstAllocated, m_sstActivated);
                    }
                    break;

                case SST_PARSING_NUMBER:
                    if (localName.equals("number"))
                    {
                        m_state.pop();
                        // A non-numeric number throws and is logged. m_sstServiceNumber then keeps
                        // the 0 set when the service started, and that 0 is what the closing
                        // service passes on.
                        m_sstServiceNumber = Integer.parseInt(data);                        
                    }

                    break;

                case SST_PARSING_ALLOCATED:
                    if (localName.equals("allocated"))
                    {
                        m_state.pop();
                        // parseBoolean gives true only for "true", ignoring case. Values such as 1
                        // or yes give false, unlike the SMS flags below, which also accept 1.
                        m_sstAllocated = Boolean.parseBoolean(data);
                    }
                    break;

                case SST_PARSING_ACTIVATED:
                    if (localName.equals("activated"))
                    {
                        m_state.pop();
                        m_sstActivated = Boolean.parseBoolean(data);
                    }
                    break;

                case SPN_SELECTED:
                    if (localName.equals("ef_spn"))
                    {
                        m_state.pop();
                        m_pcsc.update(m_spn);
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case SPN_PARSING_DISPLAY:
                    if (localName.equals("display"))
                    {
                        m_state.pop();

                        SPN.DisplayCondition dcond;

                        // Only the exact strings required and not required are recognized.
                        // Anything else is logged and treated as required.
                        if (data.equals("required"))
                            dcond = SPN.DisplayCondition.REQUIRED;
                        else if (data.equals("not required"))
                            dcond = SPN.DisplayCondition.NOT_REQUIRED;
                        else
                        {
                            dcond = SPN.DisplayCondition.REQUIRED;
                            LogManager.getInstance().log("warn",
                                "Display condition '" + data + "' in SPN " +
                                "is unknown. Using condition 'required' instead.", true);
                        }

                        m_spn.setDisplayCondition(dcond);
                    }
                    break;

                case SPN_PARSING_SPN:
                    if (localName.equals("spn"))
                    {
                        m_state.pop();
                        m_spn.setSPN(data);
                    }
                    break;

                case LOCI_SELECTED:
                    if (localName.equals("ef_loci"))
                    {
                        m_state.pop();
                        m_pcsc.update(m_loci);
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case LOCI_PARSING_TMSI:
                    if (localName.equals("tmsi"))
                    {
                        m_state.pop();
                        m_loci.setTMSI(data);
                    }
                    break;

                case LOCI_PARSING_LAI:
                    if (localName.equals("lai"))
                    {
                        m_state.pop();
                    }
                    break;

                case LOCI_PARSING_LAI_MCC:
                    if (localName.equals("mcc"))
                    {
                        m_state.pop();
                        m_loci.setMCC(data);
                    }
                    break;

                case LOCI_PARSING_LAI_MNC:
                    if (localName.equals("mnc"))
                    {
                        m_state.pop();
                        m_loci.setMNC(data);
                    }
                    break;

                case LOCI_PARSING_LAI_LAC:
                    if (localName.equals("lac"))
                    {
                        m_state.pop();
                        m_loci.setLAC(data);
                    }
                    break;

                case LOCI_PARSING_TIME:
                    if (localName.equals("time"))
                    {
                        m_state.pop();
                        m_loci.setTMSITime(data);
                    }
                    break;

                case LOCI_PARSING_STATUS:
                    if (localName.equals("status"))
                    {
                        m_state.pop();
                        byte status;

                        // The four named update statuses map to 0x00 through 0x03. reserved and
                        // any unknown text both give 0x07; the unknown case also logs a warning.
                        if (data.equals("updated"))
                            status = LOCI.STATUS_UPDATED;
                        else if (data.equals("not updated"))
                            status = LOCI.STATUS_NOT_UPDATED;
                        else if (data.equals("plmn not allowed"))
                            status = LOCI.STATUS_PLMN_NOT_ALLOWED;
                        else if (data.equals("location area not allowed"))
                            status = LOCI.STATUS_LOC_AREA_NOT_ALLOWED;
                        else if (data.equals("reserved"))
                            status = LOCI.STATUS_RESERVED;
                        else
                        {
                            status = LOCI.STATUS_RESERVED;
                            LogManager.getInstance().log("warn",
                                "Update status '" + data + "' in LOCI in " +
                                "unknown. Using status 'reserved' instead.", true);
                        }

                        m_loci.setLocationUpdateStatus(status);
                    }
                    break;

                case LOCIGPRS_SELECTED:
                    if (localName.equals("ef_locigprs"))
                    {
                        m_state.pop();
                        m_pcsc.update(m_locigprs);
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case LOCIGPRS_PARSING_PTMSI:
                    if (localName.equals("ptmsi"))
                    {
                        m_state.pop();
                        m_locigprs.setPTMSI(data);
                    }
                    break;

                case LOCIGPRS_PARSING_SIGNATURE:
                    if (localName.equals("signature"))
                    {
                        m_state.pop();
                        m_locigprs.setPTMSISignature(data);
                    }
                    break;

                case LOCIGPRS_PARSING_RAI:
                    if (localName.equals("rai"))
                    {
                        m_state.pop();
                    }
                    break;

                case LOCIGPRS_PARSING_RAI_MCC:
                    if (localName.equals("mcc"))
                    {
                        m_state.pop();
                        m_locigprs.setMCC(data);
                    }
                    break;

                case LOCIGPRS_PARSING_RAI_MNC:
                    if (localName.equals("mnc"))
                    {
                        m_state.pop();
                        m_locigprs.setMNC(data);
                    }
                    break;

                case LOCIGPRS_PARSING_RAI_LAC:
                    if (localName.equals("lac"))
                    {
                        m_state.pop();
                        m_locigprs.setLAC(data);
                    }
                    break;

                case LOCIGPRS_PARSING_RAI_RAC:
                    if (localName.equals("rac"))
                    {
                        m_state.pop();
                        m_locigprs.setRAC(data);
                    }
                    break;

                case LOCIGPRS_PARSING_STATUS:
                    if (localName.equals("status"))
                    {
                        m_state.pop();
                        byte status;

                        // The same mapping as LOCI, except that code 0x03 is routing area not
                        // allowed. The location-area wording used by LOCI is unknown here and
                        // would fall back to 0x07.
                        if (data.equals("updated"))
                            status = LOCIGPRS.STATUS_UPDATED;
                        else if (data.equals("not updated"))
                            status = LOCIGPRS.STATUS_NOT_UPDATED;
                        else if (data.equals("plmn not allowed"))
                            status = LOCIGPRS.STATUS_PLMN_NOT_ALLOWED;
                        else if (data.equals("routing area not allowed"))
                            status = LOCIGPRS.STATUS_ROUT_AREA_NOT_ALLOWED;
                        else if (data.equals("reserved"))
                            status = LOCIGPRS.STATUS_RESERVED;
                        else
                        {
                            status = LOCIGPRS.STATUS_RESERVED;
                            LogManager.getInstance().log("warn",
                                "Update status '" + data + "' in LOCIGPRS in " +
                                "unknown. Using status 'reserved' instead.", true);
                        }

                        m_locigprs.setRoutingUpdateStatus(status);
                    }
                    break;

                case AD_SELECTED:
                    if (localName.equals("ef_ad"))
                    {
                        m_state.pop();
                        m_pcsc.update(m_ad);
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case AD_PARSING_OPMODE:
                    if (localName.equals("opmode"))
                    {
                        m_state.pop();
                        // Unlike the other lookups, unrecognized opmode text logs nothing and
                        // keeps the initial 0x00, the same value as normal.
                        byte opmode = AD.AD_OPMOD_NORMAL;
                        if (data.equals("normal"))
                            opmode = AD.AD_OPMOD_NORMAL;
                        else if (data.equals("type approval"))
                            opmode = AD.AD_OPMOD_TYPEAPPROVAL;
                        else if (data.equals("normal specific"))
                            opmode = AD.AD_OPMOD_MASK_SPECIFIC;
                        else if (data.equals("type approval specific"))
                            opmode = (byte) 0x81;
                        else if (data.equals("maintenance"))
                            opmode = AD.AD_OPMOD_MAINTENANCE;
                        else if (data.equals("celltest"))
                            opmode = AD.AD_OPMOD_CELLTEST;

                        m_ad.setOpMode(opmode);
                    }
                    break;

                case AD_PARSING_OFM:
                    if (localName.equals("ofm"))
                    {
                        m_state.pop();
                        // activated gives 1 and any other text gives 0. That value is ORed into
                        // the current additional info, so an existing value of 0x0000 becomes
                        // 0x0001; with 0, whatever getAddInfo returned is written back unchanged.
                        short ofm = data.equals("activated")
                            ? AD.AD_INFO_OFM_ACTIVATED : AD.AD_INFO_OFM_DISABLED;
                        m_ad.setAddInfo((short) (m_ad.getAddInfo() | ofm));
                    }
                    break;

                case AD_PARSING_MNCLEN:
                    if (localName.equals("mnclen"))
                    {
                        m_state.pop();
                        // The text must be a decimal byte between -128 and 127; anything else
                        // throws and is logged.
                        m_ad.setMNCLength(Byte.parseByte(data));
                    }
                    break;

                case PHASE_SELECTED:
                    if (localName.equals("ef_phase"))
                    {
                        m_state.pop();
                        // PHASE text sits directly inside ef_phase. Only the first element of the
                        // array converted from that text is stored as the phase before the file is
                        // written.
                        m_phase.setPhase(NumUtil.toStringHex(data)[0]);
                        m_pcsc.update(m_phase);
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case ADR_PARSING_ADDRESS:
                    if (localName.equals("address"))
                    {
                        // Closing an address only pops. The finished object stays in m_address for
                        // the contact or SMS state now on top.
                        m_state.pop();
                    }
                    break;

                case ADR_PARSING_TON:
                    if (localName.equals("ton"))
                    {
                        m_state.pop();
                        byte ton;

                        // TON codes step by 0x10 from 0x00 to 0x70, using bits 4 to 6, while the
                        // NPI codes below stay within 0x00 to 0x0F. The two sets never share a
                        // bit.
                        if (data.equals("unknown"))
                            ton = Address.TON_UNKNOWN;
                        else if (data.equals("international"))
                            ton = Address.TON_INTERNATIONAL;
                        else if (data.equals("national"))
                            ton = Address.TON_NATIONAL;
                        else if (data.equals("network specific"))
                            ton = Address.TON_NETWORK_SPECIFIC;
                        else if (data.equals("subscriber"))
                            ton = Address.TON_SUBSCRIBER;
                        else if (data.equals("alphanumeric"))
                            ton = Address.TON_ALPHANUMERIC;
                        else if (data.equals("abbreviated"))
                            ton = Address.TON_ABBREVIATED;
                        else if (data.equals("reserved"))
                            ton = Address.TON_RESERVED;
                        else
                        {
                            LogManager.getInstance().log("warn",
                                "TON '" + data + "' unknown. Using " +
                                "'unknown' instead.", true);
                            // An unknown TON is logged and set to 0x00, the same as unknown.
                            ton = Address.TON_UNKNOWN;
                        }

                        m_address.setTON(ton);
                    }
                    break;

                case ADR_PARSING_NPI:
                    if (localName.equals("npi"))
                    {
                        m_state.pop();
                        byte npi;

                        // Ten names are mapped; codes 0x02 and 0x07 have no name here. Unknown
                        // text is logged and becomes 0x00.
                        if (data.equals("unknown"))
                            npi = Address.NPI_UNKNOWN;
                        else if (data.equals("telephone"))
                            npi = Address.NPI_TELEPHONE;
                        else if (data.equals("data"))
                            npi = Address.NPI_DATA;
                        else if (data.equals("telex"))
                            npi = Address.NPI_TELEX;
                        else if (data.equals("service center specific 1"))
                            npi = Address.NPI_SERVICE_CENTER_SPECIFIC_1;
                        else if (data.equals("service center specific 2"))
                            npi = Address.NPI_SERVICE_CENTER_SPECIFIC_2;
                        else if (data.equals("national"))
                            npi = Address.NPI_NATIONAL;
                        else if (data.equals("private"))
                            npi = Address.NPI_PRIVATE;
                        else if (data.equals("ermes"))
                            npi = Address.NPI_ERMES;
                        else if (data.equals("reserved"))
                            npi = Address.NPI_RESERVED;
                        else
                        {
                            LogManager.getInstance().log("warn",
                                "NPI '" + data + "' unknown. Using " +
                                "'unknown' instead.", true);
                            npi = Address.NPI_UNKNOWN;
                        }

                        m_address.setNPI(npi);
                    }
                    break;

                case ADR_PARSING_NUMBER:
                    if (localName.equals("number"))
                    {
                        m_state.pop();
                        m_address.setNumber(data);
                    }
                    break;

                case EXT_SELECTED:
                    if (localName.equals("ef_ext1") ||
                        localName.equals("ef_ext2") ||
                        localName.equals("ef_ext3") ||
                        localName.equals("ef_ext4"))
                    {
                        // Extension records were already written as each additional element
                        // closed, so closing the file only pops and closes the report list.
                        m_state.pop();
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case EXT_ADDDATA:
                    if (localName.equals("additional"))
                    {
                        m_state.pop();
                        // Same record numbering as contacts: write at the counter, then advance
                        // it.
                        m_pcsc.update(m_lastRecIndex++, m_extension);
                    }
                    break;

                case EXT_PARSING_DATA:
                    if (localName.equals("data"))
                    {
                        m_state.pop();
                        m_extension.setData(data);
                    }
                    break;

                case EXT_PARSING_EXT:
                    if (localName.equals("extension"))
                    {
                        m_state.pop();
                        // Byte.valueOf accepts only -128 to 127; larger values throw and are
                        // logged, and the extension field keeps its previous value.
                        m_extension.setExtension(Byte.valueOf(data));
                    }
                    break;

                case SMS_SELECTED:
                    if (localName.equals("ef_sms"))
                    {
                        m_state.pop();
                        LogManager.getInstance().log("rprt", "</ol>", false);
                    }
                    break;

                case SMS_DELIVER_CREATED:
                    if (localName.equals("deliver"))
                    {
                        m_state.pop();
                        // A deliver is written to the current record and the counter advanced.
                        // Records never listed keep the free-space pattern written when ef_sms
                        // opened.
                        m_pcsc.update(m_lastRecIndex++, m_sms);
                    }
                    break;

                case SMS_SUBMIT_CREATED:
                    if (localName.equals("submit"))
                    {
                        m_state.pop();
                        m_pcsc.update(m_lastRecIndex++, m_sms);
                    }
                    break;

                case SMS_PARSING_STATUS:
                    if (localName.equals("status"))
                    {
                        m_state.pop();
                        byte status;

                        // free and deleted both map to 0x00. read, not read, sent and not sent use
                        // the odd codes 0x01, 0x03, 0x05 and 0x07, and unknown text is logged and
                        // becomes 0x00.
                        if (data.equals("free"))
                            status = SMS.STATUS_FREESPACE;
                        else if (data.equals("deleted"))
                            status = SMS.STATUS_FREESPACE;
                        else if (data.equals("read"))
                            status = SMS.STATUS_IN_READ;
                        else if (data.equals("not read"))
                            status = SMS.STATUS_IN_NOT_READ;
                        else if (data.equals("sent"))
                            status = SMS.STATUS_OUT_SENT;
                        else if (data.equals("not sent"))
                            status = SMS.STATUS_OUT_NOT_SENT;
                        else
                        {
                            LogManager.getInstance().log("warn",
                                "SMS status '" + data + "' unknown. " +
                                "Using status 'freespace / deleted' instead.", true);
                            status = SMS.STATUS_FREESPACE;
                        }

                        m_sms.setStatus(status);
                    }
                    break;

                case SMS_PARSING_SCA:
                    if (localName.equals("sca"))
                    {
                        m_state.pop();
                        // The Address built by the nested address element becomes the service
                        // centre address of whichever message kind is open.
                        m_sms.setSCA(m_address);
                    }
                    break;

                case SMS_PARSING_MMS:
                    if (localName.equals("mms"))
                    {
                        m_state.pop();
                        ((SMSDeliver) m_sms).setMMS(
                            (data.equals("true") || data.equals("1"))
                                ? SMSDeliver.MMS_MORE_MESSAGES : SMSDeliver.MMS_NO_MORE_MESSAGES);
                    }
                    break;

                case SMS_PARSING_RP:
                    if (localName.equals("rp"))
                    {
                        m_state.pop();
                        ((SMSReplyPath) m_sms).setRP(
                            (data.equals("true") || data.equals("1"))
                                ? SMSReplyPath.RP_SET : SMSReplyPath.RP_NOT_SET);
                    }
                    break;

                case SMS_PARSING_SRI:
                    if (localName.equals("sri"))
                    {
                        m_state.pop();
                        ((SMSDeliver) m_sms).setSRI(
                            (data.equals("true") || data.equals("1"))
                                ? SMSDeliver.SRI_DO_REPORT : SMSDeliver.SRI_DONT_REPORT);
                    }
                    break;

                case SMS_PARSING_OA:
                    if (localName.equals("oa"))
                    {
                        m_state.pop();
                        ((SMSDeliver) m_sms).setOA(m_address);
                    }
                    break;

                case SMS_PARSING_DCS:
                    if (localName.equals("dcs"))
                    {
                        m_state.pop();
                        byte dcs;

                        // Only default, which gives 0x00, and ucs2, which gives 0x08, are
                        // recognized. Any other text is logged and uses 0x00.
                        if (data.equals("default"))
                            dcs = SMSUserData.DCS_7BITS_DEFAULT;
                        else if (data.equals("ucs2"))
                            dcs = SMSUserData.DCS_16BITS_UCS2;
                        else
                        {
                            LogManager.getInstance().log("warn",
                                "SMS encoding '" + data + "' unknown. " +
                                "Using default encoding instead.", true);
                            dcs = SMSUserData.DCS_7BITS_DEFAULT;
                        }

                        ((SMSUserData) m_sms).setDCS(dcs);
                    }
                    break;

                case SMS_PARSING_SCTS:
                    if (localName.equals("scts"))
                    {
                        m_state.pop();
                        ((SMSDeliver) m_sms).setSCTS(data);
                    }
                    break;

                case SMS_PARSING_UDH:
                    if (localName.equals("udh"))
                    {
                        m_state.pop();
                    }
                    break;

                case SMS_PARSING_UD:
                    if (localName.equals("ud"))
                    {
                        m_state.pop();
                        // An empty ud element leaves the message's user data as it was instead of
                        // setting an empty string.
                        if (data != null && data.length() > 0)
                            ((SMSUserData) m_sms).setUD(data);
                    }
                    break;

                case SMS_PARSING_RD:
                    if (localName.equals("rd"))
                    {
                        m_state.pop();
                        ((SMSSubmit) m_sms).setRD(
                            (data.equals("true") || data.equals("1"))
                                ? SMSSubmit.RD_REJECT : SMSSubmit.RD_ACCEPT);
                    }
                    break;

                case SMS_PARSING_SRR:
                    if (localName.equals("srr"))
                    {
                        m_state.pop();
                        ((SMSSubmit) m_sms).setSRR(
                            (data.equals("true") || data.equals("1"))
                                ? SMSSubmit.SRR_DO_REPORT : SMSSubmit.SRR_DONT_REPORT);
                    }
                    break;

                case SMS_PARSING_MR:
                    if (localName.equals("mr"))
                    {
                        m_state.pop();
                        ((SMSSubmit) m_sms).setMR(Short.parseShort(data));
                    }
                    break;

                case SMS_PARSING_DA:
                    if (localName.equals("da"))
                    {
                        m_state.pop();
                        ((SMSSubmit) m_sms).setDA(m_address);
                    }
                    break;

                case SMS_PARSING_UDH_CONCAT:
                    if (localName.equals("concat"))
                    {
                        // The header object was already added when the tag opened, so closing only
                        // pops the state.
                        m_state.pop();
                    }
                    break;

                case SMS_PARSING_UDH_LRGIMG:
                    if (localName.equals("lrgimg"))
                    {
                        m_state.pop();
                    }
                    break;

                case SMS_PARSING_UDH_SMLIMG:
                    if (localName.equals("smlimg"))
                    {
                        m_state.pop();
                    }
                    break;

                default:
                    break;
            }
        }
        catch (CardException e)
        {
            // The state logged here is the one captured before any pop, which identifies the
            // closing tag that failed.
            LogManager.getInstance().log("err",
                "State=" + state +
                " Exception=" + e, true);
        }
        catch (Exception e)
        {
            LogManager.getInstance().log("excp",
                "State=" + state +
                " Exception=" + e, true);
        }
    }

    /**
     * Action to do when data is received within an element content.
     *
     * @param ch character array with the data received
     * @param start start index of data received
     * @param length number of characters received
     *
     * @throws SAXException any SAX exception, possibly wrapping another
     * exception
     */
    @Override
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        // SAX may split one text node across several calls, so text is appended and only cleared
        // at the next opening tag. The listed leaf states collect text, along with the file states
        // whose text sits directly inside them; whitespace between container elements falls
        // through to default and is dropped.
        switch (m_state.peek())
        {
            case RAW_PARSING_ID:
            case RAW_PARSING_DATA:
            case RAW_PARSING_RECORD:
            case ELP_PARSING_ELP:
            case ICCID_SELECTED:
            case CONTACT_PARSING_DESC:
            case CONTACT_PARSING_CAPABILITY:
            case CONTACT_PARSING_EXTENSION:
            case LP_PARSING_LP:
            case IMSI_SELECTED:
            case PLMN_PARSING_MCC:
            case PLMN_PARSING_MNC:
            case SST_PARSING_NUMBER:
            case SST_PARSING_ALLOCATED:
            case SST_PARSING_ACTIVATED:
            case SPN_PARSING_DISPLAY:
            case SPN_PARSING_SPN:
            case LOCI_PARSING_TMSI:
            case LOCI_PARSING_LAI_MCC:
            case LOCI_PARSING_LAI_MNC:
            case LOCI_PARSING_LAI_LAC:
            case LOCI_PARSING_TIME:
            case LOCI_PARSING_STATUS:
            case LOCIGPRS_PARSING_PTMSI:
            case LOCIGPRS_PARSING_SIGNATURE:
            case LOCIGPRS_PARSING_RAI_MCC:
            case LOCIGPRS_PARSING_RAI_MNC:
            case LOCIGPRS_PARSING_RAI_LAC:
            case LOCIGPRS_PARSING_RAI_RAC:
            case LOCIGPRS_PARSING_STATUS:
            case AD_PARSING_OPMODE:
            case AD_PARSING_OFM:
            case AD_PARSING_MNCLEN:
            case PHASE_SELECTED:
            case ADR_PARSING_TON:
            case ADR_PARSING_NPI:
            case ADR_PARSING_NUMBER:
            case EXT_PARSING_DATA:
            case EXT_PARSING_EXT:
            case SMS_PARSING_STATUS:
            case SMS_PARSING_MMS:
            case SMS_PARSING_RP:
            case SMS_PARSING_SRI:
            case SMS_PARSING_DCS:
            case SMS_PARSING_SCTS:
            case SMS_PARSING_UDH:
            case SMS_PARSING_UD:
            case SMS_PARSING_RD:
            case SMS_PARSING_SRR:
            case SMS_PARSING_MR:
            case SMS_PARSING_DA:
            case SMS_PARSING_UDH_CONCAT:
            case SMS_PARSING_UDH_LRGIMG:
            case SMS_PARSING_UDH_SMLIMG:
                m_buffer.append(ch, start, length);
                break;

            default:
                break;
        }
    }

    /**
     * Selects a file in the card and, if its type and structure match the
     * requested ones, prepares it for recording. For a transparent file the
     * record index is set to 0; for a linear fixed or cyclic file the record
     * index is set to 1 and a RESET command is issued to the card.
     *
     * @param filename printable filename of the selected file (used for
     * logging)
     * @param path full path of the file to be selected
     * @param type kind of file to be selected
     * @param struct structure of the file to be selected (0 transparent,
     * 1 linear fixed, 3 cyclic)
     *
     * @throws Exception any PC/SC exception, or if the selected file does not
     * match the requested type and structure
     */
    private void select(String filename, String[] path, byte type, byte struct)
        throws Exception
    {
        // The heading is logged before the card is touched, so a failed select still shows which
        // file was being processed.
        LogManager.getInstance().log("info", "<hr>Processing " + filename, true);

        m_pcsc.select(path);

        // Type and structure must both match. On a mismatch the exception is thrown before the
        // counter or the reset is touched, so the previous counter stays and the caller never
        // reaches its push.
        if ((m_pcsc.getFileInfo().getType() != type)
            || (m_pcsc.getFileInfo().getStruct() != struct))
        {
            throw new Exception("Warning: error selecting " + filename +
                        ": the file won't be populated");
        }

        switch (struct)
        {
            case FileInfo.STRUCT_TRANSPARENT:
                // Transparent files use the counter as an index or offset inside the file,
                // starting at 0.
                m_lastRecIndex = 0;
                break;

            case FileInfo.STRUCT_LINEARFIXED:
            case FileInfo.STRUCT_CYCLIC:
                // Fixed and cyclic files are written record by record, starting at record 1. The
                // reset is issued before the first record of the file is written.
                m_lastRecIndex = 1;
                m_pcsc.reset();
                break;

            default:
                throw new Exception("Warning: select: invalid file structure requested.");
        }
    }
}
