/*
 * Builds one display row of a tick from parallel arrays of value cells and field ids, and keeps up
 * to eight fields in fixed slots that typed getters read back. Each cell's id picks its slot.
 * Price, volume and total volume take their text from the DisplayData rather than from the cell,
 * and bid and ask do so when the DisplayData has them. Slots with no matching id stay null, except
 * the tick-type slot, which starts as an empty TextField.
 */
package com.garnebex.djmodetick.view.simulatetick;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.QuoteData;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.IntegerProvider;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcoretrade.h.model.DisplayData;
import com.garnebex.djcoretrade.h.model.ValueCell;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TickRecord
{

    private final static Logger logger = LoggerFactory.getLogger(TickRecord.class);

    /**
     * Slot indexes into m_fields; FIELD_MAX is the array length.
     */
    private static final int FIELD_TIME = 0;
    private static final int FIELD_BID = 1;
    private static final int FIELD_ASK = 2;
    private static final int FIELD_PRICE = 3;
    private static final int FIELD_VOLUME = 4;
    private static final int FIELD_TOTALVOLUME = 5;
    private static final int FIELD_TICKTYPE = 6;
    private static final int FIELD_CONTRIBUTOR = 7;
    private static final int FIELD_MAX = 8;

    /**
     * Shared record with all eight slots null, built through the private constructor.
     */
    public static final TickRecord Empty = new TickRecord();

    private Field[] m_fields = new Field[FIELD_MAX];
    private int mTickIndex;
    private QuoteDataType mTickID;
    private String mRawTime = "";

    private TickRecord()
    {
    }
 
    /**
     * The loop runs over vcs, so fieldIDs needs at least vcs.length entries; an id that matches no
     * case is skipped, and a repeated id overwrites its slot with the later cell.
     */
    public TickRecord(StockDetail stock,int tickIndex, QuoteData data, DisplayData dd, ValueCell[] vcs, int[] fieldIDs)
    {
        mTickIndex = tickIndex;

        // Preset so getTickTypeField on a record built here never returns null, even when no 197
        // cell arrives.
        m_fields[TickRecord.FIELD_TICKTYPE] = new TextField("");

        for (int i = 0; i < vcs.length; i++)
        {
            int fid = fieldIDs[i];
            IntegerProvider cp = vcs[i].getState();
            String st = vcs[i].getValue();
            // Missing or empty cell text is stored as an empty string.
            if (DjHelper.isNullOrEmpty(st))
                st = "";

            switch (fid)
            {
                case 47: // time
                    m_fields[TickRecord.FIELD_TIME] = new TextField(st);
                    break;
                case 48: // price
                    // Price ignores the cell value and uses the displayed price and its state.
                    m_fields[TickRecord.FIELD_PRICE] = new ColorTextField(dd.m_disaplayedPrice.getValue(), dd.m_disaplayedPrice.getState().getValue());
                    break;
                case 49: // bid
                    if (dd.m_disaplayedBid != null) {
                        m_fields[TickRecord.FIELD_BID] = new ColorTextField(dd.m_disaplayedBid.getValue(), dd.m_disaplayedBid.getState().getValue());
                    } else {
                        // Without a displayed bid, the cell's own text and state are used.
                        m_fields[TickRecord.FIELD_BID] = new ColorTextField(st, cp.getValue());
                    }
                    break;
                case 197: // 成交裡的歸屬
                    m_fields[TickRecord.FIELD_TICKTYPE] = new TextField(st);
                    break;
                case 50: // ask
                    if (dd.m_disaplayedAsk != null) {
                        m_fields[TickRecord.FIELD_ASK] = new ColorTextField(dd.m_disaplayedAsk.getValue(), dd.m_disaplayedAsk.getState().getValue());
                    } else {
                        m_fields[TickRecord.FIELD_ASK] = new ColorTextField(st, cp.getValue());
                    }
                    break;
                case 51:
                    // A cell text of 0 for a TW_EMGSTOCK stock takes value 229 from the quote data
                    // instead, divides it by VolumeK's decimal to three places with half-up
                    // rounding, and colours it by the cell's state.
                    if (st.compareToIgnoreCase("0") == 0 && stock.getMarketType() == MarketType.TW_EMGSTOCK)
                    { // zero tick volume on a TW emerging stock (興櫃)

                        String sVolume = data.getValue(229).toString();
                        BigDecimal b1 = new BigDecimal(sVolume);
                        String sNew = b1.divide(VolumeUnit.VolumeK.getBidDecimal(), 3, BigDecimal.ROUND_HALF_UP).toString();
                        m_fields[TickRecord.FIELD_VOLUME] = new ColorTextField(sNew, cp.getValue());
                    } else {
                        // Otherwise the displayed volume is used, with the factor's description
                        // appended only when a factor exists and is displayed.
                        String vol = dd.m_disaplayedVolume.getValue();
                        if (dd.m_volumeFactor != null && dd.m_volumeFactor.isDisplayed()) {
                            vol += dd.m_volumeFactor.getDesc();
                        }
                        m_fields[TickRecord.FIELD_VOLUME] = new ColorTextField(vol, dd.m_disaplayedVolume.getState().getValue());
                    }
                    break;
                case 52:
                    // Total volume follows the same rule with its own factor, and it carries no
                    // colour.
                    String totalVol = dd.m_disaplayedTotalVolume.getValue();
                    if (dd.m_totalVolumeFactor != null && dd.m_totalVolumeFactor.isDisplayed()) {
                        totalVol += dd.m_totalVolumeFactor.getDesc();
                    }
                    m_fields[TickRecord.FIELD_TOTALVOLUME] = new TextField(totalVol);
                    break;
                case 67: // contributor
                    m_fields[TickRecord.FIELD_CONTRIBUTOR] = new TextField(st);
                    break;
            }
        }
    }

    public void setTickType(QuoteDataType type) {
        mTickID = type;
    }

    /**
     * Each getter casts its slot, so it returns null when the constructor found no id for that
     * slot.
     */
    public TextField getTime()
    {
        return (TextField) m_fields[TickRecord.FIELD_TIME];
    }

    public ColorTextField getBid()
    {
        return (ColorTextField) m_fields[TickRecord.FIELD_BID];
    }

    public ColorTextField getAsk()
    {
        return (ColorTextField) m_fields[TickRecord.FIELD_ASK];
    }

    public ColorTextField getPrice()
    {
        return (ColorTextField) m_fields[TickRecord.FIELD_PRICE];
    }

    public ColorTextField getVolume()
    {
        return (ColorTextField) m_fields[TickRecord.FIELD_VOLUME];
    }

    public TextField getTotalVolume()
    {
        return (TextField) m_fields[TickRecord.FIELD_TOTALVOLUME];
    }

    public TextField getTickTypeField() { return (TextField) m_fields[TickRecord.FIELD_TICKTYPE]; }

    public TextField getContributor()
    {
        return (TextField) m_fields[TickRecord.FIELD_CONTRIBUTOR];
    }

    @Override
    public String toString()
    {
        // Null slots print as null in the summary.
        return String.format("<T={%s},B={%s},A={%s},P={%s},V={%s},TV={%s},Type={%s},Cont={%s}>",
                m_fields[FIELD_TIME], m_fields[FIELD_BID],
                m_fields[FIELD_ASK], m_fields[FIELD_PRICE],
                m_fields[FIELD_VOLUME], m_fields[FIELD_TOTALVOLUME],
                m_fields[FIELD_TICKTYPE],
                m_fields[FIELD_CONTRIBUTOR]);
    }

}
