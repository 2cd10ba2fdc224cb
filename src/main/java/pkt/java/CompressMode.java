/*
 * Pairs each mode with a CompressMethod and builds a reverse table from that method's byte to the
 * mode, leaving AutoSelect out.
 */
package pkt.java;

import java.util.HashMap;

import pkt.enums.CompressMethod;

//压缩方法
public enum CompressMode 
{
	AutoSelect(CompressMethod.BYTES),	//自动选择压缩方法
	NoCompress(CompressMethod.BYTES),	//不压缩
	BCDCompress(CompressMethod.BCD),	//BCD压缩算法
	GzipCompress(CompressMethod.GZIP);	//Gzip压缩算法
	
	//通过压缩代码获取压缩模式
	static HashMap<Byte, CompressMode> hmMap = new HashMap<Byte, CompressMode>();
	CompressMethod m_cm;
	
	static
	{
		CompressMode[] aModes = values();
		for(CompressMode mode:aModes)
		{
			// AutoSelect shares BYTES with NoCompress, so skipping it makes that byte decode to
			// NoCompress.
			if(mode != AutoSelect)
				hmMap.put(mode.getByte(), mode);
		}
	}
	
	public static CompressMode getCompressMode(byte byCode)
	{
		// A byte with no matching mode returns null.
		return hmMap.get(byCode);
	}
	
	CompressMode(CompressMethod cm)
	{
		this.m_cm = cm;
	}
	
	public boolean isNoComperss()
	{
		return this == NoCompress;
	}
	
	public byte getByte()
	{
		return (byte)m_cm.getValue();
	}
	
}
