/*
 * Shows one row per contract with its display date in the middle and a left and a right order
 * button, whose look and enabled state come from a per-position LegState held by a
 * RangeSelectionManager built over the same list. The TradeSide mode decides the colors: in Buy
 * mode the left button uses the sell backgrounds and the right button the buy ones, and Sell mode
 * swaps them. Touch listeners draw a press highlight. On release they toggle the selection in the
 * manager, report the row's data or null to the listener for the current mode, and call
 * notifyDataSetChanged so that getView redraws every row from the new states. Whenever the list
 * changes, the manager has to be rebuilt, which setDataList and refresh do. setMode must run
 * before rows with data are bound, because both binding and the touch handlers call mMode.equals.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.trade.option.TradeSide;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.trade.symbolselect.state.LegState;
import com.garnebex.djcoreview.view.ResourceIds.ColorIds;
import com.garnebex.djcoreview.view.ResourceIds.DrawableRes;
import com.garnebex.djcoreview.view.ResourceIds.IdRes;
import com.garnebex.djcoreview.widget.button.PressHighlight;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djcoretrade.symbol2.ContractDetail;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class FuturemOrderAdapter extends BaseAdapter {

    private static final Logger logger = LoggerFactory.getLogger(FuturemOrderAdapter.class);

    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * Receives left and right button events while the mode is Buy; the argument is the row's
     * contract when a button becomes selected and null when it is deselected.
     */
    public interface BuyOrderListener {
        void onLeftOrder2(ContractDetail data);

        void onRightOrder2(ContractDetail data);
    }

    /**
     * Same contract as BuyOrderListener, used while the mode is Sell.
     */
    public interface SellOrderListener {
        void onLeftOrder(ContractDetail data);

        void onRightOrder(ContractDetail data);
    }

    static class OrderRowHolder {
        UIFontTextView centerField;
        LinearLayout leftField;
        Button leftButton;
        LinearLayout rightField;
        Button rightButton;
        /**
         * Set on every bind, so the touch listeners, which capture the holder rather than a
         * position, read the position that the recycled row shows now.
         */
        int mPosition = 0;

        public void setPosition(int position) {
            mPosition = position;
        }

        public int getPosition() {
            return mPosition;
        }
    }

    protected static final int ID_FUTUREM_ORDER_RIGHT_FIELD = IdRes.id_trade_select_symbol_futurem_list_right_field;
    protected static final int ID_FUTUREM_ORDER_LEFT_FIELD = IdRes.id_trade_select_symbol_futurem_list_left_field;
    protected static final int ID_FUTUREM_ORDER_RIGHT_BTN = IdRes.id_trade_select_symbol_futurem_list_right_btn;
    protected static final int ID_FUTUREM_ORDER_LEFT_BTN = IdRes.id_trade_select_symbol_futurem_list_left_btn;
    protected static final int ID_FUTUREM_ORDER_CENTER_FIELD = IdRes.id_trade_symbol_search_Futurem_list_center_field;

    private final String TAG = this.getClass().getSimpleName();

    protected Context mContext = null;
    protected LayoutInflater mInflater = null;
    protected List<ContractDetail> mDataList = null;
    protected int mResourceId = 0;
    protected TradeSide mMode = null;

    protected Drawable mSellBG = null;
    protected Drawable mBuyBG = null;


    protected Drawable mSellCheckBG = null;
    protected Drawable mBuyCheckBG = null;
    protected Drawable mDisableBG = null;
    /**
     * State-list background built in initBackgrounds; getView gives it only to the left button of
     * a newly inflated row, and the per-state backgrounds chosen during binding replace it.
     */
    protected Drawable mTotalSellBG = null;

    /**
     * Source of the LegState for each position. It must be built from the current mDataList, so
     * every path that assigns the list also replaces it.
     */
    protected RangeSelectionManager mDataHandler = null;

    protected BuyOrderListener mOnBuyModeOrderListener = null;
    protected SellOrderListener mOnSellModeOrderListener = null;

    /**
     * Read once per adapter from the theme; its foreground is applied to the date text of each
     * newly inflated row.
     */
    protected ColorPair GeneralTextColorPair = mUITheme.getUiColor(ColorIds.color_TRA_SelectBoxGeneralText);

    public FuturemOrderAdapter(Context context, int resourceId, List<ContractDetail> dataList) {
        mContext = context;
        mDataList = dataList;
        mResourceId = resourceId;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Both helpers read fields set just above: initBackgrounds needs mContext and
        // initDataHandler needs mDataList.
        initBackgrounds();
        initDataHandler();
    }

    public void setOnBuyModeOrderListener(BuyOrderListener listener) {
        mOnBuyModeOrderListener = listener;
    }

    public void setOnSellModeOrderListener(SellOrderListener listener) {
        mOnSellModeOrderListener = listener;
    }

    /**
     * Loads the five plain backgrounds and composes mTotalSellBG. StateListDrawable shows the
     * first entry whose listed states are all present, so the order matters. Pressed and selected
     * gives the checked layer with the highlight on top, and pressed and enabled gives the plain
     * sell layer with the highlight. Without a press, selected gives the checked background and
     * enabled gives the plain one. For example, an enabled, selected, unpressed button skips both
     * pressed entries and matches the third.
     */
    private void initBackgrounds() {
        mSellBG = mContext.getResources().getDrawable(DrawableRes.futurem_sell_item);
        mBuyBG = mContext.getResources().getDrawable(DrawableRes.futurem_buy_item);
        mSellCheckBG = mContext.getResources().getDrawable(DrawableRes.futurem_checksell_item);
        mBuyCheckBG = mContext.getResources().getDrawable(DrawableRes.futurem_checkbuy_item);
        mDisableBG = mContext.getResources().getDrawable(DrawableRes.futurem_null_item);

        // One highlight instance is the top layer of both pressed layers.
        PaintDrawable highlight = PressHighlight.createHighlightDrawable();

        StateListDrawable sellDrawable = new StateListDrawable();
        Drawable[] sellCheckDrawables = { mSellCheckBG, highlight };
        LayerDrawable sellCheckLayerDrawable = new LayerDrawable(sellCheckDrawables);
        Drawable[] sellEnableDrawables = { mSellBG, highlight };
        LayerDrawable sellEnableLayerDrawable = new LayerDrawable(sellEnableDrawables);

        sellDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_selected}, sellCheckLayerDrawable);
        sellDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, sellEnableLayerDrawable);
        sellDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, mSellCheckBG);
        sellDrawable.addState(new int[]{android.R.attr.state_selected}, mSellCheckBG);
        sellDrawable.addState(new int[]{android.R.attr.state_enabled}, mSellBG);
        mTotalSellBG = sellDrawable;
    }

    private void initDataHandler() {
        mDataHandler = new RangeSelectionManager(mDataList);
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the manager with a new one over the current list, so nothing held by the previous
     * instance carries over, then rebinds.
     */
    public void refresh() {
        mDataHandler = new RangeSelectionManager(mDataList);
        notifyDataSetChanged();
    }

    /**
     * Drops every reference the adapter holds. It also empties the caller's list, because
     * mDataList is that same list, not a copy. After this call getCount returns zero, because the
     * list is null.
     */
    public void release() {
        mOnBuyModeOrderListener = null;
        mOnSellModeOrderListener = null;
        mSellBG = null;
        mBuyBG = null;
        mSellCheckBG = null;
        mBuyCheckBG = null;
        mDisableBG = null;
        mTotalSellBG = null;
        mDataHandler = null;
        mContext = null;
        mInflater = null;
        mResourceId = 0;
        mMode = null;

        if (mDataList != null) {
            mDataList.clear();
            // Observers are told while the emptied list is still held, so the count they read is
            // zero.
            notifyDataSetChanged();
            mDataList = null;
        }
    }

    public void setDataList(List<ContractDetail> dataList) {
        mDataList = dataList;
        // A new list gets a new manager so that LegState positions match the new rows.
        mDataHandler = new RangeSelectionManager(mDataList);
        notifyDataSetChanged();
    }

    /**
     * Changes only which background set each side uses; the rebind applies it to every visible
     * row.
     */
    public void setMode(TradeSide mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Returns zero if the list is null, for example after release().
     */
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public View getView(final int position, View rowView, ViewGroup parent) {
        OrderRowHolder holder;
        if (rowView == null) {

            // Inflated without a parent, then given its holder as tag so that recycled rows skip
            // the lookups below.
            rowView = mInflater.inflate(mResourceId, null);

            holder = new OrderRowHolder();

            holder.leftField = (LinearLayout) rowView.findViewById(ID_FUTUREM_ORDER_LEFT_FIELD);
            holder.rightField = (LinearLayout) rowView.findViewById(ID_FUTUREM_ORDER_RIGHT_FIELD);

            holder.leftButton = (Button) rowView.findViewById(ID_FUTUREM_ORDER_LEFT_BTN);
            holder.rightButton = (Button) rowView.findViewById(ID_FUTUREM_ORDER_RIGHT_BTN);

            holder.centerField = (UIFontTextView) rowView.findViewById(ID_FUTUREM_ORDER_CENTER_FIELD);
            holder.centerField.setTextColor(GeneralTextColorPair.foreground);

            rowView.setTag(holder);

            holder.setPosition(position);

            setButtonBackground(holder.leftButton, mTotalSellBG);

        } else {
            holder = (OrderRowHolder) rowView.getTag();

            holder.setPosition(position);
        }

        // Installed on every bind, so each call replaces the listeners left on a recycled row's
        // buttons.
        setupOrderButtonListeners(holder);


        // Both can be null after release; in that case the row is returned without text or button
        // updates.
        if (mDataList != null && mDataHandler != null) {

            holder.centerField.setText(mDataList.get(position).getDisplayDate());

            // Each side falls into one of three cases. Available but not selected shows the plain
            // background and stays enabled. Selected shows the checked background and stays
            // enabled whatever its status. Otherwise the disabled background is shown and the
            // button is disabled. For example, a left state with status true and selected true
            // takes the second case and draws the checked background. A mode other than Buy or
            // Sell leaves both buttons as they were.
            if (mMode.equals(TradeSide.Buy)) {
                LegState state = mDataHandler.getSymbolState(position);
                if (state != null) {
                    // Left Button Setting
                    if (state.isLeftStatus() && !state.isLeftSelected()) {
                        setButtonBackground(holder.leftButton, mSellBG);
                        holder.leftButton.setEnabled(true);
                    } else if (state.isLeftSelected()) {
                        setButtonBackground(holder.leftButton, mSellCheckBG);
                        holder.leftButton.setEnabled(true);
                    } else {
                        setButtonBackground(holder.leftButton, mDisableBG);
                        holder.leftButton.setEnabled(false);
                    }

                    // Right Button Setting
                    if (state.isRightStatus() && !state.isRightSelected()) {
                        setButtonBackground(holder.rightButton, mBuyBG);
                        holder.rightButton.setEnabled(true);
                    } else if (state.isRightSelected()) {
                        setButtonBackground(holder.rightButton, mBuyCheckBG);
                        holder.rightButton.setEnabled(true);
                    } else {
                        setButtonBackground(holder.rightButton, mDisableBG);
                        holder.rightButton.setEnabled(false);
                    }

                }
            } else if (mMode.equals(TradeSide.Sell)) {
                // Same three cases as Buy mode with the colors swapped: the left button draws the
                // buy backgrounds and the right button the sell backgrounds.
                LegState state = mDataHandler.getSymbolState(position);
                if (state != null) {
                    // Left Button Setting
                    if (state.isLeftStatus() && !state.isLeftSelected()) {
                        setButtonBackground(holder.leftButton, mBuyBG);
                        holder.leftButton.setEnabled(true);
                    } else if (state.isLeftSelected()) {
                        setButtonBackground(holder.leftButton, mBuyCheckBG);
                        holder.leftButton.setEnabled(true);
                    } else {
                        setButtonBackground(holder.leftButton, mDisableBG);
                        holder.leftButton.setEnabled(false);
                    }

                    // Right Button Setting
                    if (state.isRightStatus() && !state.isRightSelected()) {
                        setButtonBackground(holder.rightButton, mSellBG);
                        holder.rightButton.setEnabled(true);
                    } else if (state.isRightSelected()) {
                        setButtonBackground(holder.rightButton, mSellCheckBG);
                        holder.rightButton.setEnabled(true);
                    } else {
                        setButtonBackground(holder.rightButton, mDisableBG);
                        holder.rightButton.setEnabled(false);
                    }
                }
            }
        }
        return rowView;
    }

    @SuppressWarnings("deprecation")
    private void setButtonBackground(Button button, Drawable drawable) {
        ViewUtils.setBackground(button, drawable);
    }

    /**
     * Builds fresh anonymous listeners bound to this holder on each call. Android only calls a
     * touch listener on an enabled view, so disabled buttons never reach these handlers. Returning
     * true from onTouch consumes every event, so the button's own touch handling does not run. The
     * highlight is therefore added by hand on ACTION_DOWN as a LayerDrawable over the current
     * background, and ACTION_UP or ACTION_CANCEL puts layer 0 back when the background is a
     * LayerDrawable.
     */
    private void setupOrderButtonListeners(final OrderRowHolder holder) {

        logger.debug(TAG + " setupOrderButtonClickListener");

        holder.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.leftButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Read before any change, so on release it is the layered drawable set on
                // ACTION_DOWN when that event came first.
                Drawable d = v.getBackground();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        logger.debug(TAG + " leftButton  ACTION_DOWN");
                        Drawable[] layers = new Drawable[2];
                        layers[0] = d;
                        layers[1] = PressHighlight.createHighlightDrawable();
                        LayerDrawable layerDrawable = new LayerDrawable(layers);
                        setButtonBackground((Button) v, layerDrawable);
                        break;
                    // ACTION_UP restores layer 0, and the notifyDataSetChanged that follows a
                    // successful toggle rebinds the row and resets its background.
                    case MotionEvent.ACTION_CANCEL:
                        // restore the background that was under the press highlight
                        if (d instanceof LayerDrawable) {
                            LayerDrawable layerDrawable_cancel = (LayerDrawable) d;
                            Drawable backUp = layerDrawable_cancel.getDrawable(0);
                            setButtonBackground((Button) v, backUp);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // restore the background that was under the press highlight
                        if (d instanceof LayerDrawable) {
                            setButtonBackground((Button) v, ((LayerDrawable) d).getDrawable(0));
                        }
                        // A position with no state has nothing to toggle.
                        LegState leftState = mDataHandler == null ? null : mDataHandler.getSymbolState(holder.getPosition());
                        if (leftState == null) {
                            break;
                        }
                        logger.debug(TAG + " leftButton ACTION_UP enable = " + v.isEnabled() + ", isSelected = " + leftState.isLeftSelected());
                        // Toggling needs isLeftStatus to be true; a selected left button whose
                        // status is false is drawn enabled by getView, but a tap leaves it
                        // unchanged.
                        if (v.getId() == ID_FUTUREM_ORDER_LEFT_BTN) {
                            if (mDataHandler.getSymbolState(holder.getPosition()).isLeftStatus()) {
                                if (!mDataHandler.getSymbolState(holder.getPosition()).isLeftSelected()) {
                                    // Selecting passes false and deselecting passes true to
                                    // setBuySelection. The left button always uses the buy
                                    // selection call and the right button the sell one, whatever
                                    // the mode.
                                    mDataHandler.setBuySelection(holder.getPosition(), false);
                                    if (mMode.equals(TradeSide.Buy)) {
                                        if (mOnBuyModeOrderListener != null) {
                                            // Reports the row's data, read back from the state
                                            // after the selection change.
                                            mOnBuyModeOrderListener.onLeftOrder2(mDataHandler.getSymbolState(holder.getPosition()).getData());
                                        }
                                    } else if (mMode.equals(TradeSide.Sell)) {
                                        if (mOnSellModeOrderListener != null) {
                                            mOnSellModeOrderListener.onLeftOrder(mDataHandler.getSymbolState(holder.getPosition()).getData());
                                        }
                                    }
                                } else {

                                    mDataHandler.setBuySelection(holder.getPosition(), true);
                                    if (mMode.equals(TradeSide.Buy)) {
                                        if (mOnBuyModeOrderListener != null)
                                            mOnBuyModeOrderListener.onLeftOrder2(null);
                                    } else if (mMode.equals(TradeSide.Sell)) {
                                        if (mOnSellModeOrderListener != null)
                                            mOnSellModeOrderListener.onLeftOrder(null);
                                    }
                                }
                                // Rebinding every visible row lets getView redraw backgrounds from
                                // whatever states the manager now holds, which covers any other
                                // rows the selection call changed.
                                notifyDataSetChanged();
                            }

                        }
                        break;
                }
                return true;
            }
        });
        holder.rightButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Drawable d = v.getBackground();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        logger.debug(TAG + " leftButton  ACTION_DOWN");
                        Drawable[] layers = new Drawable[2];
                        layers[0] = d;
                        layers[1] = PressHighlight.createHighlightDrawable();
                        LayerDrawable layerDrawable = new LayerDrawable(layers);
                        setButtonBackground((Button) v, layerDrawable);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // restore the background that was under the press highlight
                        if (d instanceof LayerDrawable) {
                            LayerDrawable layerDrawable_cancel = (LayerDrawable) d;
                            Drawable backUp = layerDrawable_cancel.getDrawable(0);
                            setButtonBackground((Button) v, backUp);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        logger.debug(TAG + " rightButton ACTION_UP");
                        // restore the background that was under the press highlight
                        if (d instanceof LayerDrawable) {
                            setButtonBackground((Button) v, ((LayerDrawable) d).getDrawable(0));
                        }
                        // A row without a manager or a LegState has nothing to toggle.
                        LegState rightState = mDataHandler == null ? null : mDataHandler.getSymbolState(holder.getPosition());
                        // The right button toggles only when its state exists, its status is true
                        // and the event came from the right button id. The flow then mirrors the
                        // left button, using setSellSelection and the right-order callbacks.
                        if (rightState != null && rightState.isRightStatus() && v.getId() == ID_FUTUREM_ORDER_RIGHT_BTN) {
                            if (!mDataHandler.getSymbolState(holder.getPosition()).isRightSelected()) {
                                mDataHandler.setSellSelection(holder.getPosition(), false);
                                if (mMode.equals(TradeSide.Buy)) {
                                    if (mOnBuyModeOrderListener != null) {
                                        mOnBuyModeOrderListener.onRightOrder2(mDataHandler.getSymbolState(holder.getPosition()).getData());
                                    }
                                } else if (mMode.equals(TradeSide.Sell)) {
                                    if (mOnSellModeOrderListener != null) {
                                        mOnSellModeOrderListener.onRightOrder(mDataHandler.getSymbolState(holder.getPosition()).getData());
                                    }
                                }
                            } else {

                                mDataHandler.setSellSelection(holder.getPosition(), true);
                                if (mMode.equals(TradeSide.Buy)) {
                                    if (mOnBuyModeOrderListener != null)
                                        mOnBuyModeOrderListener.onRightOrder2(null);
                                } else if (mMode.equals(TradeSide.Sell)) {
                                    if (mOnSellModeOrderListener != null)
                                        mOnSellModeOrderListener.onRightOrder(null);
                                }

                            }
                            // Runs only when a toggle happened, so a tap on an unavailable button
                            // causes no rebind.
                            notifyDataSetChanged();
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public Object getItem(int position) {
        // Returns null and item id 0 for every position; the rows are read from mDataList
        // directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


}
