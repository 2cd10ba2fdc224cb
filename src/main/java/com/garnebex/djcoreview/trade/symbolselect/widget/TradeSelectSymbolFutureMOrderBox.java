/*
 * A screen widget for picking two futures contracts from one list and returning them as a pair. It
 * inflates its layout, shows ContractDetail rows through a FuturemOrderAdapter, and receives the
 * adapter's left and right selection callbacks. Each selection updates a product label and stores
 * a SymbolInfo under key 0 or 1. The header buttons are switched by comparing those labels with
 * their placeholder texts. The complete button packs both entries and the contract id into a
 * SymbolQuery for the completion listener. setMode decides which side's wording and colour sit
 * first, and release drops every reference, after which view-touching methods can no longer run.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import static com.garnebex.djcoreview.view.ResourceIds.ColorIds.color_TRA_FutureMFieldBG;
import static com.garnebex.djcoreview.view.ResourceIds.ColorIds.color_TRA_FutureMOrderBoxBottomBG;
import static com.garnebex.djcoreview.view.ResourceIds.ColorIds.color_TRA_FutureMProductField;
import static com.garnebex.djcoreview.view.ResourceIds.ColorIds.color_TRA_FutureMProductName;
import static com.garnebex.djcoreview.view.ResourceIds.StringIds.string_TRA_Buy;
import static com.garnebex.djcoreview.view.ResourceIds.StringIds.string_TRA_Product1;
import static com.garnebex.djcoreview.view.ResourceIds.StringIds.string_TRA_Product2;
import static com.garnebex.djcoreview.view.ResourceIds.StringIds.string_TRA_Sell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.trade.option.TradeSide;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.ResourceIds.ColorIds;
import com.garnebex.djcoreview.view.ResourceIds.IdRes;
import com.garnebex.djcoreview.view.ResourceIds.LayoutIds;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcoretrade.symbol2.ContractDetail;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own scroll listener, so the list can drive the up and down arrows. It also registers
 * itself with the adapter for both selection listener types.
 */
public class TradeSelectSymbolFutureMOrderBox extends RelativeLayout implements AbsListView.OnScrollListener, FuturemOrderAdapter.BuyOrderListener, FuturemOrderAdapter.SellOrderListener {

    private static final Logger logger = LoggerFactory.getLogger(TradeSelectSymbolFutureMOrderBox.class);

    /**
     * Built from the runtime class, so a subclass logs under its own simple name; it is prepended
     * to each debug message.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * The view looked up with this id becomes mFirstText, whose text and colour setMode may set to
     * either side.
     */
    protected static final int ID_FUTURE_M_SELL_TEXT = IdRes.id_trade_symbol_search_futureM_sell;
    protected static final int ID_FUTURE_M_PRODUCT_1 = IdRes.id_trade_symbol_search_futureM_product_one;
    protected static final int ID_FUTURE_M_BUY_TEXT = IdRes.id_trade_symbol_search_futureM_buy;
    protected static final int ID_FUTURE_M_PRODUCT_2 = IdRes.id_trade_symbol_search_futureM_product_two;
    protected static final int ID__DOTTED_LINE1 = IdRes.id_trade_futureM_dottedline_1;
    protected static final int ID__DOTTED_LINE2 = IdRes.id_trade_futureM_dottedline_2;
    protected static final int ID_FUTURE_M_FIELD_LAYOUT = IdRes.id_trade_symbol_search_futureM_FutureList_title;
    protected static final int ID_FUTURE_M_SELL_FIELD = IdRes.id_trade_symbol_search_FutureList_sell_field;
    protected static final int ID_FUTURE_M_BUY_FIELD = IdRes.id_trade_symbol_search_FutureList_buy_field;
    protected static final int ID_FUTURE_M_MONTH_FIELD = IdRes.id_trade_symbol_search_FutureList_month_field;
    protected static final int ID_FUTURE_M_BOTTOM_LAYOUT = IdRes.id_trade_select_symbol_future_m_bottom_layout;
    protected static final int ID_FUTIRE_M_LIST_LEFT_DOCK = IdRes.id_trade_select_symbol_future_m_left_dock;
    protected static final int ID_FUTIRE_M_CENTER_LEFT_DOCK = IdRes.id_trade_select_symbol_future_m_center_dock;
    protected static final int ID_FUTIRE_M_RIGHT_LEFT_DOCK = IdRes.id_trade_select_symbol_future_m_right_dock;
    protected static final int ID_OPTION_LIST_ARROW_UP = IdRes.id_trade_symbol_list_arrow_up;
    protected static final int ID_OPTION_LIST_ARROW_DOWN = IdRes.id_trade_symbol_list_arrow_down;
    protected static final int ID_FUTURE_M_DATA_LIST = IdRes.id_trade_symbol_search_futureM_dataList;
    protected static final int LAYOUT_TRADE_SELECT_SYMBOL_FUTUREM_ORDER_BOX = LayoutIds.layout_trade_select_symbol_future_m_box;
    protected static final int LAYOUT_TRADE_SELECT_SYMBOL_FUTUREM_ORDER_ROW = LayoutIds.layout_trade_select_symbol_future_m_row;

