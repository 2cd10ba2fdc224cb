/*
 * Keeps the latest merged QuoteUpdatePacket for one quote stream and publishes each state through
 * the volatile mPkt field. mergePacket and applySunRise build the next state on a clone of the
 * current packet and assign it only when finished, so getPacket callers get either the old or the
 * new packet from those paths. The first merged packet is adopted as is. Later packets update
 * header fields and ticks, and a trading-date change or a sunrise packet empties the clone before
 * new values go in.
 */
package com.garnebex.djdatasvc.SymbolService.cache;

import com.garnebex.djcore.data.PacketLogger;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.LoggerFactory;

import pkts.QuoteUpdatePacket;
import pkts.QuoteUpdatePacket.Data;
import pkts.QuoteUpdatePacket.QuoteNonTimeTick;
import pkts.QuoteUpdatePacket.QuoteTick;
import pkts.QuoteUpdatePacket.QuoteTimeTick;
import pkts.QuoteUpdatePacket.QuteHeader;
import pkts.SunRisePacket;

public class QuoteHolder implements Closeable {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(QuoteHolder.class);

    private volatile QuoteUpdatePacket mPkt;
    protected final Object mLock = new Object();

    /**
     * Linear search for the first time tick whose tick number is t. Returns null when none matches
     * or when the packet, its data or its tick list is missing; findNonTimeTick does the same for
     * non-time ticks.
     */
    QuoteUpdatePacket.QuoteTimeTick findTimeTick(QuoteUpdatePacket pkt, int t) {
        if (pkt == null || pkt.m_data == null || pkt.m_data.m_ticks == null) return null;
        for (QuoteUpdatePacket.QuoteTick tk : pkt.m_data.m_ticks) {
            if (tk != null && tk.m_time != null && tk.m_time.m_tick == t) {
                return tk.m_time;
            }
        }
        return null;
    }

    QuoteUpdatePacket.QuoteNonTimeTick findNonTimeTick(QuoteUpdatePacket pkt, int t) {
        if (pkt == null || pkt.m_data == null || pkt.m_data.m_ticks == null) return null;
        for (QuoteUpdatePacket.QuoteTick tk : pkt.m_data.m_ticks) {
            if (tk != null && tk.m_nontime != null && tk.m_nontime.m_tick == t) {
                return tk.m_nontime;
            }
        }
        return null;
    }

