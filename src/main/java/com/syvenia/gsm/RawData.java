/*
 * Wraps a fixed content string for a transparent file; the string given to the constructor comes
 * back unchanged from both toHex and toString.
 */
package com.syvenia.gsm;

/**
 *
 * This class represents the raw content of a Transparent File.
 */

public class RawData extends TransparentFile
{
   /** the content. */
   private String m_data;

   /**
    * Constructs a new object of type RawData with a given content.
    *
    * @param size    the size of the file
    * @param data    the content of the file
    */
   public RawData(int size, String data)
   {
      super(size);
      // Its length is not compared with size; the text is returned exactly as given.
      m_data = data;
   }

   /* (non-Javadoc)
    * @see com.syvenia.gsm.TransparentFile#toHex()
    */
   @Override
   public String toHex()
   {
      // No encoding step: the stored text is returned as is.
      return m_data;
   }

   /* (non-Javadoc)
    * @see com.syvenia.gsm.TransparentFile#toString()
    */
   @Override
   public String toString()
   {
      return m_data;
   }
}
