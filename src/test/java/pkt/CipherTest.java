/*
 * Two ClientPktCipher instances play the two ends: one holds the RSA private key and the other the
 * public key. Each packet is encrypted, framed as C3 and parsed back by overTheWire before it is
 * decrypted. The handshake sends a HelloResponse one way and a HelloStatus carrying a 16-byte
 * session key the other way, and then both sides switch to AES with that key.
 */
package pkt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pkt.cipher.Alg;
import pkt.cipher.ClientPktCipher;
import pkt.enums.PayloadType;
import pkt.field.values.Omits;
import pkt.java.BasePacket;
import pkt.java.CodecFormat;
import pkt.java.InterfacePacket;
import pkts.AlivePacket;
import pkts.EncryptPacket;
import pkts.HelloResponsePacket;
import pkts.HelloStatusPacket;

/**
 * The trade server handshake ciphers: RSA between the two halves of a key pair, then AES with the
 * session key that HelloStatus hands over, each packet sent framed as C3.
 */
@RunWith(RobolectricTestRunner.class)
public class CipherTest {

	/**
	 * Serialising the frame and parsing it back means decryption works on what a receiver would
	 * get, not on the packet still in memory.
	 */
	static BasePacket overTheWire(EncryptPacket p) throws Exception {
		return InterfacePacket.fromBinary(new InterfacePacket("C3", 1, p).toBinary()).getPacket();
	}

	@Test
	public void handshakeAndSessionRoundTrip() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair pair = kpg.generateKeyPair();
		ClientPktCipher client = new ClientPktCipher();
		client.initAsymKila(Alg.get("rsa"), pair.getPrivate().getEncoded());
		ClientPktCipher server = new ClientPktCipher();
		server.initAsymKila(Alg.RSA, pair.getPublic().getEncoded());

		HelloResponsePacket resp = new HelloResponsePacket();
		resp.m_random = new byte[] {5, 4, 3, 2, 1};
		resp.m_omit_cid = true;
		resp.m_omit_ack_pno = true;
		EncryptPacket enc = client.encryptAsym(resp, Alg.RSA, PayloadType.Binary, CodecFormat.MsgPack);
		assertEquals("RSA", enc.m_etype);
		// The encrypted payload differs from the packet's plain MsgPack bytes.
		assertFalse(java.util.Arrays.equals(resp.toMsgPack(), enc.m_pkt));
		HelloResponsePacket resp2 = (HelloResponsePacket) server.de_crypt((EncryptPacket) overTheWire(enc), PayloadType.Binary, CodecFormat.MsgPack);
		assertArrayEquals(resp.m_random, resp2.m_random);
		assertTrue(resp2.m_omit_cid);

		byte[] key = new byte[16];
		// The fixed seed gives the same key bytes on every run.
		new java.util.Random(1).nextBytes(key);
		HelloStatusPacket status = new HelloStatusPacket(0, 0, Omits.OmitString, Omits.OmitString, "c1", 0, key, 0, "20240102-093015");
		status.m_address = "127.0.0.1";
		HelloStatusPacket status2 = (HelloStatusPacket) client.de_crypt(
				(EncryptPacket) overTheWire(server.encryptAsym(status, Alg.RSA, PayloadType.Binary, CodecFormat.MsgPack)),
				PayloadType.Binary, CodecFormat.MsgPack);
		// The session key must reach the client byte for byte, since both sides then build AES
		// from it.
		assertArrayEquals(key, status2.m_kila);

		client.initAESKila(status2.m_kila);
		server.initAESKila(key);
		EncryptPacket aes = client.encryptAES(new AlivePacket(7, 123), PayloadType.Binary, CodecFormat.MsgPack);
		assertEquals("AES", aes.m_etype);
		// AES output here is a whole number of 16-byte blocks.
		assertEquals(0, aes.m_pkt.length % 16);
		AlivePacket alive = (AlivePacket) server.de_crypt((EncryptPacket) overTheWire(aes), PayloadType.Binary, CodecFormat.MsgPack);
		assertEquals(123, alive.m_count);

		// A packet under another session key does not come out.
		server.initAESKila(new byte[16]);
		// Under a different session key, de_crypt returns null rather than throwing. This packet
		// is passed in directly, without framing.
		assertNull(server.de_crypt(client.encryptAES(new AlivePacket(8, 1), PayloadType.Binary, CodecFormat.MsgPack),
				PayloadType.Binary, CodecFormat.MsgPack));
	}
}