    /**
     * 合併新進的 QuoteUpdatePacket；交易日變更時回傳 true
     */
    public boolean mergePacket(QuoteUpdatePacket pkt) {
        boolean rt = false;

        // With no current state, the incoming packet is stored by reference rather than cloned, so
        // the caller's later changes to it show through getPacket.
        if (this.mPkt == null || this.mPkt.m_data == null) {
            // 沒有現成的 state，那也只能直接採用了
            this.mPkt = pkt;    // 一開始就是連 reference 都採用
            this.mPkt.mHasData = true;

            // 除錯:QuoteUpdatePacket snap=0 的問題
            if (this.mPkt.m_snap == 0) {
                logger.error("{} first QuoteUpdatePacket snap is 0. omit_snap={}",
                        mPkt.m_id, mPkt.m_omit_snap);
            }

            // 除錯:Quote PreClose 被覆蓋
            QuteHeader header = pkt.m_data.m_header;
            if (header != null && header.containsKey(6) == false) {
                logger.error("{} first QuoteUpdatePacket has no PreClose", mPkt.m_id);
                PacketLogger.logFullPacket(pkt);
            }

        } else {    // 既有的 QuoteUpdatePacket 要和新進的合併
            QuoteUpdatePacket np = (QuoteUpdatePacket) mPkt.clonePacket();
            // When the trading dates differ, the clone is emptied before merging, so nothing from
            // the old day survives and the caller gets true.
            if (np.m_data.m_tdate != pkt.m_data.m_tdate) {
                // This clears the clone, so readers keep seeing the current packet intact.
                clearPacketData(np);
                np.m_data.m_tdate = pkt.m_data.m_tdate;
                rt = true;
            }

            mPkt.mHasData = true;
            np.mHasData = true; // 新 pkt 要先把 has data 填上

            // 這邊再到 new packet(refer by np) 做 merge 動作, 完成新的狀態時再把 m_pkt assign 新的
            // 除錯:Quote PreClose 被覆蓋
            boolean hasPreCloseOld1 = np.m_data.m_header.containsKey(6);
            boolean hasPreCloseNew1 = pkt.m_data.m_header.containsKey(6);
            if (hasPreCloseOld1 && hasPreCloseNew1) {
                String valOld = np.m_data.m_header.get(6);
                String valNew = pkt.m_data.m_header.get(6);
                if (valOld.equals(valNew) == false) {
                    logger.error("{} PreClose OVERWRITE, old={} new={}", np.m_id, valOld, valNew);
                    PacketLogger.logFullPacket(pkt);
                }
            }

            Data srcData = pkt.m_data;
            // 做 Header 的修改
            for (int hi : srcData.m_header.keys()) {
                // Incoming header values overwrite the clone's by key, while keys absent from the
                // new packet keep their old values.
                np.m_data.m_header.put(hi, srcData.m_header.get(hi));
            }

            // 這邊做 tick 的 merge 動作, 因為 tick 要做替換所以不能採用 alias, 直接擺新值的到 old
            for (QuoteTick tick : srcData.m_ticks) {
                // Ticks are matched by tick number within their kind. If the clone holds time tick
                // 5 with fields {1, 2} and the update brings tick 5 with field {3}, the clone ends
                // with only {3}. An unknown tick number gets a new entry appended.
                if (tick.getSelect() == tick.m_time) {
                    QuoteTimeTick old = findTimeTick(np, tick.m_time.m_tick);
                    if (old == null) {
                        old = new QuoteTimeTick(tick.m_time.m_tick, tick.m_time.m_idx);
                        QuoteTick qt = new QuoteTick(old, null);
                        qt.enable_time();
                        np.m_data.m_ticks.add(qt);
                    }
                    old.m_idx = tick.m_time.m_idx;
                    old.clear();
                    for (int k : tick.m_time.keys()) {
                        old.put(k, tick.m_time.get(k));
                    }
                } else {
                    QuoteNonTimeTick old = findNonTimeTick(np, tick.m_nontime.m_tick);
                    if (old == null) {
                        old = new QuoteNonTimeTick();
                        old.m_tick = tick.m_nontime.m_tick;
                        old.m_fieldno = tick.m_nontime.m_fieldno;

                        QuoteTick qt = new QuoteTick(null, old);
                        qt.enable_nontime();
                        np.m_data.m_ticks.add(qt);
                    }
                    // A non-time tick's value list is replaced wholesale by the incoming list, in
                    // order.
                    old.m_list.clear();
                    for (int i = 0; i < tick.m_nontime.m_list.size(); ++i) {
                        old.m_list.add(tick.m_nontime.m_list.get(i));
                    }
                }	// QuoteNonTimeTick merged
            }	// for tick merged

            mPkt = np;
        }

        return rt;
    }

    public QuoteUpdatePacket getPacket() {
        return mPkt;
    }

    /**
     * Unlike the merge paths, this empties the published packet in place, so readers holding it
     * see the change.
     */
    protected void clearData() {
        clearPacketData(mPkt);
    }

    /**
     * Clears the header fields and each tick's contents but keeps the tick entries, so
     * findTimeTick and findNonTimeTick can still match and refill them. A null packet is ignored.
     */
    private static void clearPacketData(QuoteUpdatePacket p) {
        if (p == null) return;

        p.mHasData = false;
        Data dt = p.m_data;
        dt.m_header.clear();
        for (QuoteTick tick : dt.m_ticks) {
            if (tick.m_time != null) {
                tick.m_time.clear();
                tick.m_time.m_idx = 0;
            }
            if (tick.m_nontime != null) {
                tick.m_nontime.m_list.clear();
            }
        }
    }

    public void applySunRise(SunRisePacket pkt) {
        if (pkt == null) {
            logger.error("sunrise pkt is null");
            return;
        }

        // Works on a clone that is published at the end, so readers never see a partial state.
        QuoteUpdatePacket cur = mPkt;
        QuoteUpdatePacket np = (cur == null) ? null : (QuoteUpdatePacket) cur.clonePacket();
        // Runs before the null checks because the clear tolerates a null packet.
        clearPacketData(np);

        if (np == null) {
            logger.info("sunrise mPkt is null");
            np = new QuoteUpdatePacket();
        }

        SunRisePacket.Data sd = pkt.m_data;
        if (np.m_data == null) {
            logger.info("sunrise mPkt.m_data is null");
            np.m_data = new QuoteUpdatePacket.Data();
        }
        // The trading date always comes from the sunrise packet, and unlike mergePacket no change
        // flag is returned.
        np.m_data.m_tdate = pkt.m_tdate;

        if (sd != null) {
            for (int v : sd.keys()) {
                String s = sd.get(v);
                // Values equal to "-999999999" are skipped, which leaves that header key empty
                // after the earlier clear.
                if (s.compareToIgnoreCase("-999999999") != 0) {
                    np.m_data.m_header.put(v, s);
                }
            }
        }
        mPkt = np;
    }

    @Override
    public void close() throws IOException {
        mPkt = null;
    }
}
