/*
 * Records how long a packet operation took and how big its output was, for later analysis. A Meter
 * starts timing when constructed and, if recording is enabled, is added to the static list sm_al.
 * end() stores the end time and size and files the meter in sm_hm under its elapsed milliseconds.
 * show() prints the list grouped by compress mode, then a histogram of elapsed times with each
 * bucket's share of all ended meters.
 */
package pkt.java;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import pkt.def.PacketDef;

/**
 * 為了收集資訊分析用的元件，記錄封包操作的時間與大小
 *
 */
@Deprecated
public class Meter { 
	static ArrayList<Meter> sm_al = new ArrayList<Meter>();
	static HashMap<Integer, ArrayList<Meter>> sm_hm = new HashMap<Integer, ArrayList<Meter>>();
	
	long m_lBegin = System.currentTimeMillis();
	long m_lEnd;
	/**
	 * Per-instance and initialized to false; both registration in the constructor and filing in
	 * end() depend on it.
	 */
	private boolean sm_bEnableMeter = false; // only for debug
	
	PacketDef m_pktDef;
	String m_sType;
	CompressMode m_compressMode;
	int m_nSize;
	
	Meter( PacketDef def, String type, CompressMode compressMode) {
		if( sm_bEnableMeter)
			sm_al.add( this);
		m_pktDef = def;
		m_sType = type;
		m_compressMode = compressMode;
	}

	Meter( String type, CompressMode compressMode) {
		this(null, type, compressMode);
	}

	/**
	 * Sets the packet definition at the end, for meters created without one.
	 */
	public void end( PacketDef eCode, int size) {
		m_pktDef = eCode;
		end( size) ;
	}
	
	public void end( int size) {
		if( sm_bEnableMeter) {
			m_lEnd = System.currentTimeMillis();
			m_nSize = size;
			int time = time();
			ArrayList<Meter> al = sm_hm.get( time);
			if( al==null) {
				al = new ArrayList<Meter>();
				sm_hm.put( time, al);
			}
			al.add( this);
		}
	}

	/**
	 * Before end() records a time m_lEnd is 0, so the difference is not a duration; the long
	 * difference is cast to int.
	 */
	public int time() {
		return (int)(m_lEnd - m_lBegin);
	}

	@Override
	public String toString() {
		int time = (int)(m_lEnd - m_lBegin);
		// Entries over 1 ms get a **** marker; m_pktDef must be set, through the constructor or
		// end(PacketDef, int), before this is called.
		return		 " [ " + m_compressMode + " ] " + m_pktDef.name() + " " + m_sType + " size=" + m_nSize +
				"   milli_sec=" + time + ( time>1?"  ****":"");
	}
	
	public String toString_old() {
		int time = (int)(m_lEnd - m_lBegin);
		return		 " [ compressMode=" + m_compressMode + " ] pktDef=" + m_pktDef.name() + " type=" + m_sType + " size=" + m_nSize +
				" milli_sec=" + time + ( time>1?"  ****":"");
	}

	public static void show() {
		System.out.println( "    NoCompress");
		for( Meter meter : sm_al)
			if( meter.m_compressMode==CompressMode.NoCompress)
				System.out.println( meter);

		System.out.println( "    BCD");
		for( Meter meter : sm_al)
			if( meter.m_compressMode==CompressMode.BCDCompress)
				System.out.println( meter);
		
		System.out.println( "    Gzip");
		for( Meter meter : sm_al)
			if( meter.m_compressMode==CompressMode.GzipCompress)
				System.out.println( meter);
		
		System.out.println( "    NO");
		for( Meter meter : sm_al)
			if( meter.m_compressMode==CompressMode.AutoSelect)
				System.out.println( meter);

		Integer[] ll = sm_hm.keySet().toArray(new Integer[sm_hm.keySet().size()]);
		Arrays.sort( ll);

		int nTotal = 0;
		for( int time : ll) {
			ArrayList<Meter> als = sm_hm.get( time);
			nTotal += als.size();			
		}
		for( int time : ll) {
			ArrayList<Meter> al = sm_hm.get( time);
			int nSize = al.size();			
			// Example: 3 meters in the 2 ms bucket out of 12 ended meters print as 25.0%; only
			// buckets above 1 ms list their individual meters.
			System.out.println( "--- " + time + " => " + nSize + " ->" + nSize*100.0/nTotal + "%");
			if( time>1)
				for( Meter meter : sm_hm.get( time)) {
					System.out.println( meter);
				}
			
		}
	}
}
