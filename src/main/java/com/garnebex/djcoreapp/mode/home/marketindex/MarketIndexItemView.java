/*
 * Builds and updates the row for one symbol. inflateViews creates a name title plus one
 * FieldTextView per configured field ID, stores them by field ID, and hides the carousel fields
 * after the first. bindState copies the controller's SymbolState fields into those views and
 * adjusts some of them by field ID: 48 takes the quote permission, 78 loses its sign marker, 79
 * gains a percent sign, and 52 shows volume with a unit. switchCarouselField swaps which carousel
 * field is visible. showInvalidState replaces all fields with a single invalid-state view.
 */
package com.garnebex.djcoreapp.mode.home.marketindex;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.config.marketindex.MarketIndexGroupConfig;
import com.garnebex.djcoreapp.mode.config.marketindex.MarketIndexSymbol;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.VolumeQuoteField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 今日股市 群組內 自選商品 或 指數 的 單一商品 顯示
public class MarketIndexItemView {
    private static final Logger logger = LoggerFactory.getLogger(MarketIndexItemView.class);
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    static int[] gQuoteDataItemFieldID = {52};
    protected final BrokerConfiguration mBrokerConfig = TradeDataManager.getInstance().getTradeCache();
    protected ViewGroup mContentView;
    protected Context mContext = null;
    protected MarketIndexSymbol mMarketIndexSymbolItem;
    protected MarketIndexGroupConfig mMarketIndexPage;
    protected String mStrVolumeUnit = "";
    /**
     * Keyed by field ID, so a field ID configured twice keeps only its last view.
     */
    protected SparseArray<FieldTextView> mFiledTextViewMap = new SparseArray<>();
    protected Field[] mFields = null;
    protected TextView mSymbolName;

    public MarketIndexItemView(Context context, MarketIndexSymbol marketIndexSymbolItem, MarketIndexGroupConfig marketIndexPage) {
        mContext = context;
        mMarketIndexSymbolItem = marketIndexSymbolItem;
        mMarketIndexPage = marketIndexPage;
        inflateViews(R.layout.layout_mode_home_today_index_symbol_title_view);
    }

    public View getView() {
        return mContentView;
    }

    /**
     * The root is tagged with this item view, but MarketIndexController replaces that tag with the
     * symbol ID on rows it makes clickable.
     */
    private void inflateViews(int layoutID) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            mContentView = (ViewGroup) inflater.inflate(layoutID, null);
            mContentView.setTag(this);

            mSymbolName = (TextView) mContentView.findViewById(R.id.id_symbol_title_symbol_name);
            if (mSymbolName != null) {
                mSymbolName.setText(mMarketIndexSymbolItem.mSymbolName);
            }

            // With no field IDs, the row shows only the symbol name.
            if (mMarketIndexPage.mFieldIDs == null || mMarketIndexPage.mFieldIDs.length == 0) {
                return;
            }

            FieldTextView marketIndexItemView;

