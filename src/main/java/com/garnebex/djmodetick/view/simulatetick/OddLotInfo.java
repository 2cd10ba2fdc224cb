/*
 * Builds a snapshot of five quote fields and a settle state for one symbol, once, when
 * constructed. The constructor passes both inputs to loadFields, which fills a SymbolQuoteTable
 * through a QuoteHeaderFiller and then reads fixed indices from that table. readField turns an
 * index into display text plus a color, replacing a zero or empty value with a dash. After
 * construction the object is only read through its getters and toString.
 */
package com.garnebex.djmodetick.view.simulatetick;

import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.calculate.QuoteHeaderFiller;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OddLotInfo
{
    private static final Logger logger = LoggerFactory.getLogger(OddLotInfo.class);
    
    private String mSymbolID = "";
    private ColorTextField mOddBidField;
    private ColorTextField mOddAskField;
    private ColorTextField mOddPriceField;
    private TextField mOddVolumeField;
    private TextField mPostMatchVolumeField;
    /**
     * Stays null, like the five fields above, when either constructor argument is null.
     */
    private SettleState mSettle;

    //region Property
    public boolean isSettled()
    {
        // True only when the state equals Settle, so a null state left by an early return in
        // loadFields gives false.
        return (mSettle != SettleState.Invalid) && (mSettle == SettleState.Settle);
    }

    public ColorTextField getOddBidField()
    {
        return mOddBidField;
    }

    public ColorTextField getOddAskField()
    {
        return mOddAskField;
    }

    public ColorTextField getOddPriceField()
    {
        return mOddPriceField;
    }

    public TextField getOddVolumeField()
    {
        return mOddVolumeField;
    }

    public TextField getPostMatchVolumeField()
    {
        return mPostMatchVolumeField;
    }
    //endregion

    public OddLotInfo(MarketData data, StockDetail detail)
    {
        loadFields(data, detail);
    }

    @Override
    public String toString()
    {
        return String.format("<OB={%s},OA={%s},OP={%s},OV={%s},PMV={%s},Settle={%s}>",
                             mOddBidField, mOddAskField, mOddPriceField, mOddVolumeField, mPostMatchVolumeField,
                             mSettle);
    }

    private void loadFields(MarketData marketData, StockDetail stockDetail)
    {
        if (marketData == null || stockDetail == null)
        {
            return;
        }
        QuoteHeaderFiller filler = new QuoteHeaderFiller(marketData, stockDetail);
        SymbolQuoteTable table = new SymbolQuoteTable(marketData);
        // Fills the table from the filler before the reads below take their text and colors from
        // it.
        filler.update(table);
        mSymbolID = (String)marketData.getValue(1);
        Pair2<String, Integer> pair;
        // Indices 226 to 228 keep both text and color, while 229 and 16 below keep only text.
        pair = readField(table, 226);
        mOddBidField = new ColorTextField(pair.first, pair.second);
        pair = readField(table, 227);
        mOddAskField = new ColorTextField(pair.first, pair.second);
        pair = readField(table, 228);
        mOddPriceField = new ColorTextField(pair.first, pair.second);
        mOddVolumeField = new TextField(table.ensureQuoteField(229).getText());
        mPostMatchVolumeField = new TextField(table.ensureQuoteField(16).getText());
        mSettle = marketData.getSettleState();
    }

    private Pair2<String, Integer> readField(SymbolQuoteTable source, int index)
    {
        String text = source.ensureQuoteField(index).getText();
        int flag = 1;
        // A value of "0" and a null or empty value are both shown as "-" with color flag 1; for
        // example "0" gives ("-", 1), while "12.5" gives "12.5" paired with the field's own color.
        if (text.compareToIgnoreCase("0") == 0 || DjHelper.isNullOrEmpty(text))
        {
            text = "-";
            flag = 1;
        }
        else
        {
            flag = source.ensureQuoteField(index).getFieldColor();
        }
        return new Pair2<String, Integer>(text, flag);
    }
}
