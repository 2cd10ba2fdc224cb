/*
 * String element whose member list is only itself and which `writeBytes` never treats as
 * compressible.
 */
package pkt.codec;

class NoPrefix_StringElement extends StringElement {
    NoPrefix_StringElement(String sJsonKey, String sString)
    {
      super(sJsonKey, sString);

      m_bIsCompressElement = false; // make sure.
      m_aMember = new MsonElement[] { this };
    }
  }