    /**
     * One theme instance is shared by every box; texts and colours below are read from it.
     */
    private static ThemeManager mUITheme= ThemeManager.getInstance();


    protected Context mContext= null;
    protected LayoutInflater mInflater = null;
    protected ViewGroup mContentView= null;

    protected String mGroupId = null;
    protected TradeSide mMode = null;

    /**
     * These two labels are read from the theme once per instance, when fields are initialised
     * before the constructor body runs.
     */
    private String mBuyString = mUITheme.getUIText(string_TRA_Buy);
    private String mSellString = mUITheme.getUIText(string_TRA_Sell);
    private String mGroupName;

    protected ViewGroup mFullScreenHeader= null;

    protected XButton mFullScreenCancelBtn= null;
    protected UIFontTextView mFullScreenTitle= null;
    protected XButton mFullScreenCompleteBtn= null;
    protected XIconButton mFullScreenBackBtn= null;
    protected XButton mFullScreenResetBtn= null;
    protected FuturemOrderAdapter mAdapter = null;
    protected OnFutureMOrderBoxCloseListener mOnFutureMOrderBoxCloseListener=null;
    protected FullScreenButtonListener mOnFOTradeSelectBoxFullScreenButtonClickListener;
    protected OnFutureMOrderCompletedListener mOnFutureMOrderCompletedListener;

    protected UIFontTextView mFirstText= null;
    protected UIFontTextView mProduct1= null;
    protected UIFontTextView mSecondText= null;
    protected UIFontTextView mProduct2= null;
    protected ImageView mLine1= null;
    protected ImageView mLine2= null;
    protected LinearLayout mFieldLayout= null;
    protected UIFontTextView mLeftField= null;
    protected UIFontTextView mRightField= null;
    protected UIFontTextView mCenterField= null;
    protected RelativeLayout mFutureMBottomLayout= null;
    protected TextView mListLeftDock= null;
    protected TextView mListCenterDock= null;
    protected TextView mListRightDock= null;
    protected XImageView mArrowUp= null;
    protected XImageView mArrowDown= null;

    protected ListView mFutureMDataList= null;

    /**
     * Key 0 is filled by the left callbacks (product 1) and key 1 by the right callbacks (product
     * 2); the complete button reads both keys.
     */
    private SparseArray<SymbolInfo> mFutureMPair= null; //record the 2 selected items (index 0 and 1)
    /**
     * Copied into both navNodeID and listID of the SymbolQuery built on completion.
     */
    protected String mContractId= null;

    protected RelativeLayout mProgressBarLayout= null;

    /**
     * Both colours are zero until initViews reads them from the product-field colour pair.
     */
    private int mBuyColor;
    private int mSellColor;
    /**
     * Applied only to the full-screen title; release sets it to null.
     */
    protected ColorPair GeneralTextColorPair = mUITheme.getUiColor(ResourceIds.ColorIds.color_TRA_SelectBoxGeneralText);


    /**
     * Fields such as mBuyString are already set when this body runs. mInflater and mFutureMPair
     * must be assigned before initViews, which inflates with the inflater.
     */
    public TradeSelectSymbolFutureMOrderBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext= context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFutureMPair= new SparseArray<>();

