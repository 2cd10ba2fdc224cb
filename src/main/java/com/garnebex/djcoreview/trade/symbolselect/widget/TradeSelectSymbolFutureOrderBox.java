/*
 * A RelativeLayout panel that lists ContractDetail rows and turns a tapped row into a SymbolQuery
 * for a listener. The constructor inflates the layout, applies theme colours, and wires the cancel
 * button, the back button and the list's item clicks to listener fields that are read only at
 * click time, so listeners may be set in any order after construction. setFutureOrderDataList
 * fills or refreshes the list and hides the progress indicator, and setGroup supplies the id
 * stamped on each query. release drops the listeners, adapter and view references, after which the
 * list and progress methods can no longer be called.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.dataagent.base.BaseSymbolInfo;
import com.garnebex.djcoretrade.symbol2.ContractDetail;
import com.garnebex.djcoreview.view.ResourceIds.ColorIds;
import com.garnebex.djcoreview.view.ResourceIds.LayoutIds;
import com.garnebex.djcoreview.view.ResourceIds.ViewIds;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeSelectSymbolFutureOrderBox extends RelativeLayout implements OnItemClickListener
{
    /**
     * Static, so it is set before any instance field such as GeneralTextColorPair reads it.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    private static final Logger logger = LoggerFactory.getLogger(TradeSelectSymbolFutureOrderBox.class);

    protected static final int ID_TRADE_SELECT_SYMBOL_FUTURE_LIST = ViewIds.id_trade_symbol_search_future_list;
    protected static final int ID_TRADE_SELECT_SYMBOL_FUTURE_PROGRESSBAR = ViewIds.id_trade_symbol_search_future_progressbar;

    protected static final int LAYOUT_TRADE_SELECT_SYMBOL_FUTURE_ORDER_BOX = LayoutIds.layout_trade_select_symbol_future_box;
    protected static final int LAYOUT_TRADE_ORDER_ROW = LayoutIds.layout_trade_future_order_box_row_view;

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    protected Context mContext = null;
    protected LayoutInflater mInflater = null;

    protected ViewGroup mContentView = null;
    /**
     * Copied into navNodeID and listID of every query built in onItemClick.
     */
    protected String mGroupId = null;

    protected OnFutureOrderBoxCloseListener mOnFutureOrderBoxCloseListener = null;
    protected OnFutureOrderBoxItemSelectedListener mOnFutureOrderBoxItemSelectedListener = null;
    protected FullScreenButtonListener mOnFOTradeSelectBoxFullScreenButtonClickListener = null;

    /**
     * Created on the first non-null data list and reused after that; release clears and drops it.
     */
    protected FuturOrderButtonAdapter mAdapter = null;

    protected ViewGroup mFullScreenHeader = null;
    protected XIconButton mFullScreenBackBtn = null;
    protected XButton mFullScreenCancelBtn = null;
    protected UIFontTextView mFullScreenTitle = null;

    protected RelativeLayout mProgressBarLayout = null;
    protected ListView mListView = null;

    /**
     * Instance fields are initialised after super() returns and before initViews runs, so this
     * colour pair is ready when the title colour is set.
     */
    protected ColorPair GeneralTextColorPair = mUITheme.getUiColor(ColorIds.color_TRA_SelectBoxGeneralText);

    public static interface OnFutureOrderBoxCloseListener
    {
        void onClose();
    }

    public static interface OnFutureOrderBoxItemSelectedListener
    {
        void onItemSelected(SymbolQuery symbolQuery);
    }

    public void setOnFutureOrderBoxCloseListener(OnFutureOrderBoxCloseListener listener)
    {
        mOnFutureOrderBoxCloseListener = listener;
    }

    public void setOnFutureOrderBoxItemSelectedListener(OnFutureOrderBoxItemSelectedListener listener)
    {
        mOnFutureOrderBoxItemSelectedListener = listener;
    }

    public void setOnFOTradeSelectBoxFullScreenButtonClickListener(FullScreenButtonListener listener)
    {
        mOnFOTradeSelectBoxFullScreenButtonClickListener = listener;
    }

    public TradeSelectSymbolFutureOrderBox(Context context)
    {
        this(context, null);
    }

    public TradeSelectSymbolFutureOrderBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Runs after mInflater is assigned, which it needs to inflate the layout.
        initViews();
    }

    private void initViews()
    {
        //inflate the layout
        mContentView = (ViewGroup) mInflater.inflate(LAYOUT_TRADE_SELECT_SYMBOL_FUTURE_ORDER_BOX, null);
        addView(mContentView);

        ColorPair colorPair = mUITheme.getUiColor(ColorIds.color_TRA_FutureOrderBoxBG);
        setBackgroundColor(colorPair.background);

        mFullScreenHeader = (ViewGroup) mContentView.findViewById(ViewIds.id_trade_select_symbol_future_fullscreen_header);

        mFullScreenTitle = (UIFontTextView) mContentView.findViewById(ViewIds.id_trade_select_symbol_fullscreen_title);
        mFullScreenTitle.setTextColor(GeneralTextColorPair.foreground);

        mFullScreenCancelBtn = (XButton) mContentView.findViewById(ViewIds.id_trade_select_symbol_fullscreen_cancel_btn);
        // With no listener set, a tap on cancel does nothing.
        mFullScreenCancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnFOTradeSelectBoxFullScreenButtonClickListener != null)
                {
                    mOnFOTradeSelectBoxFullScreenButtonClickListener.onCancelBtnClick();
                }
            }
        });

        mFullScreenBackBtn = (XIconButton) mContentView.findViewById(ViewIds.id_trade_select_symbol_fullscreen_back_btn);

        mListView = (ListView) mContentView.findViewById(ID_TRADE_SELECT_SYMBOL_FUTURE_LIST);
        mProgressBarLayout = (RelativeLayout) mContentView.findViewById(ID_TRADE_SELECT_SYMBOL_FUTURE_PROGRESSBAR);

        // This box handles item clicks itself in onItemClick.
        mListView.setOnItemClickListener(this);

        // Must come after mFullScreenBackBtn is looked up above, because it dereferences that
        // field.
        bindBackButton();
    }

    /**
     * Call this when the box is discarded. Afterwards mListView and mProgressBarLayout are null,
     * so setFutureOrderDataList and setProgressVisible would throw, while setFullScreenTitle
     * returns early.
     */
    public void release()
    {
        clearReferences();
    }

    private void clearReferences()
    {
        mOnFutureOrderBoxCloseListener = null;
        mOnFutureOrderBoxItemSelectedListener = null;
        mOnFOTradeSelectBoxFullScreenButtonClickListener = null;

        if (mListView != null)
        {
            // The adapter is detached from the list before both references are dropped.
            mListView.setAdapter(null);
            mListView = null;
        }

        if (mAdapter != null)
        {
            mAdapter.clear();
            mAdapter = null;
        }

        mFullScreenHeader = null;
        mFullScreenBackBtn = null;
        mFullScreenCancelBtn = null;
        mFullScreenTitle = null;
        mProgressBarLayout = null;
    }

    public void setFullScreenTitle(String title)
    {
        if (mFullScreenTitle == null)
        {
            return;
        }

        // A null or empty title leaves the current text unchanged.
        if (!DjHelper.isNullOrEmpty(title))
        {
            mFullScreenTitle.setText(title);
        }
    }

    private void bindBackButton()
    {
        mFullScreenBackBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnFutureOrderBoxCloseListener != null)
                {
                    mOnFutureOrderBoxCloseListener.onClose();
                }
            }
        });
    }

    /**
     * Hiding uses INVISIBLE, so the indicator keeps its space; the visibility checks skip setting
     * a state that is already in place.
     */
    public void setProgressVisible(boolean show)
    {
        if (show)
        {
            if (mProgressBarLayout.getVisibility() != View.VISIBLE)
            {
                mProgressBarLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (mProgressBarLayout.getVisibility() == View.VISIBLE)
            {
                mProgressBarLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setFutureOrderDataList(List<ContractDetail> dataList)
    {
        // A null list is ignored and leaves the progress indicator as it was.
        if (dataList == null)
        {
            return;
        }

        logger.debug(TAG + "setFutureOrderDataList: row count : " + dataList.size());

        if (mAdapter == null)
        {
            mAdapter = new FuturOrderButtonAdapter(getContext(), LAYOUT_TRADE_ORDER_ROW, dataList);
        }
        else
        {
            // Later calls pass the new rows to the existing adapter rather than building a new
            // one.
            mAdapter.setDataList(dataList);
        }

        // The adapter is set again on every call, including when it already existed.
        mListView.setAdapter(mAdapter);

        setProgressVisible(false);
    }

    public void setGroup(String groupID)
    {
        mGroupId = groupID;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The adapter comes from the clicked list, which is the one setFutureOrderDataList fills.
        FuturOrderButtonAdapter adapter = (FuturOrderButtonAdapter) parent.getAdapter();
        ContractDetail data = adapter.getItemAt(position);
        SymbolQuery query = new SymbolQuery();
        // The last BaseSymbolInfo argument is always 0 here.
        query.symbolBaseInfo = new BaseSymbolInfo(data.getSymbolID(), data.getName(), data.getSpotType(), data.getSecondSpotType(), data.getState(), 0);
        // Both ids hold the current group id, which is null if setGroup was never called.
        query.navNodeID = mGroupId;
        query.listID = mGroupId;
        logger.debug(TAG + "onItemClick:" + mGroupId);
        if (mOnFutureOrderBoxItemSelectedListener != null)
        {
            mOnFutureOrderBoxItemSelectedListener.onItemSelected(query);
        }
    }
}
