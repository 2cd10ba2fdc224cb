/*
 * Runs an encrypted hello exchange over a SpotSession. start loads an asymmetric cipher from the
 * factory certificate and sends a hello. The server's challenge is answered with an asymmetrically
 * encrypted response that carries the prior cid and acknowledged packet number. A successful
 * status installs the AES key and a new SessionInfo, and sets Ok. Encrypt packets received during
 * the exchange are decrypted and fed back through the same dispatcher, flagged as decrypted. A
 * missing certificate, an unknown algorithm or an error status sets Failure.
 */
package com.garnebex.djcoretrade.handshake;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.PacketLogger;
import com.garnebex.djcore.util.DjHelper;

import dj.util.DateUtil;

import java.util.Date;

import org.slf4j.LoggerFactory;

import pkt.cipher.Alg;
import pkt.cipher.ClientPktCipher;
import pkt.def.PacketDef;
import pkt.enums.PayloadType;
import pkt.java.BasePacket;
import pkt.java.CodecFormat;

import pkts.EncryptPacket;
import pkts.HelloChallengePacket;
import pkts.HelloPacket;
import pkts.HelloResponsePacket;
import pkts.HelloStatusPacket;

import com.garnebex.djcoretrade.session.SessionInfo;

public class SecureHandshaker extends AbstractHandshaker {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(SecureHandshaker.class);
    /**
     * A HelloStatus with this code counts as success; any other value goes to handleError.
     */
    private static final int statusOK=0;

    public SecureHandshaker() {
        mPayloadType = PayloadType.Binary;
        mFmtCodec = CodecFormat.MsgPack;
    }

    /**
     * Holds the asymmetric key during the hello and the AES key after success, so it serves both
     * the handshake and later traffic.
     */
    private ClientPktCipher mClientPktCipher = new ClientPktCipher();
    private PayloadType mPayloadType;
    private CodecFormat mFmtCodec;
    private SessionInfo mSessionData;
    private Date mServerTime;

    @Override
    public SessionInfo getSession() {
        return mSessionData;
    }

    /**
     * Returns without changing state when setFactory or setChannel was not called first. The given
     * session is kept so its cid and last client packet number go into the challenge response.
     */
    @Override
    public void start(SessionInfo si) {
        try {

            if (mFactory == null ||
                    mChannel == null) {
                logger.error("Handshaker factory or packet channel is empty");
                return;
            }
            // Empty, so initCipher falls back to RSA.
            String algorithm = "";
            // If initCipher sets Failure here, the hello is not sent.
            mState = State.Handshaking;
            initCipher(algorithm);
            if (mState == State.Failure) {
                return;
            }

            HelloPacket pkt = mFactory.createHello();
            mSessionData = si;

            mState = State.Handshaking;
            sendPacket(pkt);
            logger.info("**Spot [VAHandshaker send] " + mChannel + " ="
                    + pkt.getPacketType().name() + " "
                    + PacketLogger.packetToJson(pkt));
        } catch (Exception e) {
            // An exception here is logged and swallowed, which leaves the state at Handshaking.
            e.printStackTrace();
            logger.error("**Spot doHandshaking {}", e);
        }

    }

    @Override
    public boolean handlePacket(BasePacket pkt) {
        return handlePacket(pkt, false);
    }

    /**
     * decrypted tells whether pkt came out of an Encrypt packet; packet types outside the hello
     * exchange return false.
     */
    private boolean handlePacket(BasePacket pkt, boolean decrypted) {
        logger.info("**Spot [VAHandshaker recv] " + mChannel + " ="
                + pkt.getPacketType().name() + " "
                + PacketLogger.packetToJson(pkt));
        switch (pkt.getPacketType()) {
            case HelloChallenge:
                handleChallenge((HelloChallengePacket) pkt);
                return true;
            case HelloStatus: {
                HelloStatusPacket statusPkt = (HelloStatusPacket) pkt;
                // A success status carries the AES key, so it is accepted only after decryption.
                // An unencrypted error status still reaches handleStatus and sets Failure.
                if (!decrypted && statusPkt.m_status == statusOK) {
                    logger.error("Get unencrypted hello status as doing handshake, packet=" +
                            PacketLogger.packetToJson(pkt));
                    return false;
                }
                handleStatus(statusPkt);
                return true;
            }
            case Encrypt:
                handleEncrypted((EncryptPacket) pkt);
                return true;
            default:
                logger.error("Get error packet as doing handshake, packet=" +
                        PacketLogger.packetToJson(pkt));
                return false;
        }
    }

    /**
     * A null or empty name becomes RSA. An unknown algorithm or a missing certificate sets Failure
     * and returns before the cipher is touched; otherwise the asymmetric key is loaded from the
     * certificate.
     */
    private void initCipher(String algorithm) {
        if (DjHelper.isNullOrEmpty(algorithm)) {
            algorithm = "RSA";
        }

        Alg alg = Alg.get(algorithm);
        if (alg == null) {
            logger.error("**Spot Asymmtric algorithm not support, algorithm = {}", "RSA");
            mState = State.Failure;
            return;
        }
        if (mFactory.m_byCertificate == null) {
            logger.error("**Spot Certificate is null!");
            mState = State.Failure;
            return;
        }
        mClientPktCipher.initAsymKila(alg, mFactory.m_byCertificate);
    }