        this.initViews();
    }

    public void setOnFutureMOrderBoxCloseListener(OnFutureMOrderBoxCloseListener listener){
        mOnFutureMOrderBoxCloseListener= listener;
    }

    public void setOnFutureMOrderCompletedListener(OnFutureMOrderCompletedListener listener){
        mOnFutureMOrderCompletedListener= listener;
    }

    public void setOnFOTradeSelectBoxFullScreenButtonClickListener(FullScreenButtonListener l) {

        mOnFOTradeSelectBoxFullScreenButtonClickListener = l;
    }

    /**
     * Delegates with null attributes, so creation from code and from XML share one setup path.
     */
    public TradeSelectSymbolFutureMOrderBox(Context context){
        this(context, null);
    }

    /**
     * mode must not be null, because equals is called on it. Buy puts the sell label first and on
     * the left with buy second and on the right; Sell reverses the pair. Any other value leaves
     * the labels unchanged. The adapter need not exist yet, because setFutureOrderDataList passes
     * mMode when it creates one.
     */
    public void setMode(TradeSide mode ) {
        mMode = mode;

        if(mMode.equals(TradeSide.Buy)) {
            mFirstText.setText(mSellString);
            mFirstText.setTextColor(mSellColor);
            mSecondText.setText(mBuyString);
            mSecondText.setTextColor(mBuyColor);
            mLeftField.setText(mSellString);
            mLeftField.setTextColor(mSellColor);
            mRightField.setText(mBuyString);
            mRightField.setTextColor(mBuyColor);

        } else if(mMode.equals(TradeSide.Sell)) {
            mFirstText.setText(mBuyString);
            mFirstText.setTextColor(mBuyColor);
            mSecondText.setText(mSellString);
            mSecondText.setTextColor(mSellColor);
            mLeftField.setText(mBuyString);
            mLeftField.setTextColor(mBuyColor);
            mRightField.setText(mSellString);
            mRightField.setTextColor(mSellColor);

        }
        // Keeps an already-built adapter in step with the header so rows and titles agree on
        // sides.
        if(null != mAdapter) {
            mAdapter.setMode(mMode);
        }
    }

    /**
     * With a null root the XML root's layout attributes are not applied; addView then gives the
     * inflated tree default layout parameters inside this RelativeLayout.
     */
    private void initViews() {
        mContentView= (ViewGroup) mInflater.inflate(LAYOUT_TRADE_SELECT_SYMBOL_FUTUREM_ORDER_BOX, null);
        this.addView(mContentView);

        // The same box background is reused later for the left and right dock views.
        ColorPair cpLayout = mUITheme.getUiColor(ColorIds.color_TRA_FutureOrderBoxBG);
        setBackgroundColor(cpLayout.background);

        mFullScreenHeader= (ViewGroup) mContentView.findViewById(IdRes.id_trade_select_symbol_future_m_fullscreen_header);
        mFullScreenBackBtn= (XIconButton) mContentView.findViewById(IdRes.id_trade_select_symbol_fullscreen_back_btn);
        mFullScreenResetBtn= (XButton) mContentView.findViewById(IdRes.id_trade_select_symbol_fullscreen_reset_btn);
        mFullScreenTitle= (UIFontTextView) mContentView.findViewById(IdRes.id_trade_select_symbol_fullscreen_title);
        mFullScreenTitle.setTextColor(GeneralTextColorPair.foreground);


        mFullScreenCancelBtn= (XButton) mContentView.findViewById(IdRes.id_trade_select_symbol_fullscreen_cancel_btn);
        mFullScreenCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mOnFOTradeSelectBoxFullScreenButtonClickListener)
                    mOnFOTradeSelectBoxFullScreenButtonClickListener.onCancelBtnClick();
            }
        });

        mFullScreenCompleteBtn= (XButton) mContentView.findViewById(IdRes.id_trade_select_symbol_fullscreen_complete_btn);
        // Called only after both the cancel and complete buttons are found, because setCancelMode
        // touches both. This sets the start state: cancel shown and complete hidden.
        setCancelMode(true);
        mFullScreenCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SparseArray.get returns null for an absent key. The complete button is shown
                // only when both product labels differ from their placeholders, so both slots are
                // normally filled by then.
                SymbolQuery selectedSymbol= new SymbolQuery();
                selectedSymbol.symbolBaseInfo=mFutureMPair.get(0);
                selectedSymbol.symbolBaseInfo2=mFutureMPair.get(1);
                selectedSymbol.navNodeID= mContractId;
                selectedSymbol.listID= mContractId;

                if(mOnFutureMOrderCompletedListener!=null) mOnFutureMOrderCompletedListener.onFutureMOrderCompleted(selectedSymbol);
            }
        });

        mFirstText= (UIFontTextView) mContentView.findViewById(ID_FUTURE_M_SELL_TEXT);
        mProduct1= (UIFontTextView) mContentView.findViewById(ID_FUTURE_M_PRODUCT_1);
        mSecondText= (UIFontTextView) mContentView.findViewById(ID_FUTURE_M_BUY_TEXT);
        mProduct2= (UIFontTextView) mContentView.findViewById(ID_FUTURE_M_PRODUCT_2);
        mProduct1.setTextColor(mUITheme.getUiColor(color_TRA_FutureMProductName).foreground);
        mProduct2.setTextColor(mUITheme.getUiColor(color_TRA_FutureMProductName).foreground);
        mLine1= (ImageView) mContentView.findViewById(ID__DOTTED_LINE1);
        mLine2= (ImageView) mContentView.findViewById(ID__DOTTED_LINE2);

        ColorPair cpField = mUITheme.getUiColor(color_TRA_FutureMProductField);
        // One colour pair carries both sides: its background is the buy colour and its foreground
        // the sell colour, used by setMode.
        mBuyColor = cpField.background;
        mSellColor = cpField.foreground;
        mLine1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mLine2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        ColorPair cpFieldBG = mUITheme.getUiColor(color_TRA_FutureMFieldBG);
        mFieldLayout= (LinearLayout) mContentView.findViewById(ID_FUTURE_M_FIELD_LAYOUT);
        // Left and right field texts and colours are set later by setMode; here only their shared
        // background is applied.
        mLeftField= (UIFontTextView) mContentView.findViewById(ID_FUTURE_M_SELL_FIELD); mLeftField.setBackGroundColor(cpFieldBG.background);
        mRightField= (UIFontTextView) mContentView.findViewById(ID_FUTURE_M_BUY_FIELD);mRightField.setBackGroundColor(cpFieldBG.background);
        mCenterField= (UIFontTextView) mContentView.findViewById(ID_FUTURE_M_MONTH_FIELD);mCenterField.setTextColor(mUITheme.getUiColor(color_TRA_FutureMProductName).foreground);
        mFutureMBottomLayout= (RelativeLayout) mContentView.findViewById(ID_FUTURE_M_BOTTOM_LAYOUT);
        mListLeftDock= (TextView) mContentView.findViewById(ID_FUTIRE_M_LIST_LEFT_DOCK);
        mListCenterDock= (TextView) mContentView.findViewById(ID_FUTIRE_M_CENTER_LEFT_DOCK);
        mListRightDock= (TextView) mContentView.findViewById(ID_FUTIRE_M_RIGHT_LEFT_DOCK);

        ColorPair mBC = mUITheme.getUiColor(color_TRA_FutureMOrderBoxBottomBG);
        mFutureMBottomLayout.setBackgroundColor(mBC.background);
        // The center dock keeps its layout-defined background.
        mListLeftDock.setBackgroundColor(cpLayout.background);
        mListRightDock.setBackgroundColor(cpLayout.background);

        mArrowUp= (XImageView) mContentView.findViewById(ID_OPTION_LIST_ARROW_UP);
        mArrowDown= (XImageView) mContentView.findViewById(ID_OPTION_LIST_ARROW_DOWN);

        mProgressBarLayout= (RelativeLayout) mContentView.findViewById(IdRes.id_trade_symbol_search_future_m_progressbar);
        mFutureMDataList= (ListView) mContentView.findViewById(ID_FUTURE_M_DATA_LIST);
        // Lets onScroll update the arrows for every scroll and layout change of the list.
        mFutureMDataList.setOnScrollListener(this);

        // Must run after the back and reset buttons have been looked up above.
        bindBackButton();
        bindResetButton();
    }

    /**
     * Performs no other cleanup; the box is unusable afterward.
     */
    public void destroy() {


        release();
    }

    /**
     * Used as the prefix of both product labels. Set it before selections arrive, or Java string
     * concatenation writes the text null into the label.
     */
    public void setGroupName(String groupName){

        mGroupName = groupName;
    }

    /**
     * Null or empty titles are ignored, as is any call after release has cleared the title view.
     */
    public void setFullScreenTitle(String string) {
        if(mFullScreenTitle!=null && !DjHelper.isNullOrEmpty(string)) mFullScreenTitle.setText(string);
    }

    public void setContractId(String aContractId){
        mContractId= aContractId;
    }

    public String getContractId(){
        return mContractId;
    }

    /**
     * Back only tells the close listener and leaves the selection unchanged.
     */
    private void bindBackButton(){
        mFullScreenBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnFutureMOrderBoxCloseListener!=null) mOnFutureMOrderBoxCloseListener.onClose();
            }
        });
    }

    /**
     * Returns the header to its starting state: the selection is cleared, cancel and back are
     * shown, and complete and reset are hidden.
     */
    private void bindResetButton() {
        mFullScreenResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //reset adapter data list
                resetSelection();
                setCancelMode(true);
                setBackMode(true);
            }
        });
    }

    /**
     * Back and reset are mutually exclusive. The hidden one becomes INVISIBLE, not GONE, so the
     * header keeps its spacing. The checks skip setVisibility when the state already matches.
     */
    private void setBackMode(boolean bIsDisplayBack) {


        if(bIsDisplayBack) {
            if(mFullScreenBackBtn.getVisibility()!= View.VISIBLE) mFullScreenBackBtn.setVisibility(View.VISIBLE);
            if(mFullScreenResetBtn.getVisibility()== View.VISIBLE) mFullScreenResetBtn.setVisibility(View.INVISIBLE);
        }
        else {
            if(mFullScreenBackBtn.getVisibility()== View.VISIBLE) mFullScreenBackBtn.setVisibility(View.INVISIBLE);
            if(mFullScreenResetBtn.getVisibility()!= View.VISIBLE) mFullScreenResetBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancel and complete are toggled the same way; complete is shown only when this is called
     * with false.
     */
    private void setCancelMode(boolean bIsDisplayCancel) {
        if(bIsDisplayCancel) {
            if(mFullScreenCancelBtn.getVisibility()!= View.VISIBLE) mFullScreenCancelBtn.setVisibility(View.VISIBLE);
            if(mFullScreenCompleteBtn.getVisibility()== View.VISIBLE) mFullScreenCompleteBtn.setVisibility(View.INVISIBLE);
        }
        else {
            if(mFullScreenCancelBtn.getVisibility()== View.VISIBLE) mFullScreenCancelBtn.setVisibility(View.INVISIBLE);
            if(mFullScreenCompleteBtn.getVisibility()!= View.VISIBLE) mFullScreenCompleteBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs setCancelMode first, while the buttons are still referenced. After this, setMode,
     * resetSelection, the selection callbacks and setProgressVisible would dereference null
     * fields.
     */
    public void release() {
        setCancelMode(true);
        mContext= null;
        mInflater = null;
        mContentView= null;
        mGroupId = null;
        mMode = null;
        mBuyString = null;
        mSellString = null;
        mGroupName = null;
        mFullScreenHeader = null;
        mFullScreenCancelBtn = null;
        mFullScreenTitle = null;
        mFullScreenCompleteBtn = null;
        mFullScreenBackBtn = null;
        mFullScreenResetBtn = null;
        mOnFutureMOrderBoxCloseListener = null;
        mOnFutureMOrderCompletedListener = null;
        mOnFOTradeSelectBoxFullScreenButtonClickListener = null;
        mFirstText= null;
        mProduct1 = null;
        mSecondText = null;
        mProduct2 = null;
        mLine1 = null;
        mLine2 = null;
        mFieldLayout = null;
        mLeftField = null;
        mRightField = null;
        mCenterField = null;
        mFutureMBottomLayout = null;
        mListLeftDock = null;
        mListCenterDock = null;
        mListRightDock = null;
        mArrowUp = null;
        mArrowDown = null;

        // The adapter is released before the list stops pointing at it.
        if(null != mAdapter) {
            mAdapter.release(); mAdapter = null;
        }
        // Removing the scroll listener stops onScroll from reaching the arrow fields that were
        // just set to null.
        if(null != mFutureMDataList) {
            mFutureMDataList.setOnScrollListener(null);
            mFutureMDataList.setAdapter(null); mFutureMDataList = null;
        }

        mFutureMPair = null;
        mContractId = null;
        mProgressBarLayout = null;
        GeneralTextColorPair = null;
    }

    /**
     * The adapter refresh, the placeholder texts and the pair clearing happen only once an adapter
     * exists. The placeholders matter because updateButtonStates compares labels against these
     * same theme strings. The header reset runs in every case.
     */
    public void resetSelection(){
        if(null != mAdapter) {
            mAdapter.refresh();
            mProduct1.setText(mUITheme.getUIText(string_TRA_Product1));
            mProduct2.setText(mUITheme.getUIText(string_TRA_Product2));
            mFutureMPair.clear();
        }
        setCancelMode(true);
        setBackMode(true);
    }

    /**
     * Hiding uses INVISIBLE, so the list layout does not shift when loading ends.
     */
    public void setProgressVisible(boolean bIsVisible) {
        if(bIsVisible) {
            if(mProgressBarLayout.getVisibility()!= View.VISIBLE) mProgressBarLayout.setVisibility(View.VISIBLE);
        } else {
            if(mProgressBarLayout.getVisibility()== View.VISIBLE) mProgressBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null list is ignored and leaves the progress indicator as it was. The first non-null list
     * creates the adapter with the current mode and both listeners. Later lists replace its data,
     * and setAdapter rebinds it so the ListView reloads its rows.
     */
    public void setFutureOrderDataList(List<ContractDetail> list) {
        if(null != list) {
            logger.debug(TAG +  "setFutureOrderDataList: row count : " + list.size());
            if (mAdapter == null) {
                mAdapter = new FuturemOrderAdapter(getContext(), LAYOUT_TRADE_SELECT_SYMBOL_FUTUREM_ORDER_ROW, list);
                mAdapter.setOnBuyModeOrderListener((FuturemOrderAdapter.BuyOrderListener) this);
                mAdapter.setOnSellModeOrderListener((FuturemOrderAdapter.SellOrderListener) this);
                mAdapter.setMode(mMode);
            } else {
                mAdapter.setDataList(list);
            }

            mFutureMDataList.setAdapter(mAdapter);

            // Loading ends once rows are bound; callers turn progress on through
            // setProgressVisible(true).
            setProgressVisible(false);
        }
    }

    /**
     * Fills slot 0 the same way onLeftOrder does, but also logs. With group name "Gold" and
     * display date "Jun" the label reads "Gold Jun". A null model restores the placeholder but
     * leaves any earlier entry at key 0. The buttons still revert, because updateButtonStates
     * reads the labels, not the pair.
     */
    @Override
    public void onLeftOrder2(ContractDetail model) {
        if(null != model) {
            logger.debug(TAG + "onBuyModeSelectSellItem: " + model.getName());
            mProduct1.setText(mGroupName + " " + model.getDisplayDate());
            // The SymbolInfo is rebuilt from the row's id, name, spot types and state, with 0 as
            // the last argument.
            SymbolInfo symbolInfo = new com.garnebex.djcoretrade.dataagent.base.BaseSymbolInfo(model.getSymbolID(), model.getName(), model.getSpotType(), model.getSecondSpotType(), model.getState(), 0);
            mFutureMPair.put(0, symbolInfo);

        } else {
            mProduct1.setText(mUITheme.getUIText(string_TRA_Product1));
        }
        updateButtonStates();
    }

    /**
     * Identical to onRightOrder: fills slot 1 and product 2, or restores the placeholder on null.
     */
    @Override
    public void onRightOrder2(ContractDetail model) {
        if(null != model) {
            mProduct2.setText(mGroupName + " " + model.getDisplayDate());
            SymbolInfo symbolInfo = new com.garnebex.djcoretrade.dataagent.base.BaseSymbolInfo(model.getSymbolID(), model.getName(), model.getSpotType(), model.getSecondSpotType(), model.getState(), 0);
            mFutureMPair.put(1, symbolInfo);

        } else {
            mProduct2.setText(mUITheme.getUIText(string_TRA_Product2));
        }
        updateButtonStates();
    }

    /**
     * The right-hand selection always goes to key 1 and the second product label, whatever the
     * mode.
     */
    @Override
    public void onRightOrder(ContractDetail model) {
        if(null != model) {
            mProduct2.setText(mGroupName + " " + model.getDisplayDate());
            SymbolInfo symbolInfo = new com.garnebex.djcoretrade.dataagent.base.BaseSymbolInfo(model.getSymbolID(), model.getName(), model.getSpotType(), model.getSecondSpotType(), model.getState(), 0);
            mFutureMPair.put(1, symbolInfo);

        } else {
            mProduct2.setText(mUITheme.getUIText(string_TRA_Product2));
        }
        updateButtonStates();
    }

    /**
     * The left-hand selection always goes to key 0 and the first product label, whatever the mode.
     */
    @Override
    public void onLeftOrder(ContractDetail model) {
        if(null != model) {
            mProduct1.setText(mGroupName + " " + model.getDisplayDate());
            SymbolInfo symbolInfo = new com.garnebex.djcoretrade.dataagent.base.BaseSymbolInfo(model.getSymbolID(), model.getName(), model.getSpotType(), model.getSecondSpotType(), model.getState(), 0);
            mFutureMPair.put(0, symbolInfo);

        } else {
            mProduct1.setText(mUITheme.getUIText(string_TRA_Product1));
        }
        updateButtonStates();
    }

    /**
     * The labels hold the selection state. With both set, complete and reset show. With one set,
     * cancel and reset show. With neither set, cancel and back show.
     */
    private void updateButtonStates() {
        // the complete button only shows once both products are selected
        if(!mProduct1.getText().equals(mUITheme.getUIText(string_TRA_Product1)) &&
                !mProduct2.getText().equals(mUITheme.getUIText(string_TRA_Product2))) {
            setCancelMode(false);
        } else {
            setCancelMode(true);
        }


        // Back returns only when both labels are placeholders again, so a partial selection can
        // still be reset.
        if(mProduct1.getText().equals(mUITheme.getUIText(string_TRA_Product1)) &&
                mProduct2.getText().equals(mUITheme.getUIText(string_TRA_Product2))) {
            setBackMode(true);
        } else {
            setBackMode(false);
        }
    }

    /**
     * Fired only by the back button.
     */
    public interface OnFutureMOrderBoxCloseListener{
        public void onClose();
    }

    /**
     * Receives the pair as symbolBaseInfo and symbolBaseInfo2 plus the contract id.
     */
    public interface OnFutureMOrderCompletedListener{
        public void onFutureMOrderCompleted(SymbolQuery symbolQuery);
    }

    /**
     * Returns the live internal array, not a copy, so changes made by the caller affect what the
     * complete button sends. It is null after release.
     */
    public SparseArray<SymbolInfo> getFutureMSelected(){
        return mFutureMPair;
    }

    /**
     * Arrow state depends only on positions, which onScroll handles.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    /**
     * INVISIBLE keeps the arrow's space reserved, so the list does not move when an arrow toggles.
     */
    private void setArrowVisible(XImageView imgButton, boolean isShow){
        if(isShow)imgButton.setVisibility(View.VISIBLE);
        else imgButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The up arrow shows when the first row is not at index 0 or is partly scrolled off the top.
     * For example, at index 0 with a top of -12, it shows. The down arrow shows when the last row
     * is not visible or extends past the list's height. For example, with 20 rows, the last
     * visible index 19 and a bottom of 820 in an 800-pixel list, it shows. An empty list hides
     * both arrows.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(totalItemCount!= 0 &&( firstVisibleItem!= 0 || totalItemCount==0 || view.getChildAt(0).getTop() < 0)){
            setArrowVisible(mArrowUp,true);
        } else {
            setArrowVisible(mArrowUp,false);

        }

        if(totalItemCount!= 0 &&( view.getLastVisiblePosition() != totalItemCount-1 || view.getChildAt(view.getChildCount()-1).getBottom() > view.getHeight() ) ) {
            setArrowVisible(mArrowDown,true);
        } else {
            setArrowVisible(mArrowDown,false);
        }
    }
}
