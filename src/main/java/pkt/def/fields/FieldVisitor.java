/*
 * Dispatches on the kind of a field: each field's accept calls the one visit method for its class,
 * and a visit may leave its answer with setResult for BaseField.getVisitResult to return.
 */
package pkt.def.fields;

/**
 * Visits a field by its kind; a visit stores its answer with setResult, which
 * BaseField.getVisitResult returns.
 */
public abstract class FieldVisitor<T>
{
	/**
	 * Kept between visits, so a visit that never calls setResult leaves the previous answer in
	 * place.
	 */
	T m_result;

	public void setResult(T result)
	{
		m_result = result;
	}

	public T getResult()
	{
		return m_result;
	}

	public abstract void visitPt(PtField f);
	public abstract void visitInt(IntField f);
	/**
	 * FixIntField overrides accept, so it arrives here and not at visitInt.
	 */
	public abstract void visitFixInt(FixIntField f);
	public abstract void visitLong(LongField f);
	public abstract void visitFloat(FloatField f);
	public abstract void visitDouble(DoubleField f);
	public abstract void visitBoolean(BooleanField f);
	public abstract void visitBytes(BytesField f);
	public abstract void visitString(StringField f);
	public abstract void visitArray(ArrayField f);
	public abstract void visitObject(ObjectField f);
	public abstract void visitElement(ElementValueField f);
	public abstract void visitAlter(AlterField f);
	public abstract void visitMap(MapField f);
	public abstract void visitAttr(AttrField f);
	public abstract void visitSolo(SoloField f);
	public abstract void visitRow(RowField f);
	public abstract void visitCarry(CarryField f);
	public abstract void visitPacket(PacketField f);
}
