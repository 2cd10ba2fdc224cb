package pkt.codec;

import dj.util.MyString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import pkt.java.CompressMode;

/**
 * A nested Mson written in place. Alone it adds its elements to the enclosing one (an alter
 * branch); ObjectElement and ArrayElement frame it with a code and a member count.
 */
class ComplexElement extends MsonElement
{
	String m_sJsonKey;
	Mson m_mson;

	ComplexElement(String sJsonKey, Mson mson)
	{
		m_sJsonKey = sJsonKey;
		m_mson = mson;
		m_bIsCompressElement = false;
		m_aMember = new MsonElement[]{this};
	}

	@Override
	void writeSelfMsonString(MyString out, int nSpace, boolean bShowKey)
	{
		for (MsonElement e : m_mson.m_alElement)
			e.writeMsonString(out, nSpace + 1, bShowKey);
	}

	@Override
	void writeSelfMsonBytes(ByteArrayOutputStream bo, CompressMode compressMode) throws IOException
	{
		for (MsonElement e : m_mson.m_alElement)
			e.writeBytes(bo, CompressMode.NoCompress);
	}

	@Override
	void writeSelfBCD(BCDOutputStream bac) throws BCDException
	{
		for (MsonElement e : m_mson.m_alElement)
			e.writeBCD(bac);
	}

	@Override
	boolean canSelfBCD()
	{
		return m_mson.canBCD();
	}

	@Override
	int getSelfBytesRoughSize()
	{
		return m_mson.getRoughSize();
	}
}
