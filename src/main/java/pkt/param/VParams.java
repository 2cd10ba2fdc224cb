/*
 * Carries a flat name-to-value map of variable parameters between three packet types. Each from
 * overload copies a packet's parameters in, and each to...Pkt method copies them out into that
 * packet's own parameter list. An omitted set travels as shared omit markers on both sides rather
 * than as an empty map.
 */
package pkt.param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pkt.field.values.Omits;

import pkts.CommandPacket;
import pkts.RequestPacket;
import pkts.ServiceRefPacket;

public class VParams {

	/**
	 * Returns the shared omit instance when the packet flags its parameters as omitted. Otherwise
	 * it copies each name/value pair, and a repeated name keeps its last value.
	 */
	public static VParams from( ServiceRefPacket srpkt ) {
		if( srpkt.m_omit_vaparams )
			return Omits.OmitVParam;
		VParams v = new VParams();
		for( ServiceRefPacket.VAParam p : srpkt.m_vaparams ) {
			v.add( p.m_name, p.m_value );
		}

		return v;
	}

	public static VParams from( RequestPacket srpkt ) {
		if( srpkt.m_omit_vaparams )
			return Omits.OmitVParam;
		VParams v = new VParams();
		for( RequestPacket.VAParam p : srpkt.m_vaparams ) {

			v.add( p.m_name, p.m_value );
		}

		return v;
	}

	public static VParams from( CommandPacket srpkt ) {
		if( srpkt.m_omit_vaparams )
			return Omits.OmitVParam;
		VParams v = new VParams();
		for( CommandPacket.VAParam p : srpkt.m_vaparams ) {
			v.add( p.m_name, p.m_value );
		}

		return v;
	}

	/**
	 * Holds one value per key; add replaces any earlier value for the same key.
	 */
	HashMap<String,String> m_hm = new HashMap<String,String>();

	public void add( String k, String v ) {
		m_hm.put( k, v );
	}

	/**
	 * Returns null both for an absent key and for a key mapped to null; isContainKey tells these
	 * apart.
	 */
	public String get( String k ) {
		return m_hm.get(k);
	}

	public boolean isContainKey( String k ) {
		return m_hm.containsKey(k);
	}

	/**
	 * Returns a live view of the map, so later add calls show through it.
	 */
	public Set<Map.Entry<String, String>> getAll() {
		return m_hm.entrySet();
	}

	/**
	 * An omit instance maps to the packet's own omit constant. Otherwise there is one packet
	 * parameter per entry, in unspecified HashMap order.
	 */
	public ServiceRefPacket.VAParams toServiceRefPkt(){
		if( Omits.isOmit(this) )
			return ServiceRefPacket.VAParams.Omit;

		ServiceRefPacket.VAParams ps = new ServiceRefPacket.VAParams();
		for( Map.Entry<String,String> entry : m_hm.entrySet() ) {
			ps.add( new ServiceRefPacket.VAParam( entry.getKey(), entry.getValue() ) );
		}
		return ps;
	}

	public RequestPacket.VAParams toRequestPkt(){
		if( Omits.isOmit(this) )
			return RequestPacket.VAParams.Omit;

		RequestPacket.VAParams ps = new RequestPacket.VAParams();
		for( Map.Entry<String,String> entry : m_hm.entrySet() ) {
			ps.add( new RequestPacket.VAParam( entry.getKey(), entry.getValue() ) );
		}
		return ps;
	}

	public CommandPacket.VAParams toCommandPkt(){
		if( Omits.isOmit(this) )
			return CommandPacket.VAParams.Omit;

		CommandPacket.VAParams ps = new CommandPacket.VAParams();
		for( Map.Entry<String,String> entry : m_hm.entrySet() ) {
			ps.add( new CommandPacket.VAParam( entry.getKey(), entry.getValue() ) );
		}
		return ps;
	}

	public String toParamString(){
		ParamString ps = new ParamString();
		for( String k : m_hm.keySet() ){
			ps.add( k, m_hm.get(k) );
		}
		return ps.toParamString();
	}

	public static class ParamString {
		List<String> m_params = new ArrayList<String>();
		public ParamString add(String name, String value) {
			m_params.add(name+"="+value);
			return this;
		}
		@Override
		public String toString(){ return toParamString();	}

		public String toParamString(){
			return "";
		}

	}

}
