/*
 * Converts a received RTMessagePacket into a PushMessage with typed fields. The packet's numeric
 * message type and id type go through lookup maps built from the enum constants, and its time text
 * is parsed into a Date. Each nested enum keeps its number as its version code.
 */
package com.garnebex.djcore.data;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.KeyedItem;
import com.garnebex.djcore.version.VersionedItem;

import dj.util.DateUtil;

import java.util.Date;

import pkts.RTMessagePacket;

public class PushMessage
{
        public enum MsgType implements VersionedItem, KeyedItem
        {
                FORCE_LOGOUT(1),
                RELOGIN(2),
                INSTANT_MESSAGE(3),
                CHANGE_SERVERGROUP(4),
                RELOAD(5),
                REFRESH_TRADE(6);

                private int value = 0;

                /**
                 * Built from values() when the enum class initialises; fromValue passes the number
                 * to this map.
                 */
                static IdItemMap<MsgType> BY_VALUE_MAP = new IdItemMap<MsgType>(MsgType.values());

                private MsgType(int value)
                {
                        this.value = value;
                }

                @Override
                public int getVersionCode()
                {
                        return this.value;
                }

                public static MsgType fromValue(int value)
                {
                        return BY_VALUE_MAP.get(value);
                }

                @Override
                public String getKey()
                {
                        // The key is the number as decimal text, so RELOAD gives "5" and
                        // FORCE_LOGOUT gives "1".
                        return String.format("%d", this.value);
                }
        }

        public enum IdType implements VersionedItem
        {
                ALL(1),
                XQFullID(2),
                XQPartalID(3),
                TradeFullAID(4),
                TradePartalID(5),
                XQMultiFullID(6),
                /**
                 * The codes run from 1 to 6 and then 8; no constant has the value 7.
                 */
                SocialID(8);

                private int value = 0;

                static IdItemMap<IdType> BY_VALUE_MAP = new IdItemMap<IdType>(IdType.values());

                private IdType(int value)
                {
                        this.value = value;
                }

                @Override
                public int getVersionCode()
                {
                        return this.value;
                }

                public static IdType fromValue(int value)
                {
                        return BY_VALUE_MAP.get(value);
                }

        }

        /**
         * These fields are public and, in this class, only the constructor sets them.
         */
        public MsgType mMsgType;
        public String mAppID;
        public String mLang;
        public String mContent;

        public String mUserID;
        public Date mTime;
        public IdType mIDType;

        public PushMessage(RTMessagePacket p)
        {
                this.mMsgType = MsgType.fromValue(p.m_msgtype);
                this.mAppID = p.m_appid;
                this.mLang = p.m_lang;
                this.mContent = p.m_text;
                this.mUserID = p.m_id;
                // m_time is parsed with the pattern for a four-digit year, month and day, a
                // hyphen, then hours, minutes and seconds, with null passed as the third argument.
                this.mTime = DateUtil.parseDate(p.m_time, "yyyyMMdd-HHmmss", null);
                this.mIDType = IdType.fromValue(p.m_idtype);
        }
}
