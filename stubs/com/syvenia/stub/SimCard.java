/*
 * Stand-in for a PC/SC reader and SIM: a GSM SIM answering SELECT, GET RESPONSE, UPDATE BINARY,
 * UPDATE RECORD, VERIFY CHV and the Axalto key verification (CLA F0, INS 2A) from its own file
 * tree and the codes set in stubs/sim.security. On disconnect it prints each written file as its
 * id and hex content.
 */
package com.syvenia.stub;

import java.nio.ByteBuffer;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Answers APDUs from an in-memory GSM file tree: process dispatches on CLA and INS, select sets
 * the current file and fills the buffer that a following GET RESPONSE returns through the basic
 * channel, and the update and verify paths change file bodies and per-code try counters.
 */
public class SimCard extends Card
{
  private static final int MF = 1, DF = 2, EF = 4;
  private static final int TRANSPARENT = 0, LINEAR = 1, CYCLIC = 3;
  private static final HexFormat HEX = HexFormat.of().withUpperCase();

  private static class SimFile
  {
    String fid, parent;
    int type, struct, size, recSize;
    byte[] body;
    boolean written;
  }

  private final Map<String, SimFile> files = new LinkedHashMap<>();
  private final Map<String, Integer> tries = new HashMap<>();
  private SimFile current, df;
  private byte[] response;

  public SimCard()
  {
    add("3F00", null, MF, 0, 0, 0);
    add("7F10", "3F00", DF, 0, 0, 0);
    add("7F20", "3F00", DF, 0, 0, 0);
    add("2F05", "3F00", EF, TRANSPARENT, 10, 0);
    add("2FE2", "3F00", EF, TRANSPARENT, 10, 0);
    for (String fid: new String[] { "6F3A", "6F3B", "6F40", "6F49" })
      add(fid, "7F10", EF, LINEAR, 28 * 4, 28);
    add("6F44", "7F10", EF, CYCLIC, 28 * 3, 28);
    add("6F3C", "7F10", EF, LINEAR, 176 * 3, 176);
    for (String fid: new String[] { "6F4A", "6F4B", "6F4C", "6F4E" })
      add(fid, "7F10", EF, LINEAR, 13 * 3, 13);
    // EF_SMSP, EF_Kc and EF_ACM: files that only ef_raw reaches
    add("6F42", "7F10", EF, LINEAR, 28 * 2, 28);
    add("6F20", "7F20", EF, TRANSPARENT, 9, 0);
    add("6F39", "7F20", EF, CYCLIC, 3 * 3, 3);
    String[][] gsm = { { "6F05", "4" }, { "6F07", "9" }, { "6F30", "24" }, { "6F38", "10" },
        { "6F46", "17" }, { "6F53", "14" }, { "6F7B", "12" }, { "6F7E", "11" }, { "6FAD", "4" },
        { "6FAE", "1" } };
    for (String[] f: gsm)
      add(f[0], "7F20", EF, TRANSPARENT, Integer.parseInt(f[1]), 0);
    current = df = files.get("3F00");
  }

  private void add(String fid, String parent, int type, int struct, int size, int recSize)
  {
    SimFile f = new SimFile();
    f.fid = fid;
    f.parent = parent;
    f.type = type;
    f.struct = struct;
    f.size = size;
    f.recSize = recSize;
    f.body = new byte[size];
    Arrays.fill(f.body, (byte)0xFF);
    files.put(fid, f);
  }

  int process(CommandAPDU apdu)
  {
    byte[] data = apdu.getData();
    int ins = apdu.getINS(), p1 = apdu.getP1(), p2 = apdu.getP2();
    response = ins == 0xC0 ? response : null;
    String ref = String.format("%02X", p2);
    if (apdu.getCLA() == 0xF0 && ins == 0x2A)
    {
      String key = Security.getProperty("sim.key." + ref);
      return verify("key." + ref, data, key == null ? null : HEX.parseHex(key));
    }
    if (apdu.getCLA() != 0xA0)
      return 0x6E00;
    switch (ins)
    {
      case 0xA4:
        return select(HEX.formatHex(data));
      case 0xC0:
        return response == null ? 0x9400 : apdu.getNe() > response.length ? 0x6700 : 0x9000;
      case 0x20:
        String code = Security.getProperty("sim.chv." + ref);
        byte[] expected = null;
        if (code != null)
        {
          expected = Arrays.copyOf(code.getBytes(), 8);
          Arrays.fill(expected, code.length(), 8, (byte)0xFF);
        }
        return verify("chv." + ref, data, expected);
      case 0xD6:
      case 0xDC:
        if (current.type != EF)
          return 0x9400;
        if ((ins == 0xD6) != (current.struct == TRANSPARENT))
          return 0x9408;
        return ins == 0xD6 ? updateBinary((p1 << 8) + p2, data) : updateRecord(p1, p2, data);
      default:
        return 0x6D00;
    }
  }

