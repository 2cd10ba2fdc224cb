/*
 * Shows a symbol header: the name with an alert icon, buy/sell buttons, and a row of price,
 * change, change ratio, volume and volume unit. The constructor picks a theme colour pair from the
 * colorKey attribute, inflates the layout and caches the child views. setSymbolQuote sets the name
 * and button visibility from a StockDetail. updateQuoteFields fills the row from field arrays read
 * by position and then shrinks the text until the row fits. The name width is recomputed when the
 * buttons or the title change. Touches go first to a SymbolNameToucher; button clicks and taps on
 * the title are forwarded to the SymbolTitleListener given to setSymbolTitle.
 */
package com.garnebex.djappbase.controller.symbol2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.AppResources.AppColor;
import com.garnebex.djappbase.AppResources.AppDimen;
import com.garnebex.djappbase.AppResources.AppId;
import com.garnebex.djappbase.AppResources.AppLayout;
import com.garnebex.djappbase.AppResources.AppStyleable;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.VolumeQuoteField;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.symbol.SymbolNameToucher;
import com.garnebex.djcoreview.symbol.SymbolTitleListener;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolTitleView extends LinearLayout {

    private static final Logger logger = LoggerFactory.getLogger(SymbolTitleView.class);
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * Data-item field IDs; updateQuoteFields reads dataItemFields[0] as a VolumeQuoteField, which
     * matches the single entry here.
     */
    static int[] gQuoteDataItemFieldID = {
            52
    };
    /**
     * Quote field IDs. updateQuoteFields reads the fields array by position: 0 is price, 1 is
     * change, 2 is ratio, 3 is volume, and 6 is passed to getDelayInfo.
     */
    static int[] gQuoteFieldID = {
            48,     // TradePrice
            78,     // Change
            79,     // Change Ratio
            52,     // TotalVolume
            12,
            6015,
            714
    };

    protected final static int DEFAULT_COLOR_KEY = AppResources.AppColor.color_CHA_BG;

    protected final static int ID_SYMBOL_TITLE_MAIN_LAYOUT = AppId.id_symboltitle_main_relativelayout;
    protected final static int ID_SYMBOL_TITLE_SYMBOL_NAME = AppId.id_symboltitle_symbol_name;
    protected final static int ID_SYMBOL_TITLE_ALERT_BUTTON = AppId.id_symboltitle_alert_button;
    protected final static int ID_SYMBOL_TITLE_BID_ASK_BTN_DOCK = AppId.id_symboltitle_dock_2;
    protected final static int ID_SYMBOL_TITLE_BID_BUTTON = AppId.id_symboltitle_bid_button;
    protected final static int ID_SYMBOL_TITLE_ASK_BUTTON = AppId.id_symboltitle_ask_button;
    protected final static int ID_SYMBOL_TITLE_PRICE = AppId.id_symboltitle_price;
    protected final static int ID_SYMBOL_TITLE_CHANGE = AppId.id_symboltitle_change;
    protected final static int ID_SYMBOL_TITLE_CHANGE_SIGN = AppId.id_symboltitle_change_sign;
    protected final static int ID_SYMBOL_TITLE_CHANGE_RATIO = AppId.id_symboltitle_change_ratio;
    protected final static int ID_SYMBOL_TITLE_VOLUME = AppId.id_symboltitle_volume;
    protected final static int ID_SYMBOL_TITLE_VOLUME_UNIT = AppId.id_symboltitle_volume_unit;

    protected final static int ID_SYMBOL_TITLE_ALERT_DOCK = AppId.id_symboltitle_dock_1;

    protected final static int LAYOUT_SYMBOLTITLE_VIEW = AppLayout.layout_symbol_title_view;
    protected final static int MARGIN_DEFAULT = AppDimen.margin_default;

    protected final BrokerConfiguration mBrokerConfig = TradeDataManager.getInstance().getTradeCache();

    protected int mFlingMinDistance, mFlingMinVelocity;
    protected RelativeLayout mSymbolTitleMainLayout;
    protected ViewGroup mContentView;
    protected HorizontalScrollView mSymbolNameScroller;
    protected FieldTextView mSymbolName;
    /**
     * Set when the title text changes, so that updateQuoteFields recomputes the name width even
     * when the alert icon does not overlap the name.
     */
    protected boolean mNeedAdjustAlertBtnPos = false;
    protected ImageView mAlertButton;
    protected XButton mBuyButton, mSellButton;
    protected ViewGroup mBuySellBtnDock; //要控制顯示與否
    protected FieldTextView mPrice, mChange, mChangeSign, mChangeRatio, mVolume, mVolumeUnit;
    protected LinearLayout mPriceLayout;
    /**
     * Items that layoutPriceItems measures and shrinks together, filled in setContentView as
     * price, change, ratio, volume and unit; mChangeSign is not one of them.
     */
    protected FieldTextView mPriceItems[] = new FieldTextView[5];

    protected int m_nBtnBuyWidth = 0;
    protected int m_nBtnSellWidth = 0;
    /**
     * Receives the order side from button clicks and refresh calls from title taps; it is also
     * handed to the name toucher.
     */
    protected SymbolTitleListener mSymbolTitleView;
    protected LinearLayout mAlertButtonLayout;
    protected ColorPair mColorPair;
    protected SymbolNameToucher mSymbolTitleNameToucher;
    /**
     * Unit suffix from the last setSymbolQuote, cleared to "" by resetView and shown by
     * updateQuoteFields.
     */
    protected String mStrVolumeUnit = "";

    /**
     * The colour pair is read before setContentView because that method uses it for the
     * background, and the toucher is created last, once the child views exist. The attribute
     * colorKey falls back to color_CHA_BG.
     */
    public SymbolTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, AppStyleable.SymbolTitleView);
        int colorKey = ta.getInteger(AppStyleable.SymbolTitleView_colorKey, DEFAULT_COLOR_KEY);
        mColorPair = mUITheme.getUiColor(colorKey);
        ta.recycle();
        setContentView(LAYOUT_SYMBOLTITLE_VIEW);
        mSymbolTitleNameToucher = new SymbolNameToucher(this);
    }

    /**
     * Inflates the layout into this view and caches the children; if the inflater service returns
     * null, every child field stays null.
     */
    private void setContentView(int xmlId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            if (mColorPair != null) {
                setBackgroundColor(mColorPair.background);
            }
            mContentView = (ViewGroup) inflater.inflate(xmlId, this);
            mSymbolTitleMainLayout = (RelativeLayout) mContentView.findViewById(ID_SYMBOL_TITLE_MAIN_LAYOUT);

            mSymbolName = (FieldTextView) mContentView.findViewById(ID_SYMBOL_TITLE_SYMBOL_NAME);
            mSymbolName.setHAlignment(Alignment.HorizontalAlignment.LEFT);
            mAlertButton = (ImageView) mContentView.findViewById(ID_SYMBOL_TITLE_ALERT_BUTTON);

            mBuySellBtnDock = (ViewGroup) mContentView.findViewById(ID_SYMBOL_TITLE_BID_ASK_BTN_DOCK);
            mBuyButton = (XButton) mContentView.findViewById(ID_SYMBOL_TITLE_BID_BUTTON);
            // Reuses the current background as the pressed drawable.
            mBuyButton.setPressedDrawable(mBuyButton.getBackground(), true, false);
            mBuyButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Forwards the buy side to the listener set through setSymbolTitle; the sell
                    // button does the same with OrderSide.S.
                    mSymbolTitleView.setOrderSide(OrderSide.B);
                }
            });
            mSellButton = (XButton) mContentView.findViewById(ID_SYMBOL_TITLE_ASK_BUTTON);
            mSellButton.setPressedDrawable(mSellButton.getBackground(), true, false);
            mSellButton.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    mSymbolTitleView.setOrderSide(OrderSide.S);
                }	        	
            });
            // The buttons start hidden until setSymbolQuote finds the symbol tradeable.
            setBuySellVisible(false);

            mPrice = (FieldTextView) mContentView.findViewById(ID_SYMBOL_TITLE_PRICE);
            mPrice.setHAlignment(Alignment.HorizontalAlignment.LEFT);
            mChange = (FieldTextView) mContentView.findViewById(ID_SYMBOL_TITLE_CHANGE);
            mChangeSign = (FieldTextView) mContentView.findViewById(ID_SYMBOL_TITLE_CHANGE_SIGN);
            mChangeRatio = (FieldTextView) mContentView.findViewById(ID_SYMBOL_TITLE_CHANGE_RATIO);
            mVolume = (FieldTextView) mContentView.findViewById(ID_SYMBOL_TITLE_VOLUME);
            mVolumeUnit = (FieldTextView) mContentView.findViewById(ID_SYMBOL_TITLE_VOLUME_UNIT);
            mAlertButtonLayout = (LinearLayout) mContentView.findViewById(ID_SYMBOL_TITLE_ALERT_DOCK);
            mPriceLayout = (LinearLayout) mContentView.findViewById(AppId.id_symboltitle_price_layout);
            // Array order sets the order in which layoutPriceItems measures and shrinks the items.
            mPriceItems[0] = mPrice;
            mPriceItems[1] = mChange;
            mPriceItems[2] = mChangeRatio;
            mPriceItems[3] = mVolume;
            mPriceItems[4] = mVolumeUnit;
        }
    }

    public FieldTextView getSymbolNameView() {
        return mSymbolName;
    }

    private void refreshSymbolName() {
        adjustSymbolNameWidth();
    }

    /**
     * Fills the name and the buttons from a StockDetail. The colour code is 11 for a valid detail
     * and 9 otherwise; setSymbolBaseTitle then gives code 11 the title foreground colour. The unit
     * suffix is stored here but only shown by the next updateQuoteFields or placeholder reset.
     */
    public void setSymbolQuote(final StockDetail stockDetail) {
        mStrVolumeUnit = QuoteFormatUtil.getUnitSuffix(stockDetail.getMarket(), stockDetail.getMarketType(), stockDetail.getVolumeUnit());
        final ColorTextField cf = new ColorTextField();
        cf.value = buildSymbolName(stockDetail);
        if (stockDetail.isValid()) {
            cf.color = 11;
        } else {
            cf.color = 9;
        }
        setSymbolBaseTitle(cf);
        setBuySellVisible(TradeUtil.isTradeableSymbol(stockDetail));
    }

    /**
     * Stock markets (TW_STOCK, TW_EMGSTOCK, STOCK) show the name followed by the normalized base
     * ID in brackets, as in "Name(ID)"; all other markets show only the name.
     */
    private String buildSymbolName(final StockDetail stockDetail) {
        final MarketType marketType = stockDetail.getMarketType();
        if (marketType == MarketType.TW_STOCK || marketType == MarketType.TW_EMGSTOCK || marketType == MarketType.STOCK) {
            return String.format("%s(%s)", stockDetail.getName(), SymbolId.normalizeBaseId(stockDetail.getSymbolId()));
        } else {
            return String.format("%s", stockDetail.getName());
        }
    }

    public int[] getQuoteDataItemFieldID() {
        return gQuoteDataItemFieldID;
    }

    public int[] getQuoteFieldID() {
        return gQuoteFieldID;
    }

    /**
     * If either array is null, the row falls back to placeholders through resetView, using the
     * symbol ID when stockDetail is given. Otherwise each item is set from its positional field,
     * and the row is fitted at the end.
     */
    public void updateQuoteFields(final SettleState settleState, final QuoteValue[] dataItemFields, final Field[] fields, final StockDetail stockDetail) {
        if (fields == null || dataItemFields == null) {
            if (stockDetail != null) {
                resetView(stockDetail.getSymbolId());
            } else {
                resetView("");
            }
            return;
        }
        // When alerts are not supported, only the icon is hidden and the name stays as
        // setSymbolQuote left it. Otherwise the name is rebuilt with colour code 0, the title
        // foreground colour and a status-dependent background.
        if (mSymbolName != null) {
            if (!stockDetail.isAlertSupported()) {
                mAlertButton.setVisibility(INVISIBLE);
            } else {
                mAlertButton.setVisibility(VISIBLE);
                final ColorTextField field = new ColorTextField();
                field.value = buildSymbolName(stockDetail);
                field.color = 0;
                field.setOptionalColor(AppColor.color_SYM_TitleTextFG);
                int bgColor;
                // ExtendTrading, SimulateTrading4 and StopTrading take their background from the
                // field colour of the trading status code; every other state uses the plain title
                // background.
                if (settleState == SettleState.ExtendTrading || settleState == SettleState.SimulateTrading4 || settleState == SettleState.StopTrading) {
                    bgColor = mUITheme.getFieldColor(QuoteFormatUtil.getTradingStatusCode(settleState, 11)).background;
                } else {
                    bgColor = mUITheme.getUiColor(AppColor.color_SYM_TitleTextFG_bg).background;
                }
                mSymbolName.setBackgroundColor(bgColor);
                mSymbolName.setField(field);
                // The width is recomputed when the title text changed, or when the icon's left
                // edge lies left of the name's right edge, meaning the two overlap.
                if (mNeedAdjustAlertBtnPos || mAlertButton.getLeft() < mSymbolName.getRight()) {
                    refreshSymbolName();
                }
            }
        }

        if (mPrice != null) {
            Field field = fields[0];
            // Index 6 supplies the delay information, which is attached only when the price field
            // is a PriceField.
            Field perIdentificationField = fields[6];
            if (field instanceof PriceField) {
                ((PriceField) field).quotePermission = QuoteFormatUtil.getDelayInfo(perIdentificationField.value, stockDetail.getSymbolId());
            }
            mPrice.setField(field);
        }
        if (mChange != null) {
            mChange.setField(fields[1]);
        }
        if (mChangeRatio != null) {
            Field ratio = fields[2];
            if (ratio != null) {
                // The suffix goes on the duplicate, not on fields[2]. For example "1.25" becomes
                // "1.25%", while "-" and values that already contain % are shown unchanged.
                ratio = ratio.duplicate();
                if (!ratio.value.equals("-") && !ratio.value.contains("%")) { // 加上百分比
                    ratio.value = ratio.value + "%";
                }
                mChangeRatio.setField(ratio);
            } else {
                mChangeRatio.setField(ratio);
            }
        }
        if (mVolume != null) {
            // The volume text comes from dataItemFields[0] through getDisplayVolume and is written
            // into fields[3] in place before it is shown.
            VolumeQuoteField fieldTotalVolume = (VolumeQuoteField) dataItemFields[0];
            Field field = fields[3];
            field.value = fieldTotalVolume.getDisplayVolume();
            mVolume.setField(field);
        }
        if (mVolumeUnit != null) {
            TextField field = new TextField();
            field.value = mStrVolumeUnit;
            mVolumeUnit.setField(field);
        }
        // Runs after every item holds its new text, because the fit depends on text widths.
        layoutPriceItems();
    }

    /**
     * Sets each item's width to its text width plus margins and sums the result. It returns at
     * once while the row has no width yet, for example before the first layout pass.
     */
    protected void layoutPriceItems() {
        float width = mPriceLayout.getWidth();
        if (width <= 0) {
            return;
        }
        float totalWidth = 0;
        for (FieldTextView item : mPriceItems) {
            if (item != null) {
                item.refreshFont();
                totalWidth += item.getTextWidth();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
                lp.width = (int) item.getTextWidth();
                item.setLayoutParams(lp);
                totalWidth += lp.rightMargin + lp.leftMargin;
            }
        }
        // shrink the text of all items until they fit into the layout
        while (totalWidth >= width) {
            // Each pass lowers every item's text size by 1 and sums the widths again. For example,
            // a 300px row holding 320px of items keeps looping until the sum drops below 300. If
            // an item is already at size 1 or less, the sum is set to 0 and the loop ends, so text
            // never shrinks below 1.
            totalWidth = 0;
            for (FieldTextView item : mPriceItems) {
                if (item != null) {
                    float textSize = item.getTextSize();
                    if (textSize > 1) {
                        item.setTextSize(textSize - 1);
                        totalWidth += item.getTextWidth();
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
                        lp.width = (int)item.getTextWidth();
                        item.setLayoutParams(lp);
                        totalWidth += lp.rightMargin + lp.leftMargin;
                    } else {
                        totalWidth = 0;
                        break;
                    }
                }
            }
        }
        // Requests a new layout so the changed item widths take effect.
        requestLayout();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    }    

    /**
     * GONE rather than INVISIBLE frees the dock's space, and the name width is recomputed because
     * adjustSymbolNameWidth subtracts the dock only while it is visible.
     */
    public void setBuySellVisible(final boolean visible) {
        if (mBuySellBtnDock != null) {
            if (visible) {
                mBuySellBtnDock.setVisibility(VISIBLE);
            } else {
                mBuySellBtnDock.setVisibility(GONE);
            }
            adjustSymbolNameWidth();
        }
    }

    /**
     * The available width is the parent width minus the alert icon width and, if visible, the dock
     * width. The name takes the smaller of that and its text width, minus the alert dock's left
     * margin. Example: parent 400, icon 40 and dock 120 give 240, and with a margin of 10, text
     * 300 gives 230 while text 150 gives 140.
     */
    private void adjustSymbolNameWidth() {
        final View parentView = (View) getParent();
        if (parentView == null) {
            // Before the view is attached there is no parent width, so the call is posted to the
            // view's queue and retried until a parent exists.
            post(new Runnable() {
                @Override
                public void run() {
                    adjustSymbolNameWidth();
                }
            });
            return;
        }
        final int parentWidth = parentView.getWidth();
        int usedWidth = parentWidth - mAlertButton.getLayoutParams().width;
        if (mBuySellBtnDock.getVisibility() == VISIBLE) {
            usedWidth -= mBuySellBtnDock.getWidth();
        }
        final RelativeLayout.LayoutParams alertButtonLayoutParams = (RelativeLayout.LayoutParams) mAlertButtonLayout.getLayoutParams();
        int deltaWidth = alertButtonLayoutParams.leftMargin;
        final ViewGroup.LayoutParams par = mSymbolName.getLayoutParams();
        if (mSymbolName.measureTextWidth() > usedWidth) {
            par.width = usedWidth - deltaWidth;
        } else {
            par.width = (int) mSymbolName.measureTextWidth() - deltaWidth;
        }
        mSymbolName.setLayoutParams(par);
    }

    /**
     * A null listener is ignored and the previous one is kept.
     */
    public void setSymbolTitle(final SymbolTitleListener symbolTitleView) {
        if (symbolTitleView == null) {
            return;
        }
        mSymbolTitleView = symbolTitleView;
        mSymbolTitleNameToucher.setSymbolTitleView(mSymbolTitleView);
    }

    /**
     * The toucher gets the event first and a consumed event returns true. Otherwise an ACTION_UP
     * inside the name or the alert icon posts a refresh to the main thread, and false is still
     * returned.
     */
    @Override
    public final boolean onTouchEvent(final MotionEvent ev) {
        final boolean isConsumed = mSymbolTitleNameToucher.onTouchEvent(ev);
        if (isConsumed) {
            return true;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (isPointInTitle(ev.getX(), ev.getY())) {
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked inside the runnable because release may clear the
                                // listener before the posted task runs.
                                if (SymbolTitleView.this.mSymbolTitleView != null) {
                                    SymbolTitleView.this.mSymbolTitleView.refresh();
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
            return isConsumed;
        }
    }

    private boolean isPointInTitle(final float x, final float y) {
        if (isPointInView(mSymbolName, x, y)) {
            return true;
        }
        if (isPointInView(mAlertButton, x, y)) {
            return true;
        }
        return false;
    }

    /**
     * Tests the point against the child's position in its parent with inclusive edges; for
     * example, left 10 and width 100 accept x from 10 to 110.
     */
    private boolean isPointInView(final View v, final float ex, final float ey) {
        if (ex < v.getLeft()) {
            return false;
        }
        if (ex > v.getLeft() + v.getWidth()) {
            return false;
        }
        if (ey < v.getTop()) {
            return false;
        }
        if (ey > v.getTop() + v.getHeight()) {
            return false;
        }
        return true;
    }

    /**
     * Makes this whole view the toucher's animated view and sets the toucher's direction from the
     * listener.
     */
    public void setNameTouchListener(final SymbolNameToucher.ToucherListener listener) {
        mSymbolTitleNameToucher.setAnimatedView(this);
        mSymbolTitleNameToucher.changeDirection(listener);
    }

    public void setFlingThresholds(int minDistance, int minVelocity) {
        mFlingMinDistance = minDistance;
        mFlingMinVelocity = minVelocity;
    }

    /**
     * Any text change sets mNeedAdjustAlertBtnPos for later width checks. Colour codes 0 and 11
     * get the title foreground colour, and other codes keep theirs.
     */
    public void setSymbolBaseTitle(final ColorTextField title) {
        logger.debug("setSymbolBaseTitle(): {}", title.value);
        if (!mSymbolName.getText().equals(title.value)) {
            mNeedAdjustAlertBtnPos = true;
        }
        if (title.color == 0 || title.color == 11) {
            title.setOptionalColor(AppColor.color_SYM_TitleTextFG);
        }
        mSymbolName.setField(title);
        refreshSymbolName();
    }

    /**
     * Placeholder state: empty name on the plain title background, hidden buttons and an empty
     * unit. Each price item shows QuoteFormatUtil.volumeText for its field ID (48, 78, 79, 52).
     * inputId is only logged.
     */
    private void resetView(final String inputId) {
        logger.debug("resetView {}", inputId);
        mStrVolumeUnit = "";
        setBuySellVisible(false);
        final ColorTextField field = new ColorTextField();
        field.setOptionalColor(AppColor.color_SYM_TitleTextFG);
        mSymbolName.setField(field);
        mSymbolName.setBackgroundColor(mUITheme.getUiColor(AppColor.color_SYM_TitleTextFG_bg).background);
        refreshSymbolName();
        mPrice.setField(new TextField(QuoteFormatUtil.volumeText(48)));
        mChange.setField(new TextField(QuoteFormatUtil.volumeText(78)));
        mChangeRatio.setField(new TextField(QuoteFormatUtil.volumeText(79)));
        mVolume.setField(new TextField(QuoteFormatUtil.volumeText(52)));
        mVolumeUnit.setField(new TextField(mStrVolumeUnit));
    }

    public void setPlaceholderText(final String inputId) {
        resetView(inputId);
    }

    /**
     * Call only once the view is finished with: it clears the listener, releases the buy/sell
     * buttons, and resets and drops the toucher that onTouchEvent and setSymbolTitle use.
     */
    public void release(){
        mSymbolTitleView = null;
        mContentView = null;
        mSymbolTitleMainLayout = null;

        ViewUtils.releaseView((View) mBuyButton);
        mBuyButton = null;
        ViewUtils.releaseView((View) mSellButton);
        mSellButton = null;

        mSymbolTitleNameToucher.reset(); mSymbolTitleNameToucher = null;
    }

}
