/*
 * Builds three rows of toolbar radio buttons for an order form: product type (TT), account type
 * (OT) and time-in-force condition (Cond), each filled from the TradeDefaults entry for a trade
 * account and product type. Each update method resets its list, default and group, inflates one
 * tagged, labelled button per supported value, then passes the buttons to TradeButtonLayoutUtil.
 * That utility adds them once the group has a width and reports the final width to an overridable
 * hook. The find, select and get helpers map enum values to buttons through their tags, so they
 * only find buttons after that later layout pass.
 */
package com.garnebex.djmodetrade.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.DefaultTradeConditionItem;
import com.garnebex.djcoretrade.defaults.DefaultTradeOTItem;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.DefaultTradeTTItem;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djmodetrade.AppResources;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsBaseTradeOrderView extends LinearLayout {

    private static final Logger logger = LoggerFactory.getLogger(AbsBaseTradeOrderView.class);
    /**
     * Values and buttons are kept as parallel lists, so index i of mSupportTTList is the value
     * shown by index i of mSupportTTBtnList; the OT and Cond pairs below follow the same rule.
     */
    protected List<ProductType> mSupportTTList = new ArrayList<>();
    protected List<DJToolbarRadioButton> mSupportTTBtnList = new ArrayList<>();
    protected List<AccountType> mSupportOTList = new ArrayList<>();
    protected List<DJToolbarRadioButton> mSupportOTBtnList = new ArrayList<>();
    protected List<TimeInForce> mSupportCondList = new ArrayList<>();
    protected List<DJToolbarRadioButton> mSupportCondBtnList = new ArrayList<>();
    /**
     * Default selections for each row, reset to None at the start of an update and set from the
     * TradeDefaults item after the buttons are built.
     */
    protected ProductType mDefaultTT;
    protected AccountType mDefaultOT;
    protected TimeInForce mDefaultCond;
    protected LayoutInflater mInflater;

    public AbsBaseTradeOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflater is fetched once here and reused by every update method to create one radio
        // button per supported value.
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rebuilds the TT row: the group is emptied right away but the new buttons are added only
     * after a later global layout, so selecting a TT must wait until onTTSelected has run.
     */
    protected void updateTTButtons(TradeAccount tradeAccount, com.garnebex.djcore.data.trade.ProductType productType, final DJRadioGroup radioGroup) {
        // The value list is replaced with a new list while the button list is cleared in place, so
        // a layout listener still holding mSupportTTBtnList sees the new buttons rather than the
        // old ones.
        mSupportTTList = new ArrayList<>();
        mSupportTTBtnList.clear();
        mDefaultTT = ProductType.None;

        DefaultTradeTTItem data = TradeDefaults.getDefaultTradeTTItem(tradeAccount, productType);
        // A disabled row is hidden with INVISIBLE, which keeps its space in the form; its buttons
        // are still built and laid out.
        if (!data.enable) {
            radioGroup.setVisibility(View.INVISIBLE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
        }

        // Emptying the group matters because the layout listener returns without adding anything
        // if the group already has children.
        radioGroup.removeAllViews();

        //Initialize list of trading type
        for (ProductType tt : data.list) {
            mSupportTTList.add(tt);
        }

        //Add radio buttons
        for (int i = 0; i < mSupportTTList.size(); i++) {
            ProductType tt = mSupportTTList.get(i);
            DJToolbarRadioButton buttonView = (DJToolbarRadioButton) mInflater.inflate(
                    AppResources.LayoutIds.layout_trade_order_radio_btn, null);

            // With ENABLE_PATENT each button gets the single background; otherwise position
            // decides, so three buttons get left, middle and right, two get left and right, and a
            // lone button gets left because index 0 is checked first.
            if (AppConfig.ENABLE_PATENT) {
                buttonView.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_single);
            } else {
                if (i == 0) { //left
                    buttonView.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_left);
                } else {
                    if (i == mSupportTTList.size() - 1) { //right
                        buttonView.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_right);
                    } else { //middle
                        buttonView.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_middle);
                    }
                }
            }

            // Each known product type maps to its string resource; any other value gets an empty
            // label.
            buttonView.setTimeText(
                    tt == ProductType.STK_NORMAL ? getContext().getResources().getString(AppResources.StringIds.string_tt_normal) :
                            tt == ProductType.STK_AFTER ? getContext().getResources().getString(AppResources.StringIds.string_tt_after) :
                                    tt == ProductType.STK_ODD ? getContext().getResources().getString(AppResources.StringIds.string_tt_odd) :
                                            tt == ProductType.STK_EMG ? getContext().getResources().getString(AppResources.StringIds.string_tt_set) :
                                                    "");
            // The tag holds the enum value, which findTTButton and getTTByViewId read back later.
            buttonView.setTag(tt);
            mSupportTTBtnList.add(buttonView);
        }
        mDefaultTT = data.tt;

        //Update radio group layout
        DJToolbarRadioButton firstButton = mSupportTTBtnList.size() > 0 ? mSupportTTBtnList.get(0) : null;
        final int ttBtnWidth = TradeButtonLayoutUtil.measureButtonWidth(getContext(), firstButton);
        logger.debug("updateTTButtonGroupVisibility, tradeAccount={}, visibleTTBtnList.size={}, ttBtnWidth={}", tradeAccount, mSupportTTBtnList.size(), ttBtnWidth);
        // The listener runs once the group has a positive width and forwards the final per-button
        // width, which may be smaller than ttBtnWidth, to onTTSelected.
        TradeButtonLayoutUtil.layoutButtons(ttBtnWidth, radioGroup, mSupportTTBtnList, new OnSelectedListener() {
            @Override
            public void onSelected(int width) {
                AbsBaseTradeOrderView.this.onTTSelected(width);
            }
        });

    }

    /**
     * Searches the group's view tree for the view whose tag equals pt, returning null if the group
     * is null or no button carries that value.
     */
    protected DJToolbarRadioButton findTTButton(DJRadioGroup radioGroup, ProductType pt) {
        if (radioGroup != null) {
            DJToolbarRadioButton btn = (DJToolbarRadioButton) radioGroup.findViewWithTag(pt);
            if (btn != null) {
                return btn;
            }
        }
        return null;
    }

    /**
     * Does nothing for a null value, a null group or a value without a button; otherwise checks
     * the button through its view id.
     */
    protected void selectTTButton(DJRadioGroup radioGroup, ProductType pt) {
        if (pt != null) {
            DJToolbarRadioButton btn = findTTButton(radioGroup, pt);
            if (radioGroup != null && btn != null) {
                radioGroup.check(btn.getId());
            }
        }
    }

    /**
     * Rebuilds the OT row the same way as updateTTButtons; the one addition is that some buttons
     * can be GONE, and the layout step leaves those out of the group.
     */
    protected void updateOTButtons(TradeAccount tradeAccount, com.garnebex.djcore.data.trade.ProductType productType, DJRadioGroup radioGroup) {
        mSupportOTList = new ArrayList<>();
        mSupportOTBtnList.clear();
        mDefaultOT = AccountType.None;

        DefaultTradeOTItem data = TradeDefaults.getDefaultTradeOTItem(tradeAccount, productType);
        // A disabled row keeps its space because INVISIBLE is used rather than GONE.
        if (!data.enable) {
            radioGroup.setVisibility(View.INVISIBLE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
        }

        // The group must be empty or the pending layout listener will skip adding the new buttons.
        radioGroup.removeAllViews();

        //Initialize list of order type
        for (AccountType tt : data.list) {
            mSupportOTList.add(tt);
        }

        //Add radio buttons
        for (int i = 0; i < mSupportOTList.size(); i++) {
            AccountType tt = mSupportOTList.get(i);
            DJToolbarRadioButton buttonView = (DJToolbarRadioButton) mInflater.inflate(
                    AppResources.LayoutIds.layout_trade_order_radio_btn, null);

            // Backgrounds are picked by index over all supported values, including any button
            // later set to GONE.
            if (AppConfig.ENABLE_PATENT) {
                buttonView.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_single);
            } else {
                if (i == 0) { //left
                    buttonView.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_left);
                } else {
                    if (i == mSupportOTList.size() - 1) { //right
                        buttonView.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_right);
                    } else { //middle
                        buttonView.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_middle);
                    }
                }
            }

            // Cash, margin and the four F_ account types map to string resources; any other value
            // gets an empty label.
            buttonView.setTimeText(
                    tt == AccountType.STK_CASH ? getContext().getResources().getString(AppResources.StringIds.string_ot_cash_s) :
                            tt == AccountType.STK_MARGIN_LONG ? getContext().getResources().getString(AppResources.StringIds.string_ot_margin_long_s) :
                                    tt == AccountType.STK_MARGIN_SHORT ? getContext().getResources().getString(AppResources.StringIds.string_ot_margin_short_s) :
                                            tt == AccountType.F_AUTO ? getContext().getResources().getString(AppResources.StringIds.string_ot_auto) :
                                                    tt == AccountType.F_OPENINT ? getContext().getResources().getString(AppResources.StringIds.string_ot_openint) :
                                                            tt == AccountType.F_OFFSET ? getContext().getResources().getString(AppResources.StringIds.string_ot_offset) :
                                                                    tt == AccountType.F_DAYTRADE ? getContext().getResources().getString(AppResources.StringIds.string_ot_f_daytrade) :
                                                                            "");
            buttonView.setTag(tt);
            // For Stock products the STK_DAYTRADE button is set GONE; it stays in
            // mSupportOTBtnList but filterVisibleButtons drops it, so it is never added to the
            // group and takes no width.
            if (productType == com.garnebex.djcore.data.trade.ProductType.Stock && tt == AccountType.STK_DAYTRADE) {
                buttonView.setVisibility(View.GONE);
            } else {
                buttonView.setVisibility(View.VISIBLE);
            }
            mSupportOTBtnList.add(buttonView);
        }
        // The default is taken from TradeDefaults as is, even when its button is hidden.
        mDefaultOT = data.ot;

        //Update radio group layout
        DJToolbarRadioButton firstButton = mSupportOTBtnList.size() > 0 ? mSupportOTBtnList.get(0) : null;
        // With an empty list no button is measured and the width is 0.
        final int otBtnWidth = TradeButtonLayoutUtil.measureButtonWidth(getContext(), firstButton);
        logger.debug("updateOTButtonGroupVisibility, tradeAccount={}, mSupportOTBtnList.size={}, otBtnWidth={}", tradeAccount, mSupportOTBtnList.size(), otBtnWidth);
        TradeButtonLayoutUtil.layoutButtons(otBtnWidth, radioGroup, mSupportOTBtnList, new OnSelectedListener() {
            @Override
            public void onSelected(int width) {
                AbsBaseTradeOrderView.this.onOTSelected(width);
            }
        });
    }

    /**
     * Walks only the group's direct children and compares tags by identity, which works because
     * the tags are enum constants; returns null for a null group or no match.
     */
    protected DJToolbarRadioButton findOTButton(DJRadioGroup radioGroup, AccountType ot) {
        if (radioGroup != null) {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                if (radioGroup.getChildAt(i) != null) {
                    DJToolbarRadioButton btn = (DJToolbarRadioButton) radioGroup.getChildAt(i);
                    AccountType tag = (AccountType) btn.getTag();
                    if (tag == ot) {
                        return btn;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Skips a null value and a missing button; otherwise checks the found button by its view id.
     */
    protected void selectOTButton(DJRadioGroup radioGroup, AccountType ot) {
        if (ot != null) {
            DJToolbarRadioButton btn = findOTButton(radioGroup, ot);
            if (radioGroup != null && btn != null) {
                radioGroup.check(btn.getId());
            }
        }
    }

    /**
     * Enables or disables one OT button; a value without a button in the group is ignored.
     */
    protected void setOTButtonEnabled(DJRadioGroup radioGroup, AccountType ot, boolean enable) {
        DJToolbarRadioButton btn = findOTButton(radioGroup, ot);
        if (btn != null) {
            btn.setEnabled(enable);
        }
    }

    /**
     * Rebuilds the Cond row with the same steps and timing as updateTTButtons; all buttons stay
     * visible.
     */
    protected void updateCondButtons(TradeAccount tradeAccount, com.garnebex.djcore.data.trade.ProductType productType, DJRadioGroup radioGroup) {
        mSupportCondList = new ArrayList<>();
        mSupportCondBtnList.clear();
        mDefaultCond = TimeInForce.None;

        DefaultTradeConditionItem data = TradeDefaults.getDefaultTradeConditionItem(tradeAccount, productType);
        // INVISIBLE keeps the row's space when the condition choice is disabled.
        if (!data.enable) {
            radioGroup.setVisibility(View.INVISIBLE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
        }

        // Required before layoutButtons, whose listener adds nothing to a non-empty group.
        radioGroup.removeAllViews();

        //Initialize list of order condition
        for (TimeInForce tt : data.list) {
            mSupportCondList.add(tt);
        }

        //Add radio buttons
        for (int i = 0; i < mSupportCondList.size(); i++) {
            TimeInForce tt = mSupportCondList.get(i);
            DJToolbarRadioButton buttonView = (DJToolbarRadioButton) mInflater.inflate(
                    AppResources.LayoutIds.layout_trade_order_radio_btn, null);

            if (AppConfig.ENABLE_PATENT) {
                buttonView.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_single);
            } else {
                if (i == 0) { //left
                    buttonView.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_left);
                } else {
                    if (i == mSupportCondList.size() - 1) { //right
                        buttonView.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_right);
                    } else { //middle
                        buttonView.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_middle);
                    }
                }
            }

            // ROD, FOK, IOC and AON map to string resources; any other value gets an empty label.
            buttonView.setTimeText(
                    tt == TimeInForce.ROD ? getContext().getResources().getString(AppResources.StringIds.string_cond_rod) :
                            tt == TimeInForce.FOK ? getContext().getResources().getString(AppResources.StringIds.string_cond_fok) :
                                    tt == TimeInForce.IOC ? getContext().getResources().getString(AppResources.StringIds.string_cond_ioc) :
                                            tt == TimeInForce.AON ? getContext().getResources().getString(AppResources.StringIds.string_cond_aon) :
                                                    "");
            buttonView.setTag(tt);
            mSupportCondBtnList.add(buttonView);
        }
        // The default is recorded before layout, so it is available even while the group is still
        // empty.
        mDefaultCond = data.cond;

        //Update radio group layout
        DJToolbarRadioButton firstButton = mSupportCondBtnList.size() > 0 ? mSupportCondBtnList.get(0) : null;
        // An empty condition list yields a width of 0 because no button is measured.
        final int condBtnWidth = TradeButtonLayoutUtil.measureButtonWidth(getContext(), firstButton);
        logger.debug("updateOTButtonGroupVisibility, tradeAccount={}, mSupportCondBtnList.size={}, condBtnWidth={}", tradeAccount, mSupportCondBtnList.size(), condBtnWidth);
        // The final width reaches onCondSelected only after the group has been laid out with a
        // positive width.
        TradeButtonLayoutUtil.layoutButtons(condBtnWidth, radioGroup, mSupportCondBtnList, new OnSelectedListener() {
            @Override
            public void onSelected(int width) {
                AbsBaseTradeOrderView.this.onCondSelected(width);
            }
        });
    }

    /**
     * Same direct-child scan as findOTButton, matching on the TimeInForce tag; null when nothing
     * matches.
     */
    protected DJToolbarRadioButton findCondButton(DJRadioGroup radioGroup, TimeInForce cond) {
        if (radioGroup != null) {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                if (radioGroup.getChildAt(i) != null) {
                    DJToolbarRadioButton btn = (DJToolbarRadioButton) radioGroup.getChildAt(i);
                    TimeInForce tag = (TimeInForce) btn.getTag();
                    if (tag == cond) {
                        return btn;
                    }
                }
            }
        }

        return null;
    }

    /**
     * A null condition, null group or missing button leaves the current check unchanged.
     */
    protected void selectCondButton(DJRadioGroup radioGroup, TimeInForce cond) {
        if (cond != null) {
            DJToolbarRadioButton btn = findCondButton(radioGroup, cond);
            if (radioGroup != null && btn != null) {
                radioGroup.check(btn.getId());
            }
        }
    }

    /**
     * Maps a checked view id back to its ProductType through the button tag; returns null when the
     * group has no view with that id.
     */
    protected ProductType getTTByViewId(DJRadioGroup radioGroup, int viewId) {
        DJToolbarRadioButton btn = (DJToolbarRadioButton) radioGroup.findViewById(viewId);
        if (btn != null) {
            return (ProductType) btn.getTag();
        } else {
            return null;
        }
    }

    /**
     * Maps a checked view id back to its AccountType; null when no view has that id.
     */
    protected AccountType getOTByViewId(DJRadioGroup radioGroup, int viewId) {
        DJToolbarRadioButton btn = (DJToolbarRadioButton) radioGroup.findViewById(viewId);
        if (btn != null) {
            return (AccountType) btn.getTag();
        } else {
            return null;
        }
    }

    /**
     * Maps a checked view id back to its TimeInForce; null when no view has that id.
     */
    protected TimeInForce getCondByViewId(DJRadioGroup radioGroup, int viewId) {
        DJToolbarRadioButton btn = (DJToolbarRadioButton) radioGroup.findViewById(viewId);
        if (btn != null) {
            return (TimeInForce) btn.getTag();
        } else {
            return null;
        }
    }

    /**
     * Hooks called from the layout listener with the final button width once a row's buttons are
     * in the group; empty here, for subclasses to override.
     */
    protected void onTTSelected(int width) {}

    protected void onOTSelected(int width) {}

    protected void onCondSelected(int width) {}
}
