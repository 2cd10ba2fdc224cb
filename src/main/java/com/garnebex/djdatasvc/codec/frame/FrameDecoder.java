package com.garnebex.djdatasvc.codec.frame;

import com.garnebex.djcore.data.AppDebug;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.enums.PacketCode;

public class FrameDecoder extends DelimiterBasedFrameDecoder {
    private static final Logger logger = LoggerFactory.getLogger(FrameDecoder.class);
    public static String CODECID = "djFrameDecoder";
    private static int MAXFRAME = 65542;
    private static byte[] STX = new byte[]{'\u0002'};
    // Packet Start/End byte
    private byte START_BYTE = (byte) PacketCode.START.getValue();
    private byte END_BYTE = (byte) PacketCode.END.getValue();

    private ByteBuf mDelim = Unpooled.copiedBuffer(STX);
    private int mDelimCap = mDelim.capacity(); // Start cap value = 1

    public FrameDecoder() {
        super(MAXFRAME, false, Unpooled.copiedBuffer(STX));
    }

    private int findDelimitedFrameLength(ByteBuf buffer) {
        int rindex = buffer.readerIndex();
        int checkbyteIndex = -1;

        while (rindex < buffer.writerIndex()) {
            // AB00=[0x41, 0x42, 0x30, 0x30, 0x00] 或讀取到 0x00 => 做為資料長度判斷位置 Index
            byte ch = buffer.getByte(rindex);

            if (checkbyteIndex < 0 && ch == 0) {
                checkbyteIndex = rindex;
            }

            int sindex = rindex;
            int eq = 0;
            int dlen = mDelimCap;

            for (eq = 0; eq < dlen; eq++) {
                if (buffer.getByte(sindex) != mDelim.getByte(eq)) {
                    break;
                }

                sindex++;

                if (sindex == buffer.writerIndex() && eq != dlen - 1) {
                    return -1;
                }
            }

            if (eq == dlen) {
                // 0x02(STX) is at the reader index
                int startOfFrame = buffer.readerIndex();
                final int pktLenBytes = checkbyteIndex - startOfFrame - 1;
                if (checkbyteIndex > 0) {
                    byte[] header = new byte[pktLenBytes];
                    buffer.getBytes(startOfFrame + 1, header);

                    String slen = new String(header);
                    int ilen = Integer.parseInt(slen, 16);

                    // 資料長度可能不正確，故要與資料長度判斷
                    int pktLen = rindex - startOfFrame;
                    int rightLen = ilen + pktLenBytes + 3;
                    if ((pktLen + dlen) == rightLen) {
                        return pktLen;
                    }
                }
            }
            rindex++;
        }

        return -1;
    }

    private int findMrtFrameLength(ByteBuf buffer) {
        int startOfFrame = buffer.readerIndex();
        int endOfBuffer = buffer.writerIndex();
        // 讀取帶頭式索引
        int pktStartIdx = buffer.indexOf(startOfFrame, endOfBuffer, START_BYTE);

        // 若 Packet 不是以 START_BYTE 開頭, 則跳過這段訊息
        int startIdx = pktStartIdx;
        int skipCnt = startIdx - startOfFrame;
        if (skipCnt > 0) {
            // 捨棄不正確的資料內容
            logger.error("DJMrtFrameDecoder: Packet start index is {}, need to skip", pktStartIdx);
            buffer.readSlice(skipCnt);
        }

        // 沒有找到起始位置
        if (pktStartIdx < 0) {
            logger.error("DJMrtFrameDecoder: Cannot find packet start index, remove all data.");
            buffer.readSlice(endOfBuffer - startOfFrame);
            return -1;
        }

        // 當找到 packet start index 後, 往下找 0x00
        int pktEndIdx = -1;
        int rindex = startIdx;
        int widx = buffer.writerIndex();

        while (rindex < widx) {
            // 讀取帶頭長度索引
            byte ch = buffer.getByte(rindex);
            if (ch == 0) pktEndIdx = rindex;

            if (pktEndIdx > 0) {
                int pktLenBytes = pktEndIdx - startIdx - 1;
                if (pktLenBytes > 4) {
                    // 封包長度欄位若大於 4, 判斷為接收資料有誤
                    logger.error("DJMrtFrameDecoder: Packet data is wrong, remove data. PktLenBytes is {} > 4", pktLenBytes);
                    buffer.readSlice(widx - startIdx);
                    return -1;
                }

                // 取得資料長度比較, 如果資料長度不正確, 直接捨棄
                byte[] header = new byte[pktLenBytes];
                buffer.getBytes(startIdx + 1, header);
                String slen = new String(header);
                int ilen = -1;

                try {
                    ilen = Integer.parseInt(slen, 16);
                    if (ilen < 0) throw new NumberFormatException(slen);
                } catch (Exception e) {
                    logger.error("DJMrtFrameDecoder: Packet length error. remove data");
                    buffer.readSlice(widx - startIdx);
                    return -1;
                }

                // 需要的封包長度 = 內容長度 + 長度欄位 + 3
                int pktTotalLength = ilen + pktLenBytes + 3;

                // buffer 長度不足時, 等待更多資料再解出封包
                if (pktTotalLength + startIdx > widx) {
                    if (AppDebug.isDebuggable()) {
                        logger.debug("DJMrtFrameDecoder: Packet length is {}, current buffer {} is not enough. Skip",
                                pktTotalLength, widx - startIdx);
                    }

                    return -1;
                } else {
                    // 讀取帶尾巴index
                    // 檢查frame的結尾, 防止拿到的pkt不是正確
                    int pktTailIdx = startIdx + pktTotalLength - 1;
                    byte b = buffer.getByte(pktTailIdx);

                    if (b != END_BYTE) {
                        logger.error("DJMrtFrameDecoder: Failed to compare end byte, remove data");
                        buffer.readSlice(pktTotalLength);
                        return -1;
                    }

                    return pktTotalLength;
                }
            }
            rindex++;
        }

        return -1;
    }

    /**
     * Reads one complete MRT frame from the buffer, or returns null if none is available yet.
     *
     * @param ctx the {@link ChannelHandlerContext} this decoder belongs to
     * @param in  the {@link ByteBuf} from which to read bytes
     */
    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        try {
            Object frame = decodeMrtFrame(in);

            if (frame == null && AppDebug.isDebuggable()) {
                logger.debug("DJMrtFrameDecoder: decode frame {} {} {}",
                        in.readerIndex(), in.writerIndex(), in.writerIndex() - in.readerIndex());
            }

            return frame;
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
        }

        return null;
    }

    public Object decodeDelimitedFrame(ByteBuf buffer) {
        int length = findDelimitedFrameLength(buffer);
        if (length <= 0) {
            return null;
        }

        ByteBuf dst = buffer.readSlice(length + mDelimCap);
        return dst.retain();
    }

    public Object decodeMrtFrame(ByteBuf buffer) {
        int length = findMrtFrameLength(buffer);
        if (length <= 0) {
            return null;
        }

        ByteBuf dst = buffer.readSlice(length);
        return dst.retain();
    }
}
