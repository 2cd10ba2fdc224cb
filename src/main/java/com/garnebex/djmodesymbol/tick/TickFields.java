/*
 * Turns one tick row into eight display fields. It reads the cell values together with a parallel
 * array of field codes, and it takes price, bid, ask and volumes from DisplayData's formatted
 * values where those are present. Each code fills a fixed slot in m_fields, and the getters cast
 * that slot to the type stored there. A slot whose code never appears stays null, except the tick
 * type, which starts as an empty TextField. Empty is a shared instance with every slot null.
 */
package com.garnebex.djmodesymbol.tick;

import com.garnebex.djcore.data.model.QuoteData;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.IntegerProvider;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.h.model.DisplayData;
import com.garnebex.djcoretrade.h.model.ValueCell;
import com.garnebex.djmodesymbol.SymbolResources;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TickFields {

	private static final Logger logger = LoggerFactory.getLogger(TickFields.class);

    /**
     * Slot indices into m_fields; FIELD_MAX is the array length.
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
	 * Made by the private constructor, so every getter returns null and toString prints "null" for
	 * each slot.
	 */
	public static final TickFields Empty = new TickFields();
	private int mTickIndex;


	private QuoteDataType mTickID;
	
	private Field[] m_fields = new Field[FIELD_MAX];

    /**
     * tickType[i] is the field code for cells[i], so tickType must be at least as long as cells.
     * If a code appears twice, the later cell overwrites the earlier one.
     */
    public TickFields(StockDetail stdDetail, int tickIndex, QuoteData value, DisplayData dispData, ValueCell[] cells, int[] tickType) {

		this.mTickIndex = tickIndex;

		// Default value, so getTickTypeField is never null on a constructed row even without code
		// 197.
		m_fields[FIELD_TICKTYPE] = new TextField("");
		
		for(int i = 0; i < cells.length; i++) {
			int field = tickType[i];
			IntegerProvider colorProvider = cells[i].getState();
			String toks = cells[i].getValue();
			// Null or empty cell text becomes "", so the fallbacks below never wrap null.
			if (DjHelper.isNullOrEmpty(toks)) {
				toks = "";
			}
			
			switch(field) {
				case 47:
					m_fields[FIELD_TIME] = new TextField(toks); break;
				case 48:
					// The price slot ignores the cell text and uses the displayed price with its
					// state color.
					m_fields[FIELD_PRICE] = new ColorTextField(dispData.m_disaplayedPrice.getValue(), dispData.m_disaplayedPrice.getState().getValue());
					break;
				case 49:
					// Bid and ask prefer the formatted displayed value and fall back to the raw
					// cell text with the cell's color.
					if (dispData.m_disaplayedBid != null) {
						m_fields[FIELD_BID] = new ColorTextField(dispData.m_disaplayedBid.getValue(), dispData.m_disaplayedBid.getState().getValue());
					} else {
						m_fields[FIELD_BID] = new ColorTextField(toks, colorProvider.getValue());
					}
					break;
				case 50:
					if (dispData.m_disaplayedAsk != null) {
						m_fields[FIELD_ASK] = new ColorTextField(dispData.m_disaplayedAsk.getValue(), dispData.m_disaplayedAsk.getState().getValue());
					} else {
						m_fields[FIELD_ASK] = new ColorTextField(toks, colorProvider.getValue());
					}					
					break;
				case 51:
					// emerging stocks with a zero tick volume take the volume from the quote data
					if (toks.compareToIgnoreCase("0") == 0 && stdDetail.getMarketType() == MarketType.TW_EMGSTOCK){
						String volumeTok = value.getValue(229).toString();
						toks = new BigDecimal(volumeTok).divide(VolumeUnit.VolumeK.getBidDecimal(), 3, BigDecimal.ROUND_HALF_UP).toString();
						m_fields[FIELD_VOLUME] = new ColorTextField(toks, colorProvider.getValue());
					}
					else {
						// Otherwise the displayed volume is used, with the factor description
						// appended when that factor is displayed.
						toks = dispData.m_disaplayedVolume.getValue();
						if (dispData.m_volumeFactor != null && dispData.m_volumeFactor.isDisplayed()) {
							toks += dispData.m_volumeFactor.getDesc();
						}
						m_fields[FIELD_VOLUME] = new ColorTextField(toks, dispData.m_disaplayedVolume.getState().getValue());
					}					
					break;
				case 52:
					toks = dispData.m_disaplayedTotalVolume.getValue();
					if (dispData.m_totalVolumeFactor != null && dispData.m_totalVolumeFactor.isDisplayed()) {
						toks += dispData.m_totalVolumeFactor.getDesc();
					}
					// Total volume is a plain TextField with a fixed optional color, not a state
					// color.
					m_fields[FIELD_TOTALVOLUME] = new TextField(toks);
					m_fields[FIELD_TOTALVOLUME].optionalColor = SymbolResources.ColorRes.color_field_index_06_fg;
					break;
				case 197:
					m_fields[FIELD_TICKTYPE] = new TextField(toks); break;
				case 67:
					m_fields[FIELD_CONTRIBUTOR] = new TextField(toks); break;
			}
			
			
		}
	}

	private TickFields() {
	}

	public void setTickID(QuoteDataType id) {
		mTickID = id;
	}

	/**
	 * Each slot holds only the type its getter casts to, so the casts hold; a slot that was never
	 * filled returns null.
	 */
	public TextField getTimeField() { return (TextField)m_fields[FIELD_TIME]; }
	public ColorTextField getBidField() { return (ColorTextField)m_fields[FIELD_BID]; }
	public ColorTextField getAskField() { return (ColorTextField)m_fields[FIELD_ASK]; }
	public ColorTextField getPriceField() { return (ColorTextField)m_fields[FIELD_PRICE]; }
	public ColorTextField getVolumeField() { return (ColorTextField)m_fields[FIELD_VOLUME]; }
	public TextField getTotalVolumeField() { return (TextField)m_fields[FIELD_TOTALVOLUME]; }
	public TextField getTickTypeField() { return (TextField)m_fields[FIELD_TICKTYPE]; }
	public TextField getContributorField() { return (TextField)m_fields[FIELD_CONTRIBUTOR]; }

	@Override
	public String toString() {
		// The array is passed as the varargs, so the eight slots fill the eight placeholders in
		// slot order.
		return String.format("<T={%s},B={%s},A={%s},P={%s},V={%s},TV={%s},Type={%s},Cont={%s}>",
				(Object[])m_fields);
	}
}
