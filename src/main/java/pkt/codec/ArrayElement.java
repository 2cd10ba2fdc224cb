package pkt.codec;

/**
 * An array: the array code, its element count, the elements, a delimiter.
 */
class ArrayElement extends ComplexElement {
  ArrayElement(String sJsonKey, Mson subMson)
  {
    super(sJsonKey, subMson);

    m_bIsCompressElement = true;
    m_aMember = new MsonElement[] {
        ControlElement.array,
        new IntElement(subMson.getMember()),
        this,
        ControlElement.delimit
    };
  }
}
