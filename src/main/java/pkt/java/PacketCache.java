/*
 * Holds cached encodings of one packet so they need not be rebuilt: raw bytes with their
 * compression mode, a JSON string, a JSON object, MsgPack bytes with their mode, and an Mson
 * object. Every getter and setter except the Mson pair is gated by the use-cache flag. While the
 * flag is off, setters drop their value and getters return null. Turning the flag off also empties
 * all slots, whereas clearCache empties them without touching the flag, and setUseCache turns it
 * back on without clearing anything.
 */
package pkt.java;

import pkt.codec.MsonObject;

public class PacketCache<JSonVer, JSONString>
{
	private boolean 			m_bUseCache			= false;
	CompressMode 				m_compressModeCache	= null;
	byte[] 						m_byBytesCache 		= null;
	JSONString 					m_sJsonStringCache	= null;
	JSonVer 					m_jsonCache 		= null;
	byte[] 						m_msgPackCache 		= null;
	CompressMode 				m_msgPackModeCache	= null;
	MsonObject 					m_msonCache 		= null;

	public PacketCache(boolean bUseCache)
	{
		m_bUseCache = bUseCache;
	}
	
	public boolean		isUseCache()
	{
		return m_bUseCache;
	}
	public void setNotUseCache()
	{
		m_bUseCache		= false;
		clearCache();
	}
	public void clearCache()
	{
		m_byBytesCache = null;
		m_sJsonStringCache	= null;
		m_compressModeCache = null;
		m_jsonCache = null;
		m_msgPackCache = null;
		m_msgPackModeCache = null;
		m_msonCache = null;
	}
	public void setUseCache()
	{
		m_bUseCache		= true;
	}

	public void setMsonCache(MsonObject msonCache)
	{
		m_msonCache = msonCache;
	}

	public MsonObject getMsonCache()
	{
		return m_msonCache;
	}

	public byte[] getBytesCache(CompressMode compressMode) 
	{
		// Modes are compared by reference, and a null requested mode always misses, even if null
		// was stored with the bytes.
		if (m_bUseCache && compressMode == m_compressModeCache && compressMode != null)
		{
			return m_byBytesCache;
		} 
		else
		{
			return null;
		}
	}

	public void setBytesCache(CompressMode compressMode, byte[] bytes)
	{
		if (m_bUseCache)
		{
			m_byBytesCache		= bytes;
			m_compressModeCache	= compressMode;
		}
	}

	public JSONString getJsonString()
	{
		if (m_bUseCache)
			return m_sJsonStringCache;
		else
			return null;
	}

	public void setJsonStringCache(JSONString sJson)
	{
		if (m_bUseCache)
			m_sJsonStringCache = sJson;
	}

	public JSonVer getJsonObject()
	{
		if (m_bUseCache)
			return m_jsonCache;
		else
			return null;
	}

	/**
	 * Unlike getBytesCache there is no null check, so a null mode matches a null stored mode, as
	 * in the initial state, and returns whatever the MsgPack slot holds.
	 */
	public byte[] getMsgPackObject(CompressMode compressMode)
	{
		// Like the bytes cache, the MsgPack bytes are returned only for the mode they were stored with.
		if (m_bUseCache && compressMode == m_msgPackModeCache)
		{
			return m_msgPackCache;
		} else
		{
			return null;
		}
	}
	public void setJsonObjectCache(JSonVer jsonCache)
	{
		if (m_bUseCache)
			m_jsonCache = jsonCache;
	}
	public void setMsgPackObjectCache(CompressMode compressMode, byte[] cMsgPackCache)
	{
		if (m_bUseCache)
		{
			m_msgPackCache = cMsgPackCache;
			m_msgPackModeCache = compressMode;
		}
	}

}
