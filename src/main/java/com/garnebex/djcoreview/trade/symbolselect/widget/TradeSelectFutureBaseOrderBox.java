/*
 * An abstract full-screen futures symbol picker that swaps between two panels, a select box
 * (mSymbolSelectBox) and a search view (mSymbolSearchView); nothing here assigns either panel a
 * non-null value. A caller sets the data service, trade type and mode, and then a group id through
 * setParams or the setters. setGroupId chooses the panel, then either passes contract data to the
 * subclass through setFutureData or calls loadGroup. When the symbol tree is not yet available,
 * loadGroup registers a GroupHelper on DataEventDispatcher and retries when a matching Group event
 * arrives. hide() releases the service, provider and helper, and sets mIsDestroy so that pending
 * animation callbacks do nothing.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.IContractProvider;
import com.garnebex.djcore.data.trade.option.IFutureContract;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.text.RCTextView;
import com.garnebex.djcoretrade.symbol.SymbolInfo;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoretrade.symbol2.SymbolChangeInfo;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TradeSelectFutureBaseOrderBox extends FrameLayout implements BackPressListener, TradeSymbolSelectView {
    
    private static final Logger logger = LoggerFactory.getLogger(TradeSelectFutureBaseOrderBox.class);
    
    /**
     * Keys for the Map form of setParams: FutureTradeMode must map to a TradeSide and GroupId to a
     * String, because setParams casts each value to those types.
     */
    public static enum ParamKey {
        
        FutureTradeMode,
        GroupId
    }

    /**
     * Shared theme instance, read in initViews to paint the box background.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    
    protected LayoutInflater mInflater ;
    protected String mGroupId;
    protected TradeSide mMode;
    protected ProductType mTradeType;
    protected ViewGroup mFullScreenHeader;
    protected ViewGroup mFullScreenCancelBtn;
    protected ViewGroup mFullScreenTitleContainer;
    protected RCTextView mFullScreenTitle;
    protected ViewGroup mFullScreenBackBtn;
    protected View mFullScreenResetBtn;
    protected View mFullScreenCommitBtn;


    protected TradeRefreshListener mOnFutureOrderBoxCloseListener;
    protected TradeRefreshListener mOnFutureOrderBoxCloseListenerForFoMenu;
    protected FullScreenButtonListener mOnFOTradeSelectBoxFullScreenButtonClickListener;
    /**
     * Holds either the caller's listener as given or, for an OnOptionSymbolSelectedListener, the
     * wrapper built in setOnFutureOrderBoxItemSelectedListener.
     */
    protected Object mOnFutureOrderBoxItemSelectedListener;
    /**
     * Keeps the caller's original OnOptionSymbolSelectedListener whenever a wrapper was installed
     * in the field above.
     */
    protected Object mOnFutureOrderBoxMItemSelectedListener;
    protected ViewGroup mSymbolBoxContainer;
    protected View mSymbolSelectBox;
    protected ViewGroup mSymbolSearchContainer;
    protected View mSymbolSearchView;
    protected DataManager mSymbolSvc;
    protected ModeWindowListener mModeHost;

    /**
     * Non-null only while a group request is waiting for a Group event; loadGroup and hide stop it
     * and replace or drop it.
     */
    private GroupHelper groupHelper;
    /**
     * Set by clearState; both onAnimationEnd callbacks return early when it is true, so an
     * animation finishing after hide() does not touch views.
     */
    protected boolean mIsDestroy = false;

    /**
     * Always true, so the bring-to-front methods always reorder the panels before a switch.
     */
    private final boolean enableAnimSwitch = true;
    private final int switchAnim = ResourceIds.AnimIds.grow_from_top;

    /**
     * Duration in milliseconds that replaces the loaded animation's own duration in both panel
     * switches.
     */
    protected long animDuration = 300;

    /**
     * Fetched lazily from mSymbolSvc.getTradeSession() in setGroupId, so the service must be set
     * first; hide() reloads it and then drops it.
     */
    protected IContractProvider mFutureTradeInfo;

    protected int GeneralTextColor = ResourceIds.ColorIds.color_TRA_SelectBoxGeneralText;
    
    /**
     * initViews runs inside this constructor, so a subclass override of initViews or
     * getLayoutResID executes before the subclass's own field initializers.
     */
    public TradeSelectFutureBaseOrderBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = null;
        mGroupId = null;
        mMode = TradeSide.Sell;
        mFullScreenHeader = null;
        mFullScreenCancelBtn = null;
        mFullScreenTitleContainer = null;
        mFullScreenTitle  = null;
        mFullScreenBackBtn = null;
        mFullScreenResetBtn = null;
        mFullScreenCommitBtn = null;
        mSymbolSearchView = null;
        mSymbolSelectBox = null;
        /**
         * 初始為null, 使用者可以指定
         */
        mOnFutureOrderBoxCloseListener = null;
        mOnFutureOrderBoxCloseListenerForFoMenu = null;
        mOnFOTradeSelectBoxFullScreenButtonClickListener = null;
        mOnFutureOrderBoxItemSelectedListener = null;
        mOnFutureOrderBoxMItemSelectedListener = null;
        mIsDestroy = false;
        
        GeneralTextColor = ResourceIds.ColorIds.color_TRA_SelectBoxGeneralText;
        
        // The inflater must exist before initViews, which inflates the layout with it.
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.initViews();
    }
    
    protected int getLayoutResID() {
        
        return ResourceIds.LayoutIds.layout_trade_select_symbol_future_box_base;
    }
    
    protected void initViews() {
        
        // Inflates with this box as the root, so the header and the containers found below are
        // direct descendants of this view.
        mInflater.inflate(getLayoutResID(), this);

        this.setBackgroundColor(mUITheme.getUiColor(ResourceIds.ColorIds.color_TRA_FutureOrderBoxBG).background);
        // A clickable root consumes touches, so taps on empty areas do not reach views underneath
        // the box.
        this.setClickable(true);
        
        mFullScreenHeader = (ViewGroup)findViewById(ResourceIds.IdRes.id_trade_select_symbol_future_m_fullscreen_header);
        
        mFullScreenBackBtn = (ViewGroup)findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_back_btn_dock);
        
        mFullScreenTitleContainer = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_title_container);
        mFullScreenTitle = (RCTextView) findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_title);
        // Tapping the title opens the search panel with the grow animation.
        this.mFullScreenTitleContainer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                onTitleClicked();
            }
        });
        
		mFullScreenCancelBtn = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_cancel_btn);
        if(mFullScreenCancelBtn != null)
        {
            // Hidden here and shown again by setCancelButtonVisible(true) at the end of initViews,
            // so the button starts visible. setupCancelButton dereferences the field without a
            // null check and needs the view to be present in the layout.
            mFullScreenCancelBtn.setVisibility(View.GONE);
        }
        setupCancelButton();
        
        mSymbolBoxContainer = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_select_symbol_box_container);
        mSymbolSearchContainer = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_symbol_search_container);
        
        mFullScreenResetBtn = findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_reset_btn);
        mFullScreenCommitBtn = findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_complete_btn);
        
        this.setCancelButtonVisible(true);
    }
    
    // --- FullScreenButton相關代碼 ---
    
    @Override
    public void setOnFOTradeSelectBoxFullScreenButtonClickListener(FullScreenButtonListener m) {
        mOnFOTradeSelectBoxFullScreenButtonClickListener = m;
    }
    
    /**
     * An OnOptionSymbolSelectedListener is wrapped so that each selection also updates the header.
     * A non-null selection hides the back and cancel buttons, shows reset and commit, and disables
     * the title. Commit is enabled only when bsTypePair is non-null. A null selection restores the
     * idle header. Any other object is stored unchanged.
     */
    public void setOnFutureOrderBoxItemSelectedListener(Object itemSelectedListener) {
        
        if (itemSelectedListener instanceof OnOptionSymbolSelectedListener) {
            mOnFutureOrderBoxMItemSelectedListener = itemSelectedListener;
            
            mOnFutureOrderBoxItemSelectedListener = new OnOptionSymbolSelectedListener() {
                
                @Override
                public void onOptionSymbolSelected(SymbolChangeInfo options) {
                    updateNavigation(false);

                    if ( options != null )
                    {
                        if ( options.bsTypePair == null )
                        {
                            mFullScreenResetBtn.setVisibility(View.VISIBLE);
                            mFullScreenResetBtn.setEnabled(true);
                            mFullScreenCommitBtn.setVisibility(View.VISIBLE);
                            ViewUtils.setViewEnabled(mFullScreenCommitBtn, false);
                            setViewEnabled(mFullScreenTitleContainer, false);
                        }
                        else
                        {
                            mFullScreenResetBtn.setVisibility(View.VISIBLE);
                            mFullScreenResetBtn.setEnabled(true);
                            mFullScreenCommitBtn.setVisibility(View.VISIBLE);
                            ViewUtils.setViewEnabled(mFullScreenCommitBtn, true);
                            setViewEnabled(mFullScreenTitleContainer, false);
                        }
                    }
                    else
                    {
                        // A cleared selection returns to the same header state that
                        // resetFullScreenState produces.
                        mFullScreenResetBtn.setVisibility(View.GONE);
                        mFullScreenCommitBtn.setVisibility(View.GONE);
                        TradeSelectFutureBaseOrderBox.this.updateNavigation(true);
                        setViewEnabled(mFullScreenTitleContainer, true);
                    }
                    
                }
            };
        }
        else
        {
            mOnFutureOrderBoxItemSelectedListener = itemSelectedListener;
        }
        
    }
    
    /**
     * Without a view nothing happens; a null or empty text falls back to the default search title
     * string.
     */
    public void setFullScreenTitle(String text) {
        
        if (mFullScreenTitle != null) {
            if (DjHelper.isNullOrEmpty(text) == false) {
                mFullScreenTitle.setText(text);
            }
            else {
                // 沒有指定標題時使用預設字串
                mFullScreenTitle.setText(getResString(ResourceIds.StringResources.string_SYM_SymbolSearch_fullscreen_title));
            }
        }
    }
    
    // --- Override 相關代碼 ---
    
    @Override
    public boolean onBackPressed() {
        
        return this.handleBackPress();
    }
    
    /**
     * The select box is checked first, so while both panels are visible during an animation the
     * select box wins and the box closes. From the search panel, back returns to the select box
     * without animation. Returning false lets the host handle the key when neither panel is
     * visible.
     */
    protected boolean handleBackPress() {
        
        if (this.mSymbolSelectBox != null && this.mSymbolSelectBox.getVisibility() == View.VISIBLE) {
            // 轉交給上層處理
            this.notifyClose();
            
            return true;
        }
        else if (this.mSymbolSearchView != null && this.mSymbolSearchView.getVisibility() == View.VISIBLE) {
            this.switchToSymbolSelect(false);

            return true;
        }

        return false;
    }
    
    @Override
    public void show() {
        
        // Shows the select box immediately; mSymbolSelectBox is dereferenced, so it must be
        // assigned before show().
        this.switchToSymbolSelect(false);
    }
    
    // --- 抽象化相關代碼 ---

    protected abstract void onGroupLoaded(SymbolNode group);
    
    protected abstract void onTradeResult(SymbolInfo trade);
    
    /**
     * Receives the contract from setGroupId. It can receive null when the provider has no contract
     * and loadGroup returned false.
     */
    protected abstract void setFutureData(IFutureContract data);
    
    /**
     * Default cancel action closes the box through notifyClose; subclasses may override it, but
     * initViews calls it during construction.
     */
    protected void setupCancelButton() {
        this.mFullScreenCancelBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                notifyClose();
            }
        });
    }

    /**
     * Only mOnFutureOrderBoxCloseListener is invoked here; after clearState it is null, so closing
     * becomes a no-op.
     */
    protected void notifyClose() {
        
        if (this.mOnFutureOrderBoxCloseListener != null) {
            this.mOnFutureOrderBoxCloseListener.refresh();
        }
    }
    
    protected void clearState() {
        
        // Only the references listed here are dropped; the panels, containers and reset or commit
        // buttons stay referenced.
        mIsDestroy = true;
        
        mInflater = null;
        
        mGroupId = null;
        
        mFullScreenHeader = null;
        mFullScreenCancelBtn = null;
        mFullScreenTitle = null;
        mFullScreenBackBtn = null;
        
        mOnFutureOrderBoxCloseListener = null;
        mOnFutureOrderBoxItemSelectedListener = null;
        mOnFOTradeSelectBoxFullScreenButtonClickListener = null;
    }
    
    protected String getResString(int res, Object ... formatArgs) {
        
        // Formats through Context.getString, so formatArgs fill the placeholders of the string
        // resource.
        return getContext().getString(res, formatArgs);
    }
    
    /**
     * 重設FullScreen相關元件的狀態
     */
    protected void resetFullScreenState() {

        // Whichever panel is showing, the header ends idle: reset and commit are gone, back is
        // hidden, cancel is visible, and the title can be tapped again.
        if (mSymbolSearchView != null && mSymbolSearchView.getVisibility() == View.VISIBLE) {
            mFullScreenResetBtn.setVisibility(View.GONE);
            mFullScreenCommitBtn.setVisibility(View.GONE);
            this.updateNavigation(true);
            setViewEnabled(mFullScreenTitleContainer, true);
        }
        else
        {
            mFullScreenResetBtn.setVisibility(View.GONE);
            mFullScreenCommitBtn.setVisibility(View.GONE);
            this.updateNavigation(true);
            setViewEnabled(mFullScreenTitleContainer, true);
        }
        
    }
    
    protected void onTitleClicked() {
        this.showSymbolSearch(true);
    }
    
    protected void showSymbolSearch(boolean animate) {
        
        // The search view is moved to the top of its container before it becomes visible, so the
        // growing view draws over its siblings.
        this.bringSearchViewToFront();
        
        if (animate) {
        	
            Animation a = AnimationUtils.loadAnimation(this.getContext(), this.switchAnim);
            a.setDuration(this.animDuration);
            a.setRepeatCount(0);
            a.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation a) {
                    
                    mSymbolSearchView.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onAnimationRepeat(Animation a) {
                }
                
                @Override
                public void onAnimationEnd(Animation a) {
                    
                    if (mIsDestroy) {
                        return;
                    }
                    // The select box is hidden and the header reset only once the animation ends,
                    // so both panels stay visible while it runs.
                    if (mSymbolSelectBox != null) {
                        mSymbolSelectBox.setVisibility(View.GONE);
                    }
                    resetFullScreenState();
                }
            });
            
            // Made visible before startAnimation so the animation has something to draw;
            // mSymbolSearchView is dereferenced and must already be assigned.
            this.mSymbolSearchView.setVisibility(View.VISIBLE);
            this.mSymbolSearchView.startAnimation(a);
        }
        else {
            this.mSymbolSearchView.setVisibility(View.VISIBLE);
            if (this.mSymbolSelectBox != null) {
                this.mSymbolSelectBox.setVisibility(View.GONE);
            }
            this.resetFullScreenState();
        }
    }
    
    protected void animateToSymbolSelect() {
        // Animated entry used when a group and its trade have finished loading.
        this.switchToSymbolSelect(true);
    }
    
    protected void switchToSymbolSelect(boolean animate) {
        
        // Mirrors showSymbolSearch with the panels swapped: the select box is brought forward and
        // shown, and the search view is hidden afterwards.
        this.bringSelectBoxToFront();
        
        if (animate) {
        	
            Animation a = AnimationUtils.loadAnimation(this.getContext(), this.switchAnim);
            a.setDuration(this.animDuration);
            a.setRepeatCount(0);
            a.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation a) {
                    
                    mSymbolSelectBox.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onAnimationRepeat(Animation a) {
                }
                
                @Override
                public void onAnimationEnd(Animation a) {
                    
                    if (mIsDestroy) {
                        return;
                    }
                    if (mSymbolSearchView != null) {
                        mSymbolSearchView.setVisibility(View.GONE);
                    }
                    resetFullScreenState();
                }
            });
            
            this.mSymbolSelectBox.setVisibility(View.VISIBLE);
            this.mSymbolSelectBox.startAnimation(a);
        }
        else {
            this.mSymbolSelectBox.setVisibility(View.VISIBLE);
            if (this.mSymbolSearchView != null) {
                this.mSymbolSearchView.setVisibility(View.GONE);
            }
            this.resetFullScreenState();
        }
    }

    protected void bringSearchViewToFront() {

        if(this.mSymbolSearchView != null && this.mSymbolSearchView.getParent() != null){
        	
            if (this.enableAnimSwitch == false) {
                return;
            }
            
            // Removing and re-adding places the view last among its container's children, which
            // draws it on top; this assumes mSymbolSearchContainer is its parent.
            this.mSymbolSearchContainer.removeView(this.mSymbolSearchView);
            this.mSymbolSearchContainer.addView(this.mSymbolSearchView);
        }

    }
    
    protected void bringSelectBoxToFront() {
        if (this.mSymbolSelectBox != null && this.mSymbolSelectBox.getParent() != null) {
            
            if (this.enableAnimSwitch == false) {
                return;
            }
            
            // Same reordering for the select box inside mSymbolBoxContainer.
            this.mSymbolBoxContainer.removeView(this.mSymbolSelectBox);
            this.mSymbolBoxContainer.addView(this.mSymbolSelectBox);
        }
    }

    
    @Override
    public void setCloseTradeSymbolSearchListener(TradeRefreshListener onFutureOrderBoxCloseListener) {
        this.mOnFutureOrderBoxCloseListener = onFutureOrderBoxCloseListener;
    }
    
    @Override
    public void setOnTradeSymbolSelectedListener(Object onFutureOrderBoxItemSelectedListener) {
        this.setOnFutureOrderBoxItemSelectedListener(onFutureOrderBoxItemSelectedListener);
    }
    
    @Override
    public void setGroupId(String groupId) {
        this.mGroupId = groupId;
        
        // The provider is looked up once; if mSymbolSvc is still null here it stays null, and the
        // non-empty branch only switches panels.
        if (this.mFutureTradeInfo == null && this.mSymbolSvc != null) {
            this.mFutureTradeInfo = this.mSymbolSvc.getTradeSession();
        }
        
        // A null or empty id means no group is chosen, so the default title is set and the search
        // view is shown.
        if (DjHelper.isNullOrEmpty(this.mGroupId)) {
            this.setFullScreenTitle(null);
            this.showSymbolSearch(false);
        }
        else {
            // For example, with id "X", the provider is asked for X. If the contract has an ID, it
            // goes straight to setFutureData. Otherwise loadGroup runs: with a cached tree it
            // finds the node named X and re-enters setGroupId with that node's symbol, and
            // setFutureData is skipped here. Without a tree it returns false and setFutureData
            // receives the incomplete or null data now.
            this.switchToSymbolSelect(false);
            
            if (this.mFutureTradeInfo != null) {
                IFutureContract data = this.mFutureTradeInfo.getFutureContract(this.mGroupId);
                if (data != null && data.getContractID() != null) {
                    this.setFutureData(data);
                }
                else {
                    // 資料不完整時先嘗試重新載入群組
                    if (this.loadGroup(this.mGroupId) == false) {
                        this.setFutureData(data);
                    }
                }
            }
        }
    }

    @Override
    public void setOptionAtmExercise(String exercise) {
    }

    @Override
    public void setTradeType(ProductType tradeType) {
        // Only Future and FutureM are accepted; null or any other type throws, and mTradeType
        // keeps its previous value.
        if (tradeType == null || (ProductType.Future != tradeType && ProductType.FutureM != tradeType)) {
            throw new IllegalArgumentException("Not a TradeType.Future request");
        }
        else {
            this.mTradeType = tradeType;
        }
    }
    
    @Override
    public void setFutureTradeMode(TradeSide mode) {
        
        // A null mode is ignored, so the previous mode stays, starting from Sell.
        if (mode != null) {
            this.mMode = mode;
        }
        
    }
    
    @Override
    public void setParams(Object ... params) {

        // Positional form: a Map first delegates to the Map overload. Otherwise the first item is
        // cast to TradeSide and an optional second item to String, so setParams(TradeSide.Sell,
        // "X") sets the mode before calling setGroupId("X"). An item of another type throws
        // ClassCastException.
        if ( params != null && params.length > 0 )
        {
            if ( params[0] instanceof Map )
            {
                this.setParams((Map)params[0]);
            }
            else
            {
                this.setFutureTradeMode((TradeSide)params[0]);
				if ( params.length > 1 ) 
				{
					this.setGroupId((String)params[1]);
				}
            }
            
        }
    }

    public void setParams(Map<ParamKey, Object> params) {
        
        if (params != null) {
            // The mode is always applied before the group id, whatever the map's order. A missing
            // key leaves that setting unchanged; a GroupId key mapped to null shows the search
            // view.
            if (params.containsKey(ParamKey.FutureTradeMode) == true) {
                this.setFutureTradeMode((TradeSide)params.get(ParamKey.FutureTradeMode));
            }
            
            if (params.containsKey(ParamKey.GroupId) == true) {
                this.setGroupId((String)params.get(ParamKey.GroupId));
            }

        }
    }

    @Override
    public void setISymbolSvc(DataManager svc) {
        this.mSymbolSvc = svc;
    }
    
    public void setIModeHost(ModeWindowListener modeHost) {
        this.mModeHost = modeHost;
    }
    
    @Override
    public void hide() {
        // The service and host are dropped first; the helper is then stopped so that a late Group
        // event cannot call loadGroup, which dereferences mSymbolSvc without a null check.
        this.mSymbolSvc = null;
        this.mModeHost = null;
        
        if (this.mFutureTradeInfo != null) {
            this.mFutureTradeInfo.reload();
            this.mFutureTradeInfo = null;
        }
        
        if (this.groupHelper != null) {
            this.groupHelper.stopListening();
            this.groupHelper = null;
        }
        
        this.clearState();
    }

    /**
     * 
     * @param gid group name
     * @return true if the symbol tree was available, false otherwise
     */
    protected boolean loadGroup(String gid) {
        
        // An empty id returns false without touching the helper. mSymbolSvc must be set, and
        // mTradeType chooses which tree is read.
        if (DjHelper.isNullOrEmpty(gid) == false) {
        	//先查SymbolTree
            SymbolTree tree = this.mSymbolSvc.getGroup(SymbolUtils.toTradePageKind(this.mTradeType));
            if ( tree != null ){

                // The search runs over a copy of the tree's children. A match re-enters setGroupId
                // with the node's symbol, which can call loadGroup again for that symbol.
                SymbolNode group  = SymbolUtils.findNodeByName(SymbolUtils.copyNodeTree(null, tree).getChildren(), gid);
                if ( group != null){
                    this.setGroupId(group.getSymbol());
                }
                
                if ( groupHelper != null )
                {
                    groupHelper.stopListening();
                    groupHelper = null;
                }
                // Returns true whenever a tree existed, even if no child matched gid; a pending
                // request is no longer needed, so its helper is stopped.
                return true;
            }
			else
            {
                // Each miss creates a new helper; the previous one stops listening first.
                if ( groupHelper != null )
                {
                    groupHelper.stopListening();
                }
                // The new helper retries loadGroup for this gid once a matching Group event
                // arrives.
                groupHelper = new GroupHelper();
                groupHelper.requestGroup(gid);
            }
        }

        return false;
    }
    
    protected void onGroupAndTradeLoaded(SymbolNode group, SymbolInfo trade) {
        
        // The header is reset at once and again when the animation ends, because both calls reach
        // resetFullScreenState.
        this.animateToSymbolSelect();
        this.resetFullScreenState();
    }
    
    protected void setCancelButtonVisible(boolean v) {
        // Looked up again when null, for example after clearState has dropped the reference.
        if (this.mFullScreenCancelBtn == null) {
            this.mFullScreenCancelBtn = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_cancel_btn);
        }
        if (v) {
            if (this.mFullScreenCancelBtn.getVisibility() != View.VISIBLE) {
                this.mFullScreenCancelBtn.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (this.mFullScreenCancelBtn.getVisibility() == View.VISIBLE) {
                // Cancel is hidden with INVISIBLE, so it keeps its layout space; the back button
                // below uses GONE and frees its space.
                this.mFullScreenCancelBtn.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    protected void setBackButtonVisible(boolean v) {
        // Looked up again after clearState, as for the cancel button.
        if (this.mFullScreenBackBtn == null) {
            this.mFullScreenBackBtn = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_back_btn_dock);
        }
        if (v) {
            if (this.mFullScreenBackBtn.getVisibility() != View.VISIBLE) {
                this.mFullScreenBackBtn.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (this.mFullScreenBackBtn.getVisibility() == View.VISIBLE) {
                this.mFullScreenBackBtn.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Despite the parameter name, the back button is always hidden; backVisible controls only the
     * cancel button.
     */
    protected void updateNavigation(boolean backVisible) {
        
        this.setBackButtonVisible(false);
        this.setCancelButtonVisible(backVisible);
    }
    
    protected void setViewEnabled(ViewGroup vg, boolean flag) {
        
        ViewUtils.setViewEnabled(vg, flag);
    }


    
    /**
     * Waits for the symbol tree of the current trade type. requestGroup registers with
     * DataEventDispatcher and records the id and category. The first Group event whose request key
     * equals that category unregisters the helper and retries loadGroup.
     */
    private class GroupHelper implements DataEventDispatcher.SymbolDataListener  {

        DataCategory mGroupCategory;
        String mSymbolID = null;
        
        public void requestGroup(String gid) {
            if (DjHelper.isNullOrEmpty(gid) == false) {
                
                mSymbolID = gid;
                
                DataEventDispatcher.addListener(this);

                // The category comes from mTradeType, so setTradeType must run before a request is
                // made.
                mGroupCategory = SymbolUtils.toTradePageKind(mTradeType);
                mSymbolSvc.removeRequest(mGroupCategory);
            }
        }
        
        public void onGroupEvent(String gid) {
            // Events for other categories are ignored, and the helper stays registered.
            if (mSymbolSvc.getRequestKey(gid) != mGroupCategory) {
                return;
            }
            // The helper unregisters before loadGroup, which may stop this helper or replace it
            // with a new one.
            DataEventDispatcher.removeListener(this);
            loadGroup(mSymbolID);
        }

        public void stopListening(){
            
            DataEventDispatcher.removeListener(this);
            // Clearing the category means a stray event can match only a key that equals null.
            mSymbolID = null;
            mGroupCategory = null;
        }

        @Override
        public void onSymbolDataEventCallback(DataEvent event) {
            // Only Group events are acted on; the event's type object, as a string, is the key
            // passed to getRequestKey.
            switch (event.mKind) {
                case Group:
                    onGroupEvent(event.mTypeObj.toString());
                    break;
                default:
                    break;
            }
            return;
        }
    }
    
}
