/*
 * Copies the app id, version, magic bytes and certificate from a ConnAuthConfig once, then fills
 * each hello packet from the first three. SecureHandshaker reads the certificate field directly to
 * load its asymmetric cipher.
 */
package com.garnebex.djcoretrade.handshake;

import pkts.HelloPacket;

import com.garnebex.djcoretrade.net.endpoint.ConnAuthConfig;

public class HandshakeFactory {

	public HandshakeFactory(ConnAuthConfig connAuthConfig) {
		this.m_sApp = connAuthConfig.appid;
		this.m_sVer = connAuthConfig.version;
		this.m_byMagic = connAuthConfig.magic;
		this.m_byCertificate = connAuthConfig.certificate;
	}

	final String m_sApp;
	final String m_sVer;
	final byte[] m_byMagic;
	final byte[] m_byCertificate;

	public HelloPacket createHello() {
		HelloPacket pkt = new HelloPacket();
		pkt.m_app = m_sApp;
		pkt.m_magic = m_byMagic;
		pkt.m_ver = m_sVer;
		return pkt;
	}
}
