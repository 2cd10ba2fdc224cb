/*
 * Drives a symbol chart panel made of a quote summary, a row of five period radio buttons that
 * also show percent changes, and two chart views, intraday and history, of which the selected
 * period decides which one is used. release() builds the field ID request arrays, inflates and
 * wires the views, creates a TradeChartPresenter bound to both chart views and then applies the
 * symbol's info. tearDown() detaches the presenter and nulls it along with the ID arrays, so
 * release() has to run again before methods that use them. Data events and quote-table updates are
 * routed to the presenter together with the chart view matching mCurrentPeriod. The quote fields
 * array is split at fixed offsets that mirror the ID layout built in initData. Forex symbols other
 * than one excluded code switch the intraday chart to per-tick flow time.
 */
package com.garnebex.djmodetick.alert;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;

import com.garnebex.djcore.data.model.DelayType;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.uiconfig.ColorGradient;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.chart.data.model.PeriodChangeRatio;
import com.garnebex.djcoreview.chart.TradeChartPresenter;
import com.garnebex.djcoreview.chart.TradeChartPresenter.ChartCallback;
import com.garnebex.djcoreview.chart.TradeChartView;
import com.garnebex.djcoreview.chart.intraday.AbsTrendChartDrawer.SymbolChartCallback;
import com.garnebex.djcoreview.symbolquote.SymbolQuoteData;
import com.garnebex.djcoreview.symbolquote.SymbolQuoteView;
import com.garnebex.djcoreview.ta.DelayQuoteHintWindow;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetick.TickResourceIds;
import com.garnebex.djmodetick.related.FilterFlag;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the chart callback handed to TradeChartPresenter and as the period radio group's
 * listener; both are registered in initView.
 */
