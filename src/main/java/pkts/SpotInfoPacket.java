/*
 * Holds one SpotInfo packet, whose last field is a list of SpotInfo entries kept in the nested
 * Spots container. Packet-level keys run from key 1, the inherited get_pt value, to key 6, the
 * Spots object, while each SpotInfo keeps its own key codes starting at 1. Entries track four
 * optional integers with paired omit flags derived through Omits.isOmit, and both nested types
 * mark an omitted instance by identity with their shared static Omit object.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class SpotInfoPacket extends BasePacket implements Serializable
{
    /**
     * One spot entry: an id, a mode string and four optional integers, each paired with a flag
     * telling whether it is omitted.
     */
    public static class SpotInfo extends GetMember implements Serializable
    {
        /**
         * Shared marker instance; isOmit is true only for this exact object, not for an
         * equal-looking new one.
         */
        public static SpotInfo Omit = new SpotInfo();
        public int m_spid;
        public String m_mode;
        public boolean m_omit_start = false;
        public int m_start;
        public boolean m_omit_end = false;
        public int m_end;
        public boolean m_omit_anchor = false;
        public int m_anchor;
        public boolean m_omit_init = false;
        public int m_init;
        public SpotInfo()
        {
            super();
        }
        /**
         * Each of start, end, anchor and init is checked with Omits.isOmit to set its flag and
         * then stored as given, so omitted values still sit in their fields.
         */
        public SpotInfo(int spid, String mode, int start, int end, int anchor, int init)
        {
            this();
            m_spid = spid;
            m_mode = mode;
            if (Omits.isOmit(start)) {
                m_omit_start = true;
            } else
            {
                m_omit_start = false;
            }
            m_start = start;
            if (Omits.isOmit(end)) {
                m_omit_end = true;
            } else
            {
                m_omit_end = false;
            }
            m_end = end;
            if (Omits.isOmit(anchor)) {
                m_omit_anchor = true;
            } else
            {
                m_omit_anchor = false;
            }
            m_anchor = anchor;
            if (Omits.isOmit(init)) {
                m_omit_init = true;
            } else
            {
                m_omit_init = false;
            }
            m_init = init;
        }
        /**
         * Each setter raises the flag and keeps the old value on an omit input; otherwise it
         * clears the flag and stores the value.
         */
        public void set_start(int start)
        {
            if (Omits.isOmit(start)) {
                m_omit_start = true;
            } else
            {
                m_omit_start = false;
                m_start = start;
            }
        }
        public void set_end(int end)
        {
            if (Omits.isOmit(end)) {
                m_omit_end = true;
            } else
            {
                m_omit_end = false;
                m_end = end;
            }
        }
        public void set_anchor(int anchor)
        {
            if (Omits.isOmit(anchor)) {
                m_omit_anchor = true;
            } else
            {
                m_omit_anchor = false;
                m_anchor = anchor;
            }
        }
        public void set_init(int init)
        {
            if (Omits.isOmit(init)) {
                m_omit_init = true;
            } else
            {
                m_omit_init = false;
                m_init = init;
            }
        }
        
        /**
         * Key codes start at 1 with m_spid because this entry has no get_pt value; keys 3 to 6
         * return the stored number even when the matching flag says omitted.
         */
        public Object GetValueByKeyCode(int key)
        {
            Object val = null;
            switch(key)
            {
            case 1:
                val = m_spid;
                break;
            case 2:
                val = m_mode;
                break;
            case 3:
                val = m_start;
                break;
            case 4:
                val = m_end;
                break;
            case 5:
                val = m_anchor;
                break;
            case 6:
                val = m_init;
                break;
            }
            return val;
        }
        /**
         * Unlike the packet setters, key 1 is writable here; keys 3 to 6 also clear their omit
         * flag, and a null or non-Number value for a numeric key throws.
         */
        public void SetValueByKeyCode(int key, Object val)
        {
            switch(key)
            {
            case 1:
                m_spid = ((Number)val).intValue();
                break;
            case 2:
                m_mode = (String)val;
                break;
            case 3:
                m_start = ((Number)val).intValue();
                m_omit_start = false;
                break;
            case 4:
                m_end = ((Number)val).intValue();
                m_omit_end = false;
                break;
            case 5:
                m_anchor = ((Number)val).intValue();
                m_omit_anchor = false;
                break;
            case 6:
                m_init = ((Number)val).intValue();
                m_omit_init = false;
                break;
            }
        }
        
        /**
         * Identity comparison, so only the static Omit instance counts as omitted.
         */
        public boolean isOmit()
        {
            return (this == Omit);
        }
    }
    /**
     * Container for the spot entries; isOmit is true only for the shared static Omit instance.
     */
    public static class Spots extends ArrayFieldObject<SpotInfo> implements Serializable
    {
        public static Spots Omit = new Spots();
        public Spots()
        {
            super();
        }
        /**
         * Appends each argument in order through add; a null array throws, while null elements are
         * handed to the base add.
         */
        public Spots(SpotInfo... ss)
        {
            this();
            for (SpotInfo s : ss) {
                add(s);
            }
        }
        public void add(SpotInfo s)
        {
            super.add(s);
        }
        
        public boolean isOmit()
        {
            return (this == Omit);
        }
    }

    public int m_seq;
    public int m_sid;
    public int m_mid;
    public String m_type;
    /**
     * Starts as a fresh empty Spots so a default-built packet has a list to add to; the full
     * constructor replaces it with whatever is passed, null included.
     */
    public Spots m_spots = new Spots();
    
    public SpotInfoPacket()
    {
        super(PacketDef.SpotInfo);
    }
    public SpotInfoPacket(int seq, int sid, int mid, String type, Spots spots)
    {
        this();
        m_seq = seq;
        m_sid = sid;
        m_mid = mid;
        m_type = type;
        m_spots = spots;
    }
    
    public Object GetValueByKeyCode(int key)
    {
        Object val = null;
        switch(key)
        {
        case 1:
            val = get_pt();
            break;
        case 2:
            val = m_seq;
            break;
        case 3:
            val = m_sid;
            break;
        case 4:
            val = m_mid;
            break;
        case 5:
            val = m_type;
            break;
        case 6:
            val = m_spots;
            break;
        }
        return val;
    }
    /**
     * Key 5 takes a String and key 6 a Spots instance, both by plain cast so null is accepted; key
     * 1 and unknown keys are ignored.
     */
    public void SetValueByKeyCode(int key, Object val)
    {
        switch(key)
        {
        case 2:
            m_seq = ((Number)val).intValue();
            break;
        case 3:
            m_sid = ((Number)val).intValue();
            break;
        case 4:
            m_mid = ((Number)val).intValue();
            break;
        case 5:
            m_type = (String)val;
            break;
        case 6:
            m_spots = (Spots)val;
            break;
        }
    }
}
