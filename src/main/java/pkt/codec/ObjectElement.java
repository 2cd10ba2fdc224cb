/*
 * Object element written as the OBJECT code, the member count, its own content and a DELIMIT; it
 * may be compressed.
 */
package pkt.codec;

class ObjectElement extends ComplexElement {
  ObjectElement(String sJsonKey, Mson subMson)
  {
    super(sJsonKey, subMson);

    m_bIsCompressElement = true; // make sure.
    m_aMember = new MsonElement[] {
        ControlElement.object,
        new IntElement(subMson.getMember()),
        this,
        ControlElement.delimit
    };
  }
}