  private int select(String fid)
  {
    SimFile f = files.get(fid);
    if (f == null || !(f.type == MF || Objects.equals(f.parent, df.fid) || f.fid.equals(df.parent)
        || (f.type == DF && Objects.equals(f.parent, df.parent))))
      return 0x9404;
    current = f;
    if (f.type != EF)
      df = f;
    response = new byte[f.type == EF ? 15 : 13];
    response[2] = (byte)(f.size >> 8);
    response[3] = (byte)f.size;
    System.arraycopy(HEX.parseHex(fid), 0, response, 4, 2);
    response[6] = (byte)f.type;
    if (f.type == EF)
    {
      response[12] = 2;
      response[13] = (byte)f.struct;
      response[14] = (byte)f.recSize;
    }
    return 0x9F00 | response.length;
  }

  private int updateBinary(int offset, byte[] data)
  {
    if (offset + data.length > current.size)
      return 0x6700;
    System.arraycopy(data, 0, current.body, offset, data.length);
    current.written = true;
    return 0x9000;
  }

  private int updateRecord(int record, int mode, byte[] data)
  {
    if (data.length != current.recSize)
      return 0x6700;
    if (current.struct == CYCLIC && mode == 3)
    {
      // The oldest record is overwritten and becomes record 1.
      System.arraycopy(current.body, 0, current.body, current.recSize, current.size - current.recSize);
      record = 1;
    }
    else if (current.struct == CYCLIC || mode != 4)
      return 0x6B00;
    else if (record < 1 || record > current.size / current.recSize)
      return 0x9402;
    System.arraycopy(data, 0, current.body, (record - 1) * current.recSize, data.length);
    current.written = true;
    return 0x9000;
  }

  private int verify(String ref, byte[] given, byte[] expected)
  {
    if (expected == null)
      return 0x9404;
    int left = tries.getOrDefault(ref, Integer.parseInt(Security.getProperty("sim.tries")));
    if (left == 0)
      return 0x9840;
    left = Arrays.equals(given, expected) ? Integer.parseInt(Security.getProperty("sim.tries")) : left - 1;
    tries.put(ref, left);
    return Arrays.equals(given, expected) ? 0x9000 : left == 0 ? 0x9840 : 0x9804;
  }

  public ATR getATR() { return new ATR(new byte[] { 0x3B, 0x00 }); }

  public String getProtocol() { return "T=0"; }

  public CardChannel getBasicChannel()
  {
    return new CardChannel()
    {
      public Card getCard() { return SimCard.this; }

      public int getChannelNumber() { return 0; }

      public ResponseAPDU transmit(CommandAPDU command)
      {
        int sw = process(command);
        byte[] out = new byte[2];
        if (sw == 0x9000 && command.getINS() == 0xC0)
          out = Arrays.copyOf(response, command.getNe() + 2);
        out[out.length - 2] = (byte)(sw >> 8);
        out[out.length - 1] = (byte)sw;
        return new ResponseAPDU(out);
      }

      public int transmit(ByteBuffer command, ByteBuffer answer)
      {
        byte[] out = transmit(new CommandAPDU(command)).getBytes();
        answer.put(out);
        return out.length;
      }

      // Closing does nothing here, unlike javax.smartcardio, where closing the basic channel
      // throws IllegalStateException.
      public void close() {}
    };
  }

  public CardChannel openLogicalChannel() { throw new UnsupportedOperationException(); }

  /**
   * Both do nothing here, whereas javax.smartcardio's beginExclusive and endExclusive acquire and
   * release exclusive access.
   */
  public void beginExclusive() {}

  public void endExclusive() {}

  /**
   * Ignores the code and command and returns an empty array instead of sending a control command
   * to a reader.
   */
  public byte[] transmitControlCommand(int code, byte[] command) { return new byte[0]; }

  /**
   * Ignores reset and leaves the card usable, unlike javax.smartcardio, where a disconnected card
   * throws IllegalStateException on later use.
   */
  public void disconnect(boolean reset)
  {
    for (SimFile f: files.values())
      if (f.written)
        System.out.println(f.fid + " " + HEX.formatHex(f.body));
  }
}
