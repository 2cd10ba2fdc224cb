/*
 * Holds two public strings: mPremiumsDesc starts as "" and clearPremiumsDesc resets it to "",
 * while mCommlistStr starts null.
 */
package com.garnebex.djcoretrade.dataagent.oiquery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PremiumHolder{
	private final static Logger logger= LoggerFactory.getLogger(PremiumHolder.class);
	public String mCommlistStr;
	public String mPremiumsDesc;
	
	public PremiumHolder(){
		mPremiumsDesc = "";
	}
	public void clearPremiumsDesc(){
		mPremiumsDesc = "";
	}
}