    private void handleChallenge(HelloChallengePacket pkt) {

        String algorithm = pkt.m_alg;
        //Server返回的alg不為空, 使用server指定的algorithm
        initCipher(algorithm);

        // A blank m_alg uses the same RSA fallback as initCipher.
        Alg alg = Alg.get(DjHelper.isNullOrEmpty(pkt.m_alg) ? "RSA" : pkt.m_alg);

        // cid and ack are sent only when start received a session. A negative lastClientPNO, such
        // as the -1 that applySession stores, omits only the ack; with no session, both fields are
        // omitted.
        HelloResponsePacket respKt = new HelloResponsePacket();
        respKt.m_random = pkt.m_random;
        if (mSessionData != null) {
            respKt.set_cid(mSessionData.cid);
            if (mSessionData.lastClientPNO >= 0) {
                respKt.set_ack_pno(mSessionData.lastClientPNO);
            } else {
                respKt.m_omit_ack_pno = true;
            }

        } else {
            respKt.m_omit_cid = true;
            respKt.m_omit_ack_pno = true;
        }
        // The response goes out encrypted with the asymmetric algorithm that the challenge chose,
        // and the server's random value is echoed back.
        EncryptPacket encryptPkt = mClientPktCipher.encryptAsym(respKt, alg, mPayloadType, mFmtCodec);
        sendPacket(encryptPkt);
        logger.info("*+Spot [VAHandshaker send]=" + encryptPkt.getPacketType().name() + " "
                + PacketLogger.packetToJson(encryptPkt));
    }

    private void handleStatus(HelloStatusPacket pkt) {
        if (pkt.m_status == statusOK) {
            // m_cont becomes isContinue, which is true only when m_cont equals 1.
            applySession(pkt.m_cont == 1,
                    pkt.m_cid,
                    pkt.m_ack_pno,
                    pkt.getPNO(),
                    pkt.m_kila,
                    parseServerTime(pkt.m_time),
                    pkt.m_address
            );
        } else {
            handleError(pkt.m_err, pkt.m_msg);
        }
    }

    /**
     * An m_etype that names no known algorithm drops the packet without changing state. The
     * decrypted packet re-enters the dispatcher with decrypted set, so a success HelloStatus
     * inside it is accepted.
     */
    private void handleEncrypted(EncryptPacket aesPkt) {
        Alg alg = Alg.get(aesPkt.m_etype);
        if (alg == null) {
            logger.error("Asymmtric algorithm not support, algorithm={}", aesPkt.m_etype);
            return;
        }
        BasePacket rsaDecryptedPkt = mClientPktCipher.de_crypt(aesPkt, mPayloadType, mFmtCodec);

        if (AppDebug.isDebuggable()) {
            logger.debug("decryptPacket content = " + rsaDecryptedPkt.toJsonString());
        }
        handlePacket(rsaDecryptedPkt, true);
    }

    private void applySession(boolean isContinue,
                              String cid,
                              int lastServerAckPNO,
                              int pno,
                              byte[] key,
                              Date serverTime,
                              String serverAddress) {
        byte[] key2 = normalizeKey(key);

        mClientPktCipher.initAESKila(key2);

        //session
        mSessionData = new SessionInfo();
        mSessionData.isContinue = isContinue;
        mSessionData.cid = cid;
        mSessionData.lastServerAckPNO = lastServerAckPNO;
        mSessionData.lastClientPNO = -1;
        mSessionData.serverAddress = serverAddress;
        //serverDatetime
        mServerTime = serverTime;
        // Set last, so by the time isOk is true, the AES key, getSession and getServerTime are all
        // populated.
        mState = State.Ok;
    }

    private void handleError(String err, String msg) {
        logger.error("**Spot onHelloStatusError, err=" + err + " msg=" + msg);
        mState = State.Failure;
    }

    private Date parseServerTime(String sDatetime) {
        return DateUtil.parseDate(sDatetime, "yyyyMMdd-HHmmss", new Date());
    }

    private byte[] normalizeKey(byte[] key) {
        return key;
    }

    /**
     * Meaningful only after Ok, because the AES key is installed only by a successful status.
     */
    @Override
    public BasePacket encrypt(BasePacket packet) {
        return mClientPktCipher.encryptAES(packet, mPayloadType, mFmtCodec);
    }

    @Override
    public BasePacket decrypt(BasePacket packet) {
        // Packets of any other type pass through unchanged.
        if (packet.getPacketType() == PacketDef.Encrypt) {
            EncryptPacket enPkt = (EncryptPacket) packet;
            return mClientPktCipher.de_crypt(enPkt, mPayloadType, mFmtCodec);
        }
        return packet;
    }

    @Override
    public Date getServerTime() {
        return mServerTime;
    }
}
