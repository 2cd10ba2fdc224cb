/*
 * Carries a grid data message with seq, sid, mid, total, a start to end range, attributes and
 * rows, mapped to key codes 1 to 9. Seq, start, end and rows can be omitted. The first three are
 * tested with Omits.isOmit, and rows by comparing with the shared Rows.Omit instance. Given an
 * omitted input, the set_ methods only raise the flag, while SetValueByKeyCode always marks the
 * written field present. Attr has no flag here, unlike the append, insert and delete packets.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.field.values.struct.IAttr;
import pkt.field.values.struct.IRow;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class GridDataPacket extends BasePacket implements Serializable {

    public int m_seq;
    public int m_sid;
    public int m_mid;
    public int m_total;
    public int m_start;
    public int m_end;
    public IAttr m_attr;
    public Rows m_rows = new Rows();

    public boolean m_omit_seq = false;
    public boolean m_omit_start = false;
    public boolean m_omit_end = false;
    public boolean m_omit_rows = false;


    public GridDataPacket() {
        super(PacketDef.GridData);
    }

    public GridDataPacket(int seq, int sid, int mid, int total, int start, int end,
                          IAttr attr, Rows rows) {
        this();
        if (Omits.isOmit(seq)) m_omit_seq = true; else m_omit_seq = false; 
        m_seq = seq;
        m_sid = sid;
        m_mid = mid;
        m_total = total;
        if (Omits.isOmit(start)) m_omit_start = true; else m_omit_start = false; 
        m_start = start;
        if (Omits.isOmit(end)) m_omit_end = true; else m_omit_end = false; 
        m_end = end;
        m_attr = attr;
        // Rows are judged omitted by reference, so passing an empty new Rows() leaves m_omit_rows
        // false.
        if (rows == Rows.Omit) m_omit_rows = true; else m_omit_rows = false; 
        m_rows = rows;
    }



    //	MODIFIER FOR OPTIONAL ARGUMENT seq

    @Override
    public void set_seq(int seq) {
        // It overrides the base setter, so callers holding a BasePacket reach this version and
        // also update m_omit_seq. An omitted seq keeps the previous m_seq.
        if (Omits.isOmit(seq)) {
            m_omit_seq = true;
        } else {
            m_omit_seq = false;
            m_seq = seq;
        }
    }

    //	MODIFIER FOR OPTIONAL ARGUMENT start

    public void set_start(int start) {
        if (Omits.isOmit(start)) {
            m_omit_start = true;
        } else {
            m_omit_start = false;
            m_start = start;
        }
    }

    //	MODIFIER FOR OPTIONAL ARGUMENT end

    public void set_end(int end) {
        if (Omits.isOmit(end)) {
            m_omit_end = true;
        } else {
            m_omit_end = false;
            m_end = end;
        }
    }


    @Override
    public Object GetValueByKeyCode(int key) {
        switch (key) {
        case 1:
            return get_pt();
        case 2:
            return m_seq;
        case 3:
            return m_sid;
        case 4:
            return m_mid;
        case 5:
            return m_total;
        case 6:
            return m_start;
        case 7:
            return m_end;
        case 8:
            return m_attr;
        case 9:
            return m_rows;
        default:
            return null;
        }
    }

    @Override
    public void SetValueByKeyCode(int key, Object value) {
        // There is no set_ method for rows, so writing key 9 is the only way to clear m_omit_rows
        // after construction; it also replaces the list reference.
        switch (key) {
        case 2:
            m_seq = ((Number) value).intValue();
            m_omit_seq = false;
            break;
        case 3:
            m_sid = ((Number) value).intValue();
            break;
        case 4:
            m_mid = ((Number) value).intValue();
            break;
        case 5:
            m_total = ((Number) value).intValue();
            break;
        case 6:
            m_start = ((Number) value).intValue();
            m_omit_start = false;
            break;
        case 7:
            m_end = ((Number) value).intValue();
            m_omit_end = false;
            break;
        case 8:
            m_attr = (IAttr) value;
            break;
        case 9:
            m_rows = (Rows) value;
            m_omit_rows = false;
            break;
        }
    }

    public static class Rows extends ArrayFieldObject<IRow> implements Serializable {
        /**
         * This is a shared marker instance; isOmit compares by identity, so only this object
         * counts as omitted, whatever its contents.
         */
        public static Rows Omit = new Rows();

        public Rows() {
        }

        public Rows(IRow... rows) {
            for (IRow row : rows)
                add(row);
        }

        @Override
        public void add(IRow e) {
            super.add(e);
        }

        public boolean isOmit() {
            return this == Omit;
        }

    }

}
