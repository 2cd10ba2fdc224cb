/*
 * Carries a grid append message with sid, mid, total, an optional attribute block and a list of
 * rows, read and written by key codes 1 to 6. Only attr has an omit flag. The nested Rows list
 * marks omission by identity with its shared Omit instance.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.field.values.struct.IAttr;
import pkt.field.values.struct.IRow;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class GridAppendPacket extends BasePacket implements Serializable {
    public boolean m_omit_attr = false;

    public int m_sid;
    public int m_mid;
    public int m_total;
    public IAttr m_attr;
    /**
     * It starts as an empty list, so a packet built with the no-argument constructor returns a
     * non-null m_rows for key 6.
     */
    public Rows m_rows = new Rows();

    public GridAppendPacket() {
        super(PacketDef.GridAppend);
    }

    public GridAppendPacket(int sid, int mid, int total, IAttr attr, Rows rows) {
        this();
        m_sid = sid;
        m_mid = mid;
        m_total = total;
        if (Omits.isOmit(attr)) m_omit_attr = true; else m_omit_attr = false; 
        m_attr = attr;
        // The caller's Rows object is stored by reference, so later changes to that list show in
        // this packet.
        m_rows = rows;
    }

    @Override
    public Object GetValueByKeyCode(int key) {
        switch (key) {
        case 1:
            return get_pt();
        case 2:
            return m_sid;
        case 3:
            return m_mid;
        case 4:
            return m_total;
        case 5:
            return m_attr;
        case 6:
            return m_rows;
        default:
            return null;
        }
    }

    @Override
    public void SetValueByKeyCode(int key, Object value) {
        switch (key) {
        case 2:
            m_sid = ((Number) value).intValue();
            break;
        case 3:
            m_mid = ((Number) value).intValue();
            break;
        case 4:
            m_total = ((Number) value).intValue();
            break;
        case 5:
            m_attr = (IAttr) value;
            m_omit_attr = false;
            break;
        case 6:
            m_rows = (Rows) value;
            break;
        }
    }

    public static class Rows extends ArrayFieldObject<IRow> implements Serializable {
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

        /**
         * This is an identity test: an empty Rows made with new is not the omitted marker, and
         * only Omit itself is.
         */
        public boolean isOmit() {
            return this == Omit;
        }
    }
}