            for (int i = 0; i < mMarketIndexPage.mFieldIDs.length; i++) {

                marketIndexItemView = (FieldTextView) inflater.inflate(R.layout.layout_mode_home_today_index_symbol_title_view_item, mContentView, false);
                mFiledTextViewMap.put(mMarketIndexPage.mFieldIDs[i], marketIndexItemView);
                mContentView.addView(marketIndexItemView, marketIndexItemView.getLayoutParams());

                marketIndexItemView.setField(new TextField(QuoteFormatUtil.volumeText(mMarketIndexPage.mFieldIDs[i])));
            }
            // Only the first carousel field stays visible at start; the fields named by carousel
            // entries 1..n-1 (indexes into mFieldIDs) are hidden.
            if (mMarketIndexPage.mFieldCarousel != null && mMarketIndexPage.mFieldCarousel.length > 1) {

                // For example, with mFieldIDs {48, 78, 79} and mFieldCarousel {1, 2}, only the
                // view for 79 is hidden. 78 is the visible carousel field, and 48 is not in the
                // carousel, so it always stays shown.
                for (int j = 1; j < mMarketIndexPage.mFieldCarousel.length; j++) {
                    FieldTextView textView = mFiledTextViewMap.get(mMarketIndexPage.mFieldIDs[mMarketIndexPage.mFieldCarousel[j]]);
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Marks the field so it always shows its up/down state, even when there is no marker, and
     * removes at most one leading marker character: "+1.5" and "-0.3" become "1.5" and "0.3".
     */
    protected void stripUpDownMarker(PriceChangeField pc) {
        String s = pc.value;
        if (s == null || s.isEmpty()) {
            return;
        }
        char c = s.charAt(0);
        pc.mForceShowUpdownState = true;

        if (c == '+' || c == '-') {
            pc.value = s.substring(1);
            return;
        }

        // 隐藏掉 (如有 前面的 ▲▼ 符号) ， 另外显示
        if (c == '\u25B2' || c == '\u25BC') {
            pc.value = s.substring(1);
        }
    }

    /**
     * When either array is missing, only the title is reset. Otherwise stockDetail must be
     * non-null, because its market data sets the volume unit. Null entries are skipped, so those
     * views keep their previous text.
     */
    public void bindState(MarketIndexController.SymbolState symbolState, StockDetail stockDetail) {
        SettleState dataSource = symbolState.settleState;
        QuoteValue[] quoteData = symbolState.quoteDataItems;
        Field[] fields = symbolState.fields;

        if (fields == null || quoteData == null) {
            if (stockDetail != null) {
                resetView(stockDetail.getCode());
            } else {
                resetView("");
            }

            return;
        }

        mStrVolumeUnit = QuoteFormatUtil.getUnitSuffix(stockDetail.getMarket(), stockDetail.getMarketType(), stockDetail.getSubSymbolType());

        for (int i = 0; i < mMarketIndexPage.mFieldIDs.length; i++) {

            if (fields[i] == null) {
                continue;
            }

            FieldTextView fieldTextView = mFiledTextViewMap.get(mMarketIndexPage.mFieldIDs[i]);
            fieldTextView.setField(fields[i]);

            switch (mMarketIndexPage.mFieldIDs[i]) {
                case 48: // 成交
                    if (fields[i] instanceof PriceField) {
                        PriceField pc = (PriceField) fields[i];
                        pc.quotePermission = symbolState.quotePermission;
                    }
                    break;

                case 78: // 涨跌
                    if (fields[i] instanceof PriceChangeField) {
                        PriceChangeField pc = (PriceChangeField) fields[i];

                        stripUpDownMarker(pc);
                    }
                    break;

                case 79: // 涨跌幅
                    // "-" is left unchanged; any other value gets a "%" only if it has none. For
                    // example, "1.25" becomes "1.25%", and "1.25%" stays as it is.
                    if (!fields[i].value.equals("-")) {
                        if (!fields[i].value.contains("%")) {
                            fields[i].value += "%";
                        }

                        if (fields[i] instanceof PriceChangeField) {
                            PriceChangeField pc = (PriceChangeField) fields[i];
                        }
                    }

                    break;

                case 52: {
                    // The quote value for field 52 is expected to be a VolumeQuoteField. Its
                    // display volume plus the market's unit suffix becomes the field text.
                    VolumeQuoteField volumeQuoteField = (VolumeQuoteField) quoteData[i];
                    fields[i].value = volumeQuoteField.getDisplayVolume() + mStrVolumeUnit;
                }
                break;

                default:

                    break;
            }
        }
    }

    /**
     * Clears the volume unit and the name title and sets the theme's title background color; the
     * field views are left as they are, and symbolID is used only in the log.
     */
    private void resetView(String symbolID) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("resetView {}", symbolID);
        }

        mStrVolumeUnit = "";
        mSymbolName.setText("");

        int titleTextColorSetting = mUITheme.getUiColor(com.garnebex.djappbase.R.color.color_SYM_TitleTextFG_bg).background;
        mSymbolName.setBackgroundColor(titleTextColorSetting);
    }

    /**
     * Both indexes point into mFieldCarousel, whose entries are positions in mFieldIDs. For
     * example, with mFieldIDs {48, 78, 79}, mFieldCarousel {1, 2}, prev 1 and curr 0, the view for
     * 79 is hidden and the view for 78 is shown.
     */
    public void switchCarouselField(int prevIndex, int currIndex) {
        if (mMarketIndexPage.mFieldCarousel == null || mMarketIndexPage.mFieldCarousel.length <= 0) {
            return;
        }

        int fieldTextViewIdx = mMarketIndexPage.mFieldCarousel[prevIndex];
        FieldTextView prevFieldTextView = mFiledTextViewMap.get(mMarketIndexPage.mFieldIDs[fieldTextViewIdx]);
        if (prevFieldTextView != null) {
            prevFieldTextView.setVisibility(View.GONE);
        }

        fieldTextViewIdx = mMarketIndexPage.mFieldCarousel[currIndex];
        FieldTextView currFieldTextView = mFiledTextViewMap.get(mMarketIndexPage.mFieldIDs[fieldTextViewIdx]);
        if (currFieldTextView != null) {
            currFieldTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all field views and appends the invalid view; it has no effect for a null detail or
     * when isValid() is true.
     */
    protected void showInvalidState(StockDetail stockDetail) {
        if (stockDetail == null || stockDetail.isValid()) {
            return;
        }

        /*隱藏固定欄位*/
        for (int fieldID : mMarketIndexPage.mFieldIDs) {
            // Every configured field ID has a view here, because inflateViews creates one for each
            // ID whenever the list is non-empty.
            mFiledTextViewMap.get(fieldID).setVisibility(View.GONE);
        }

        mContentView.addView(createInvalidView());
    }

    /**
     * The third LayoutParams argument is the layout weight, equal to the field count, so the view
     * takes the share of the row the hidden fields held. The MATCH_PARENT height is then replaced
     * by the 40dp dimension.
     */
    private TextView createInvalidView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView invalidStateView = (TextView) inflater.inflate(R.layout.layout_mode_home_today_index_symbol_invalidate_view, mContentView, false);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, mMarketIndexPage.mFieldIDs.length);
        layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_size_40dp);
        invalidStateView.setLayoutParams(layoutParams);
        return invalidStateView;
    }
}