public class SymbolChartHelper extends SymbolModeBase
        implements SymbolChartCallback, ChartCallback, DJRadioGroup.OnCheckedChangedListener {

    private static final Logger logger = LoggerFactory.getLogger(SymbolChartHelper.class);

    /**
     * Slot counts that, together with the five ratio slots and the one delay slot, fix the request
     * layout that initData builds and onQuoteTableUpdate checks.
     */
    private static final int KEY_LENGTH_QUOTE = SymbolQuoteData.summaryQuoteForDataFIDList.length;
    private static final int KEY_LENGTH_CHART_FIELD = TradeChartPresenter.CHART_FIELD_LIST.length;
    private static final int KEY_LENGTH_CHART_DATA_ITEM = TradeChartPresenter.CHART_DATA_ITEM_LIST.length;
    /**
     * Column count applied to the quote view when it is shown.
     */
    private static final int KEY_SYMBOL_QUOTE_COLUMN = 3;
    /**
     * Tick count passed with setUseFlowTime when flow time is turned on.
     */
    private static final int KEY_FLOW_TIME_TICK_SIZE = 120;
    /**
     * Width of the trailing delay-minute slot at the end of the request layout.
     */
    private static final int KEY_LENGTH_DELAY_MIN = 1;

    /**
     * Request IDs handed out by getQuoteFieldID and getQuoteDataItemFieldID; filled by initData
     * and set to null by releaseResources.
     */
    private int[] mFieldIDsForQuoteField;
    private int[] mFieldIDsForQuoteDataItem;
    /**
     * Leading quote-summary slice of the latest accepted update, rebuilt as a new array on each
     * accepted update.
     */
    private Field[] mFieldForQuote;

    /**
     * Template state-list background; each radio button gets its own instance from its constant
     * state so the buttons' checked states stay independent.
     */
    private Drawable mTempRadioDrawable;

    private UIFontTextView mTitle;

    private DJToolbarRadioButton mIntradayButton;
    private DJToolbarRadioButton mOneMonthButton;
    private DJToolbarRadioButton mThreeMonthButton;
    private DJToolbarRadioButton mSixMonthButton;
    private DJToolbarRadioButton mOneYearButton;

    private SymbolQuoteView mSymbolQuoteView;
    private DJRadioGroup mDJRadioGroup;
    private TradeChartView mTradeChartView_Intraday;
    private TradeChartView mTradeChartView_History;

    /**
     * Selected period, 0 for intraday and 1 to 4 for the history ranges; every branch here treats
     * 0 as intraday and any other value as history.
     */
    private int mCurrentPeriod;
    private boolean mShowSymbolQuoteView;
    private boolean mShowRatioView;

    private PeriodChangeRatio mPeriodChangeRatio = new PeriodChangeRatio();
    private TradeChartPresenter mSymbolChartWrapper;
    private View mViewDock;

    /**
     * When true, the intraday chart is fed from Tick and TickList events; when false, it is fed
     * from MinTick events.
     */
    private boolean mUseFlowTime = false;
    private boolean mShowTitle = false;
    /**
     * Delay-minute field from the last accepted quote update; showDelayQuoteHint reads its value
     * and treats a null field as no delay value.
     */
    private Field mDelayMinField;

    protected DelayQuoteHintWindow mDelayQuoteHint = null;

    private Context mContext;
    private SymbolKey mSymbolKey;

    /**
     * Readiness follows visibility only; whether chart data has arrived is reported separately by
     * isDataPending.
     */
    @Override
    public boolean isReady() {
        return isVisible();
    }

    /**
     * Only stores the arguments; no view or presenter exists until release() runs initView, so
     * getView returns null before then.
     */
    public SymbolChartHelper(Context context, SymbolKey symbolKey, UIConfig uiConfig, int currentPeriod, boolean showSymbolQuoteView, boolean showRatioView, boolean showTitle) {
        super(context, symbolKey, uiConfig);
        logger.debug("new SymbolChartHelper");
        mContext = context;
        mCurrentPeriod = currentPeriod;
        mSymbolKey = symbolKey;
        mShowSymbolQuoteView = showSymbolQuoteView;
        mShowRatioView = showRatioView;
        mShowTitle = showTitle;
    }

    /**
     * Pending means the drawer of the chart for the current period is not ready, e.g. period 2
     * checks only the history view.
     */
    @Override
    public boolean isDataPending() {
        if (mCurrentPeriod == 0) {
            return !mTradeChartView_Intraday.isDrawerReady();
        }
        return !mTradeChartView_History.isDrawerReady();
    }

    @Override
    public View getView() {
        return mViewDock;
    }

    /**
     * Showing the panel re-attaches the presenter to the active chart, and hiding it drops the
     * presenter's symbol reference.
     */
    @Override
    protected void onVisibilityChanged(boolean visibility) {
        logger.debug("onViewVisible {} {}", visibility, this);
        if (visibility) {
            resumeChart();
        } else {
            pauseChart();
        }
    }

    /**
     * Called from tearDown before releaseResources, because releaseResources nulls
     * mSymbolChartWrapper.
     */
    private void pauseChart() {
        logger.debug("toInVisible");
        mSymbolChartWrapper.deleteSymbolKeyRef();
    }

    /**
     * Only the intraday view receives this helper as its symbol chart callback; the history view
     * is only re-attached to the presenter.
     */
    private void resumeChart() {
        logger.debug("toVisible");
        if (mCurrentPeriod == 0) {
            mSymbolChartWrapper.toVisibleForChartHelper(mTradeChartView_Intraday);
            mTradeChartView_Intraday.setSymbolChartHelperCallBack(this);
        } else {
            mSymbolChartWrapper.toVisibleForChartHelper(mTradeChartView_History);
        }
    }

    /**
     * Rebuilds everything in order: ratios first because initView shows their values, IDs next,
     * then views and presenter, and finally symbol data, which needs the views and presenter to
     * exist.
     */
    @Override
    public void release() {
        mPeriodChangeRatio = new PeriodChangeRatio();
        initData();
        initView();
        this.initViewWithSymbolData();
    }

    /**
     * Events are dropped while hidden. obj must be a DataEvent, and each kind goes to the
     * presenter with the chart view that kind feeds.
     */
    @Override
    public void onDataUpdate(SymbolKey symbolKey, Object obj) {
        if (!isVisible()) {
            return;
        }

        final DataEvent event = (DataEvent) obj;
        switch (event.mKind) {
            case SymbolInfo:
                logger.debug("SymbolInfo");
                this.handleSymbolInfo(event.mTypeObj);
                break;
            // Quote events take no action here.
            case Quote:
                break;
            // Minute ticks are used only when flow time is off.
            case MinTick:
                if (!mUseFlowTime) {
                    logger.debug("MinTick");
                    mSymbolChartWrapper.handleSymbolMinTick(event.mTypeObj, mTradeChartView_Intraday);
                }
                break;
            // Single ticks are used only in flow time mode, the opposite condition to MinTick, so
            // the intraday chart takes just one of the two feeds.
            case Tick:
                if (mUseFlowTime) {
                    logger.debug("Tick");
                    mSymbolChartWrapper.handleSymbolTick(event.mTypeObj, mTradeChartView_Intraday);
                }
                break;
            // Each list element is cast to an ArrayList and forwarded as one tick when flow time
            // is on.
            case TickList:
                List<?> tickList = (List) event.mTypeObj;
                for (Object item : tickList) {
                    ArrayList<?> tickItem = (ArrayList) item;
                    if (mUseFlowTime) {
                        logger.debug("Tick");
                        mSymbolChartWrapper.handleSymbolTick(tickItem, mTradeChartView_Intraday);
                    }
                }
                break;
            case HistData:
                logger.debug("HistData");
                mSymbolChartWrapper.handleSymbolHist(event.mTypeObj, mTradeChartView_History);
                break;
            // A new trading session for this symbol clears the quote view and the ratios, then
            // lets the presenter reset the chart for the current period.
            case SunRise:
                logger.debug("SunRise");
                String symbol = event.mTypeObj.toString();
                if (mSymbolKey.matches(symbol)) {
                    clearQuoteView();
                    resetRatioView();
                    if (mCurrentPeriod == 0) {
                        mSymbolChartWrapper.handleSunRise(mTradeChartView_Intraday);
                    } else {
                        mSymbolChartWrapper.handleSunRise(mTradeChartView_History);
                    }
                }
                break;
            default:
                logger.debug("skip event {}", event.mKind);
                break;
        }
    }

    /**
     * The order matters: pauseChart needs the presenter, which releaseResources sets to null.
     */
    @Override
    public void tearDown() {
        logger.debug("onDispose {}", this);
        this.pauseChart();
        releaseResources();
    }

    /**
     * Accepts only a complete update for this symbol. fields must follow the initData layout and
     * quoteValues must have exactly one value per chart data item; otherwise the update is
     * ignored.
     */
    @Override
    public void onQuoteTableUpdate(String symbol, SettleState settleState, QuoteValue quoteValues[], Field[] fields) {
        logger.debug("onQuoteTableUpdate");
        if (fields == null) {
            return;
        }
        if (quoteValues == null)
            return;
        // With, say, 10 quote IDs and 8 chart fields, fields must hold 10 + 5 + 8 + 1 = 24
        // entries: quotes at 0 to 9, ratios at 10 to 14, chart fields at 15 to 22 and the delay
        // field at 23.
        if (fields.length != KEY_LENGTH_QUOTE + 5 + KEY_LENGTH_CHART_FIELD + KEY_LENGTH_DELAY_MIN) {
            return;
        }
        if (quoteValues.length != KEY_LENGTH_CHART_DATA_ITEM) {
            return;
        }
        if (symbol == null) {
            return;
        }
        if (!mSymbolKey.matches(symbol)) {
            return;
        }

        // Only the leading quote-summary slice goes to the quote view.
        mFieldForQuote = new Field[KEY_LENGTH_QUOTE];
        for (int i = 0; i < KEY_LENGTH_QUOTE; i++) {
            mFieldForQuote[i] = fields[i];
        }
        this.updateQuoteView(mFieldForQuote);

        // 各期間漲跌幅欄位
        int offset = KEY_LENGTH_QUOTE;
        int fieldsLength = 5;
        Field ratioFields[] = new Field[fieldsLength];

        // When the session is settled as closed, the intraday ratio shows "-" instead of the
        // incoming value; the four longer-range ratios are kept.
        if (settleState.isClosed()) {
            ratioFields[0] = new TextField();
            ratioFields[0].value = "-";
        } else {
            ratioFields[0] = fields[offset + 0];
        }

        ratioFields[1] = fields[offset + 1];
        ratioFields[2] = fields[offset + 2];
        ratioFields[3] = fields[offset + 3];
        ratioFields[4] = fields[offset + 4];
        // Ratios are pushed to the buttons even while the panel is hidden, unlike the quote view.
        this.setPercentFields(ratioFields);

        // Advances past the five ratio slots to the chart-field slice.
        offset += fieldsLength;
        fieldsLength = KEY_LENGTH_CHART_FIELD;
        Field chartFields[] = new Field[fieldsLength];
        for (int i = offset; i < offset + fieldsLength; i++) {
            chartFields[i - offset] = fields[i];
        }

        // quoteValues was checked to be exactly this long, so the copy takes every value.
        QuoteValue chartValues[] = new QuoteValue[KEY_LENGTH_CHART_DATA_ITEM];
        for (int i = 0; i < KEY_LENGTH_CHART_DATA_ITEM; i++) {
            chartValues[i] = quoteValues[i];
        }
        // Reads the seventh chart field, so the chart field list needs at least seven entries.
        mSymbolChartWrapper.setStateInfo(settleState, chartFields[6].value);
        mSymbolChartWrapper.updateChartValues(chartFields, chartValues);

        if (mCurrentPeriod == 0) {
            mSymbolChartWrapper.onQuoteTableUpdate(mTradeChartView_Intraday);
        } else {
            mSymbolChartWrapper.onQuoteTableUpdate(mTradeChartView_History);
        }

        // The delay field sits in the last slot, right after the chart fields.
        mDelayMinField = fields[KEY_LENGTH_QUOTE + 5 + KEY_LENGTH_CHART_FIELD];
        // The history view is cleared of the EOD delay mark on every update; only the intraday
        // view can be marked.
        mTradeChartView_History.setIsEODDelayQuoteSymbol(false);

        // 即時商品需要判斷是否為EOD延遲商品
        String delayValue = null;
        if (mDelayMinField != null) {
            delayValue = mDelayMinField.value;
        }

        // A missing delay field gives a null value, which is passed on together with the symbol.
        DelayType delayType = QuoteFormatUtil.getDelayInfo(delayValue, symbol);
        boolean isEODDelayQuoteSymbol = DelayType.EOD == delayType;
        mTradeChartView_Intraday.setIsEODDelayQuoteSymbol(isEODDelayQuoteSymbol);
    }

    /**
     * Returns the array built by initData in the layout onQuoteTableUpdate expects.
     */
    @Override
    public int[] getQuoteFieldID() {
        logger.debug("getQuoteFieldID length = " + mFieldIDsForQuoteField.length);
        return mFieldIDsForQuoteField;
    }

    @Override
    public int[] getQuoteDataItemFieldID() {
        logger.debug("getQuoteDataItemFieldID length = " + mFieldIDsForQuoteDataItem.length);
        return mFieldIDsForQuoteDataItem;
    }

    /**
     * Hides any delay hint, maps the checked button id to a period (the reverse of
     * radioIdForPeriod) and swaps the visible chart only when the period really changes, so
     * checking the same button again does nothing.
     */
    @Override
    public void onCheckedChanged2(View groupView, int idCheckChart) {
        if (mDelayQuoteHint != null) {
            mDelayQuoteHint.setWindowVisible(false);
        }

        // 0: 當日, 1: 一個月, 2: 三個月, 3: 六個月, 4: 一年
        int chartPeriod = -1;
        if (idCheckChart == TickResourceIds.IdKeys.id_radio_intraday) {
            chartPeriod = 0;
        } else if (idCheckChart == TickResourceIds.IdKeys.id_radio_one_month) {
            chartPeriod = 1;
        } else if (idCheckChart == TickResourceIds.IdKeys.id_radio_three_month) {
            chartPeriod = 2;
        } else if (idCheckChart == TickResourceIds.IdKeys.id_radio_six_month) {
            chartPeriod = 3;
        } else if (idCheckChart == TickResourceIds.IdKeys.id_radio_one_year) {
            chartPeriod = 4;
        }

        if (mCurrentPeriod != chartPeriod) {
            mCurrentPeriod = chartPeriod;

            Object[] args = new Object[0];
            // The presenter is switched to the target view before the visibility swap, and the
            // chart being hidden is sent handle 21 with no arguments.
            if (mCurrentPeriod == 0) {
                mSymbolChartWrapper.changeCurrentPeriod(mCurrentPeriod, mTradeChartView_Intraday);
                mTradeChartView_History.setVisibility(View.GONE);
                mTradeChartView_History.handle(21, args);

                mTradeChartView_Intraday.setVisibility(View.VISIBLE);

            } else {
                mSymbolChartWrapper.changeCurrentPeriod(mCurrentPeriod, mTradeChartView_History);
                mTradeChartView_History.setVisibility(View.VISIBLE);

                mTradeChartView_Intraday.setVisibility(View.GONE);
                mTradeChartView_Intraday.handle(21, args);
            }
        }
    }

    /**
     * Clears the quote and ratio displays like a SunRise event, but leaves the chart alone.
     */
    @Override
    public void onTradingDateChanged() {
        clearQuoteView();
        resetRatioView();
    }

    /**
     * Skipped while hidden or when the quote view is turned off, so updates in those states are
     * not shown later unless another update arrives.
     */
    private void updateQuoteView(Field fields[]) {
        logger.debug("updateQuoteView {}", isVisible());
        if (!isVisible()) {
            return;
        }

        if (mShowSymbolQuoteView) {
            // The local array is replaced by the result of applyPriceChangeState before it is
            // handed to the view.
            fields = SymbolQuoteData.applyPriceChangeState(fields);
            mSymbolQuoteView.updateQuoteData(fields);
            mSymbolQuoteView.setRefreshProgressVisible(false);
        }
    }

    /**
     * Needs at least five fields, in period order 0 to 4: intraday, one month, three months, six
     * months and one year.
     */
    private void setPercentFields(Field[] fields) {
        mIntradayButton.setPercentField(this.appendPercentSign(fields[0].duplicate()));
        mOneMonthButton.setPercentField(this.appendPercentSign(fields[1].duplicate()));
        mThreeMonthButton.setPercentField(this.appendPercentSign(fields[2].duplicate()));
        mSixMonthButton.setPercentField(this.appendPercentSign(fields[3].duplicate()));
        mOneYearButton.setPercentField(this.appendPercentSign(fields[4].duplicate()));
    }

    /**
     * Adds a trailing percent sign to non-blank values that lack one, e.g. "1.25" becomes "1.25%"
     * and "1.25%" stays as is; the given field is changed in place and returned.
     */
    private Field appendPercentSign(Field field) {
        if (!QuoteFormatUtil.isBlankValue(field.value)) {
            if (!field.value.contains("%")) {
                field.value += "%";
            }
        }
        return field;
    }

    /**
     * Clears drawer data from both views before clearing the presenter's own data and callback,
     * then drops the presenter. mPeriodChangeRatio is nulled, and release() recreates it before
     * initView reads it.
     */
    private void releaseResources() {
        this.clearQuoteView();
        mPeriodChangeRatio = null;

        mSymbolChartWrapper.clearDrawerData(mTradeChartView_History);
        mSymbolChartWrapper.clearDrawerData(mTradeChartView_Intraday);

        mSymbolChartWrapper.clearWrapperData();
        mSymbolChartWrapper.clearCallback();
        mSymbolChartWrapper = null;

        mFieldIDsForQuoteField = null;
        mFieldIDsForQuoteDataItem = null;
        mFieldForQuote = null;
    }

    /**
     * obj must be a Pair2 whose first element is a comma-separated symbol list; only the first
     * entry matching this key is handled.
     */
    private void handleSymbolInfo(Object obj) {
        if (mSymbolKey == null)
            return;

        if (obj == null)
            return;

        Pair2 pair = (Pair2) obj;
        String symbolIds = (String) pair.first;
        // For example, "A,B" is split into "A" and "B", and each is tested against mSymbolKey in
        // that order.
        String[] symbols = symbolIds.split(",");

        for (String pkey : symbols) {
            if (mSymbolKey.matches(pkey)) {
                // Clears the delay hint text so it can be rebuilt from the refreshed symbol info.
                if (mDelayQuoteHint != null) {
                    mDelayQuoteHint.setDisplayText("");
                }

                mSymbolKey.refresh();
                mSymbolInfo = mSymbolKey.getSymbolInfo();
                if (mSymbolInfo.isValid()) {
                    // Forex symbols other than the code "TWD.FX" switch to flow time; this method
                    // never switches flow time back off.
                    if (mSymbolInfo.getMarketType() == MarketType.FOREX && mSymbolInfo.getCode().equals("TWD.FX") == false) {
                        mUseFlowTime = true;
                        mSymbolChartWrapper.setUseFlowTime(true, KEY_FLOW_TIME_TICK_SIZE);
                    }
                    initViewWithSymbolData();
                }
                // The presenter gets the refreshed key even when the symbol info is invalid.
                mSymbolChartWrapper.updateSymbolKey(mSymbolKey);
                return;
            }
        }
    }

    /**
     * Needs both views and the presenter from initView. A valid symbol with a market type gets its
     * quote field list from the UI config and a drawer for the current period.
     */
    private void initViewWithSymbolData() {
        logger.debug("initViewWithSymbolData");
        if (mSymbolInfo == null)
            return;

        if (mSymbolInfo.hasMarketType() && mSymbolInfo.isValid()) {

            if (mShowSymbolQuoteView) {
                mSymbolQuoteView.setFIDList(mUiConfig.getSymbolQuoteValues(mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getMarketType().getVersionCode(), mSymbolInfo.getSubSymbolType()));
                mSymbolQuoteView.setVisibility(View.VISIBLE);
            }

            if (mCurrentPeriod == 0) {
                mSymbolChartWrapper.initIntradayDrawer(mTradeChartView_Intraday);
            } else {
                mSymbolChartWrapper.initHistoryDrawer(mTradeChartView_History);
            }

        } else {

            // An invalid symbol, or one without a market type, hides the quote view even if it was
            // turned on and always draws the invalid-symbol state on the intraday view, whatever
            // the period.
            mSymbolQuoteView.setVisibility(View.GONE);
            mSymbolChartWrapper.initInvalidSymbolDrawer(mTradeChartView_Intraday);
        }
    }

    /**
     * Builds the request IDs in four consecutive blocks: quote summary, five period ratios, chart
     * fields and one delay slot. The total length must match the check in onQuoteTableUpdate.
     */
    private void initData() {
        logger.debug("initData start");

        mFieldIDsForQuoteField = new int[KEY_LENGTH_QUOTE + 5 + KEY_LENGTH_CHART_FIELD + KEY_LENGTH_DELAY_MIN];
        int offset = 0;
        for (int i = 0; i < KEY_LENGTH_QUOTE; i++) {
            mFieldIDsForQuoteField[i] = SymbolQuoteData.summaryQuoteForDataFIDList[i];
        }

        offset = KEY_LENGTH_QUOTE;
        // These five IDs fill the slots that onQuoteTableUpdate passes to setPercentFields as the
        // intraday, one, three, six and twelve month ratios.
        mFieldIDsForQuoteField[offset + 0] = 39997;
        mFieldIDsForQuoteField[offset + 1] = 200;
        mFieldIDsForQuoteField[offset + 2] = 201;
        mFieldIDsForQuoteField[offset + 3] = 202;
        mFieldIDsForQuoteField[offset + 4] = 204;

        offset += 5;
        // Chart field IDs follow right after the ratio block, in CHART_FIELD_LIST order.
        for (int i = offset; i < offset + KEY_LENGTH_CHART_FIELD; i++) {
            mFieldIDsForQuoteField[i] = TradeChartPresenter.CHART_FIELD_LIST[i - offset];
        }

        // 最後一欄為延遲分鐘
        offset += KEY_LENGTH_CHART_FIELD;
        mFieldIDsForQuoteField[offset] = 714;

        // Data item IDs are requested separately and must come back in the same count.
        mFieldIDsForQuoteDataItem = new int[KEY_LENGTH_CHART_DATA_ITEM];
        for (int i = 0; i < KEY_LENGTH_CHART_DATA_ITEM; i++) {
            mFieldIDsForQuoteDataItem[i] = TradeChartPresenter.CHART_DATA_ITEM_LIST[i];
        }
        logger.debug("initData end");
    }

    /**
     * Inflates the layout and wires every view. initRadioDrawable runs first because the button
     * backgrounds are created from its template.
     */
    private void initView() {
        logger.debug("initView start");
        this.initRadioDrawable();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewDock = inflater.inflate(TickResourceIds.LayoutIds.layout_symbol_basic_chart, null);
        mTitle = (UIFontTextView) mViewDock.findViewById(TickResourceIds.IdKeys.id_symbol_tick_chart_title);
        if (mShowTitle) {
            ColorPair cp = ThemeManager.getInstance().getUiColor(TickResourceIds.ColorKeys.color_SYM_TickPreMarketTrading);
            mTitle.setTextColor(cp.foreground);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }

        mSymbolQuoteView = (SymbolQuoteView) mViewDock.findViewById(TickResourceIds.IdKeys.id_chart_symbol_quote_view);

        mDJRadioGroup = (DJRadioGroup) mViewDock.findViewById(TickResourceIds.IdKeys.id_radio_group);
        mIntradayButton = (DJToolbarRadioButton) mViewDock.findViewById(TickResourceIds.IdKeys.id_radio_intraday);
        mOneMonthButton = (DJToolbarRadioButton) mViewDock.findViewById(TickResourceIds.IdKeys.id_radio_one_month);
        mThreeMonthButton = (DJToolbarRadioButton) mViewDock.findViewById(TickResourceIds.IdKeys.id_radio_three_month);
        mSixMonthButton = (DJToolbarRadioButton) mViewDock.findViewById(TickResourceIds.IdKeys.id_radio_six_month);
        mOneYearButton = (DJToolbarRadioButton) mViewDock.findViewById(TickResourceIds.IdKeys.id_radio_one_year);

        // newDrawable gives each button its own drawable, so a checked state drawn on one button
        // does not appear on the others.
        ViewUtils.setBackgroundDrawable(mIntradayButton, mTempRadioDrawable.getConstantState().newDrawable());
        ViewUtils.setBackgroundDrawable(mOneMonthButton, mTempRadioDrawable.getConstantState().newDrawable());
        ViewUtils.setBackgroundDrawable(mThreeMonthButton, mTempRadioDrawable.getConstantState().newDrawable());
        ViewUtils.setBackgroundDrawable(mSixMonthButton, mTempRadioDrawable.getConstantState().newDrawable());
        ViewUtils.setBackgroundDrawable(mOneYearButton, mTempRadioDrawable.getConstantState().newDrawable());

        // The listener is set before check(). Because the checked id maps back to mCurrentPeriod,
        // a listener call here finds no change and so does not reach the chart views, which are
        // only looked up below.
        mDJRadioGroup.setOnCheckedChangedListener(this);
        mDJRadioGroup.check(this.radioIdForPeriod(mCurrentPeriod));

        mTradeChartView_Intraday = (TradeChartView) mViewDock.findViewById(TickResourceIds.IdKeys.id_symbol_chart_view_intraday);
        mTradeChartView_History = (TradeChartView) mViewDock.findViewById(TickResourceIds.IdKeys.id_symbol_chart_view_history);
        // The history view starts hidden; onCheckedChanged2 shows it when the period changes away
        // from 0.
        mTradeChartView_History.setVisibility(View.GONE);

        // Both chart views are bound to one presenter; later calls pick the target view
        // explicitly.
        mSymbolChartWrapper = new TradeChartPresenter(mSymbolKey, mCurrentPeriod, this, mContext, mUiConfig, false);
        mSymbolChartWrapper.bindView(mTradeChartView_Intraday);
        mSymbolChartWrapper.bindView(mTradeChartView_History);

        // Repeats the flow-time rule from handleSymbolInfo for symbol info that is already known
        // when the views are rebuilt.
        if (mSymbolInfo != null && mSymbolInfo.getMarketType() == MarketType.FOREX && mSymbolInfo.getCode().equals("TWD.FX") == false) {
            mUseFlowTime = true;
            mSymbolChartWrapper.setUseFlowTime(true, KEY_FLOW_TIME_TICK_SIZE);
        }

        // Shows the ratio values of a new PeriodChangeRatio until the first quote update arrives.
        this.setPercentFields(mPeriodChangeRatio.getValues());
        if (mShowSymbolQuoteView) {
            mSymbolQuoteView.setNumColumn(KEY_SYMBOL_QUOTE_COLUMN);
            mSymbolQuoteView.resetAdapter();

            // Without a market type, the chart and quote views are made INVISIBLE, which keeps
            // their layout space.
            if (mSymbolInfo != null) {
                if (mSymbolInfo.hasMarketType() == false) {
                    mTradeChartView_Intraday.setVisibility(View.INVISIBLE);
                    mSymbolQuoteView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            mSymbolQuoteView.setVisibility(View.GONE);
        }

        if (mShowRatioView) {
            mDJRadioGroup.setVisibility(View.VISIBLE);
        } else {
            mDJRadioGroup.setVisibility(View.GONE);
        }
        // The hint may be absent from the layout; every use of mDelayQuoteHint checks for null.
        mDelayQuoteHint = (DelayQuoteHintWindow) mViewDock.findViewById(TickResourceIds.IdKeys.id_tradechart_delay_quote_hint_window);
        logger.debug("initView end");
    }

    /**
     * Builds the shared button background. Two vertical gradient layers form the outer edges, and
     * a themed gradient on top, chosen by checked state, fills the middle.
     */
    private void initRadioDrawable() {
        logger.debug("initRadioDrawable start");
        // Edge width is 1 scaled by the screen density.
        final int padding = (int) DensityUtils.scaleByDensity(1.0f, ThemeManager.getInstance().getDisplayMetrics2().densityDpi);

        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {

            @Override
            public Shader resize(int width, int height) {
                // resize receives the drawable's current size, so each gradient spans exactly its
                // height.
                return new LinearGradient(0, 00, 0, height, new int[] {
                        android.graphics.Color.parseColor("#ff262627"), android.graphics.Color.parseColor("#ff7a7a7a")
                }, new float[] {
                        0, 1
                }, Shader.TileMode.REPEAT);
            }
        };
        PaintDrawable pd1 = new PaintDrawable();
        pd1.setShape(new RectShape());
        pd1.setShaderFactory(sf);

        ShapeDrawable.ShaderFactory sf2 = new ShapeDrawable.ShaderFactory() {

            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0, 00, 0, height, new int[] {
                        android.graphics.Color.parseColor("#ff262627"), android.graphics.Color.parseColor("#ff000000")
                }, new float[] {
                        0, 1
                }, Shader.TileMode.REPEAT);
            }
        };
        PaintDrawable pd2 = new PaintDrawable();
        pd2.setShape(new RectShape());
        pd2.setShaderFactory(sf2);

        ShapeDrawable.ShaderFactory sfUnCheck = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The theme gradient is looked up on each resize. When the theme has none, the
                // fixed stops below are used instead.
                ColorGradient gradient = ThemeManager.getInstance().getLinearGradient(
                        TickResourceIds.StringKeys.string_GRACOLOR_SYM_Toolbar_BUTTON_UnCheck);
                if (gradient != null) {
                    return new LinearGradient(0, 0, 0, height, gradient.mColors, gradient.mPosition, android.graphics.Shader.TileMode.REPEAT);
                } else {
                    return new LinearGradient(0, 00, 0, height, new int[] {
                            android.graphics.Color.parseColor("#ff000000"), android.graphics.Color.parseColor("#ff010202"), android.graphics.Color.parseColor("#ff4f4f4f")
                    }, new float[] {
                            0, 0.65f, 1
                    }, Shader.TileMode.REPEAT);
                }
            }
        };
        PaintDrawable pdUnCheck = new PaintDrawable();
        pdUnCheck.setShape(new RectShape());
        pdUnCheck.setShaderFactory(sfUnCheck);

        ShapeDrawable.ShaderFactory sfCheck = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                ColorGradient gradient = ThemeManager.getInstance().getLinearGradient(TickResourceIds.StringKeys.string_GRACOLOR_SYM_Toolbar_BUTTON_Check);
                if (gradient != null) {
                    return new LinearGradient(0, 0, 0, height, gradient.mColors, gradient.mPosition, android.graphics.Shader.TileMode.REPEAT);
                } else {
                    return new LinearGradient(0, 00, 0, height, new int[] {
                            android.graphics.Color.parseColor("#ff000000"), android.graphics.Color.parseColor("#ff137085"), android.graphics.Color.parseColor("#ff134e69"), android.graphics.Color.parseColor("#ff131517")
                    }, new float[] {
                            0, 0.05f, 0.55f, 1
                    }, Shader.TileMode.REPEAT);
                }
            }
        };
        PaintDrawable pdCheck = new PaintDrawable();
        pdCheck.setShape(new RectShape());
        pdCheck.setShaderFactory(sfCheck);

        // Layer insets: layer 0 stops one padding short of the right edge, layer 1 starts one
        // padding from the left, and layer 2 is inset on both sides. This leaves a left strip of
        // layer 0 and a right strip of layer 1 around the state fill.
        Drawable unCheckDrawable[] = new Drawable[] {
                pd1, pd2, pdUnCheck
        };
        LayerDrawable unCheckLayerDrawable = new LayerDrawable(unCheckDrawable);
        unCheckLayerDrawable.setLayerInset(0, 0, 0, padding, 0);
        unCheckLayerDrawable.setLayerInset(1, padding, 0, 0, 0);
        unCheckLayerDrawable.setLayerInset(2, padding, 0, padding, 0);

        Drawable checkDrawable[] = new Drawable[] {
                pd1, pd2, pdCheck
        };
        LayerDrawable checkLayerDrawable = new LayerDrawable(checkDrawable);
        checkLayerDrawable.setLayerInset(0, 0, 0, padding, 0);
        checkLayerDrawable.setLayerInset(1, padding, 0, 0, 0);
        checkLayerDrawable.setLayerInset(2, padding, 0, padding, 0);

        // StateListDrawable picks the first matching entry, so the checked entry must be added
        // before the empty state set, which matches any state.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {
                android.R.attr.state_checked
        }, checkLayerDrawable);
        stateListDrawable.addState(new int[] {}, unCheckLayerDrawable);
        mTempRadioDrawable = stateListDrawable;
        logger.debug("initRadioDrawable end");
    }

    /**
     * Maps periods 0 to 4 to the radio ids; any other period gives 0.
     */
    private int radioIdForPeriod(int period) {
        int idCheckChart = 0;
        if (period == 0) {
            idCheckChart = TickResourceIds.IdKeys.id_radio_intraday;
        } else if (period == 1) {
            idCheckChart = TickResourceIds.IdKeys.id_radio_one_month;
        } else if (period == 2) {
            idCheckChart = TickResourceIds.IdKeys.id_radio_three_month;
        } else if (period == 3) {
            idCheckChart = TickResourceIds.IdKeys.id_radio_six_month;
        } else if (period == 4) {
            idCheckChart = TickResourceIds.IdKeys.id_radio_one_year;
        }
        return idCheckChart;
    }

    /**
     * Resets the buttons to the values of a new PeriodChangeRatio.
     */
    private void resetRatioView() {
        logger.debug("clearRatioView");
        mPeriodChangeRatio = new PeriodChangeRatio();
        this.setPercentFields(mPeriodChangeRatio.getValues());
    }

    /**
     * refresh(true) runs only when the quote view is turned on.
     */
    private void clearQuoteView() {
        logger.debug("clearQuoteView");
        if (mShowSymbolQuoteView) {
            mSymbolQuoteView.refresh(true);
        }
    }

    /**
     * Reports YES when the presenter currently allows the parent to intercept touch events.
     */
    @Override
    public FilterFlag getDisplayMode() {
        if (mSymbolChartWrapper.mIsAllowParentInterceptTouchEvent) {
            return FilterFlag.YES;
        }
        return FilterFlag.NO;
    }

    /**
     * Repositions the delay hint for the symbol's code whenever the chart reports a new reference
     * rectangle, which may be null.
     */
    @Override
    public void onRectChanged(Rect rect) {
        if (this.mSymbolKey != null && this.mSymbolKey.getSymbolInfo() != null) {
            this.showDelayQuoteHint(this.mSymbolKey.getSymbolInfo().getCode(), rect);
        }
    }

    /**
     * Hides the hint first, then shows it again only for a symbol with a delay flag, on the
     * intraday period and with a non-null delay value.
     */
    public void showDelayQuoteHint(String pkey, Rect topRect) {
        String delayValue = null;
        if (mDelayMinField != null) {
            delayValue = mDelayMinField.value;
        }
        boolean isDelayQuoteSymbol = QuoteFormatUtil.hasDelayFlag(delayValue, pkey);
        if (this.mDelayQuoteHint == null) {
            return;
        }

        this.mDelayQuoteHint.setWindowVisible(false);
        if (false == isDelayQuoteSymbol)
            return;

        if (mCurrentPeriod != 0) {
            return;
        }

        if (delayValue == null)
            return;

        // The text is set before the size is read, so getDisplayWidth can reflect the new text.
        this.mDelayQuoteHint.setDisplayText(QuoteFormatUtil.getDelayText(mContext, delayValue, pkey));

        int width = this.mDelayQuoteHint.getDisplayWidth();
        int left = 0;
        int top = 0;

        if (topRect == null || topRect.width() == 0) {
            // topRect 未設定或無寬度時, 以走勢圖寬度置中
            left = (this.mTradeChartView_Intraday.getWidth() - width) / 2;
            // The hint is placed one hint height below the chart's top; e.g. a chart width of 600
            // and a hint width of 200 give left = 200.
            top = this.mTradeChartView_Intraday.getTop() + this.mDelayQuoteHint.getDisplayHeight();
        } else {
            // topRect 有設定且有寬度時, 以 topRect 的位置為準
            left = topRect.left + (topRect.width() - width) / 2;
            // Centred over the rectangle, e.g. left 50, width 300 and hint width 200 give 50 + 50
            // = 100, with top at the chart top plus rect.bottom.
            top = this.mTradeChartView_Intraday.getTop() + topRect.bottom;
        }

        // The position is set before the window is made visible, so it appears at the new place.
        this.mDelayQuoteHint.setPosition(left, top);
        this.mDelayQuoteHint.setWindowVisible(true);
    }
}
