/*
 * Holds query-style parameters as a map from each name to its values in arrival order. create
 * parses text once through the private constructor; add appends values, build writes the map back
 * to text and keeps it for getParamString, and the typed readers take a key's first value through
 * get and getList.
 */
package pkt.param;

import dj.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pkt.field.values.Omits;

public class Params {

	private static Params Omit1 = new Params("");

	String m_param;
	HashMap<String, ArrayList<String>> m_hm;

	public Params(){
		m_hm = new HashMap<String, ArrayList<String>>();
	}

	private Params( String param ) {
		m_param = param;

		m_hm = new HashMap<String, ArrayList<String>>();
		{
			// No decoding is done. "x=1&y&x=2&z=" gives x->[1,2], y->[""] and z->[""], since split
			// drops the empty tail after '='. With two or more '=' only the text between the first
			// two is kept.
			String[] pstrs = m_param.split("&");
			for( String p : pstrs ){
				String[] kv = p.split("=");
				if( kv == null )
					continue;
				if( kv.length == 1 ) {
					getList(kv[0], true).add("");
				} else {
					String k = kv[0];
					String v = kv[1];
					getList(k, true).add(v);
				}
			}
		}

	}

	public static Params getOmit(){ return Omit1;	}

	/**
	 * Null, blank or omit-marked text yields the shared Omits.OmitParam rather than a parsed
	 * instance.
	 */
	public static Params create( String param ) {
		if( param == null || param.trim().equals("") || Omits.isOmit(param)  )
			return Omits.OmitParam;
		return new Params( param );
	}

	/**
	 * Creates the map if it is still null; value must not
	 * be null.
	 */
	public Params add( String name, Object value ){
		if( m_hm == null )
			m_hm = new HashMap<String, ArrayList<String>>();

		ArrayList<String> list = getList( name, true );
		list.add( value.toString() );
		return this;
	}

	/**
	 * Writes one key=value pair per value, joined by '&' and not encoded; key order follows the
	 * HashMap and is unspecified, while each key's values keep their order.
	 */
	public String build() {
		int i=0;
		StringBuilder sb = new StringBuilder();

		for( Map.Entry entry : m_hm.entrySet() ){
			ArrayList<String> list = (ArrayList<String>) entry.getValue();
			for( String val : list ){
				if( i > 0 )
					sb.append("&");
				sb.append( (String) entry.getKey() + "=" + val );
				i += 1;
			}

		}
		m_param = sb.toString();
		return m_param;
	}

	ArrayList<String> getList( String key ) {
		return getList( key, false );
	}

	synchronized ArrayList<String> getList( String key, boolean empty_create ) {
		ArrayList<String> list = m_hm.get( key );

		if( list == null && empty_create ) {
			list = new ArrayList<String>();
			m_hm.put( key, list);
		}
		return list;
	}

	/**
	 * Returns the text from construction or from the last build, so it does not reflect later add
	 * calls; it is null if neither has happened.
	 */
	public String getParamString(){
		if( Omits.isOmit(this) ) {
			return "";
		}
		return m_param;
	}

	public String[] get( String key ) {
		ArrayList<String> list = getList(key);
		if( list == null )
			return null;

		return list.toArray(new String[list.size()]);
	}

	public Date getDate( String key, String ptnTimeStyle, Date dftDate ) {
		String s = this.getOne(key);
		if( s == null )
			return dftDate;
		else
			return DateUtil.getDate( s, ptnTimeStyle );
	}

	public int getInt( String key, int dftNumber ) {
		String s = this.getOne(key);
		if( s == null )
			return dftNumber;
		else
			return Integer.parseInt( s );
	}


	/**
	 * First value, or null for an absent key. Lists are created only just before a value is added
	 * to them, so s[0] exists.
	 */
	public String getOne( String key ) {
		String[] s = get( key );
		return s == null ? null : s[0];
	}

}
