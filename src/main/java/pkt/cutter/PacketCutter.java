/*
 * Base for the cutters: subclasses buffer bytes from putData, return decoded packets from cut, and
 * share the packet-number counter and log prefix.
 */
package pkt.cutter;

import dj.logger.DJLog;
import dj.util.DJInt;

import java.util.List;

import pkt.java.BasePacket;

abstract public class PacketCutter {
	/**
	 * Null until the first in-range packet number is seen.
	 */
	DJInt m_nReceivePacketNo = null;
	
	abstract public List<BasePacket> cut(String sUserInfo);
	
	abstract public List<BasePacket> cut();
	
	abstract public void putData(byte[] data);
	
	static String getUserString(String sUserInfo){
		return (sUserInfo != null?"["+sUserInfo+"] ":"[Unknown User] ");
	}
	
	static void log(String sLog){
		DJLog.info(sLog);
	}
}
