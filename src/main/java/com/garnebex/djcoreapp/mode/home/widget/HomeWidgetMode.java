/*
 * A home-page container view that inflates a title bar, an operation block, a widget container and
 * empty/loading views, then resolves a HomeWidget and attaches it as a child view. The widget
 * comes from the current instance, the createWidget hook, or a lookup by id through
 * HomeWidgetSettingMode. If none resolves, a "new feature" placeholder built from PageMode info
 * can be shown instead. Setup mode shows the operation block and a shield, and hides the "more"
 * button. Visibility changes are forwarded to the widget, and while visible this mode registers
 * with the host's quote service when the widget is a quote widget. Views are bound in
 * onCreateView, so the setup and widget methods that touch views need it to have run first.
 */
package com.garnebex.djcoreapp.mode.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djappbase.controller.homepage.HomePageManager;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.widget.WidgetConfig.PageMode;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreview.widget.chekablebutton.CheckedImageView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mode for Home Pages to contain a HomeWidget View
 *
 * @see HomeWidget
 */
public class HomeWidgetMode extends DalnoRoBase implements QuoteService.CalculateFieldListener {

    /**
     * Created with getClass(), so log output is tagged with the concrete subclass name.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    protected View mOperationBlock;
    protected View mOperationDrag;
    protected View mShield;
    protected View mProgressing;

    protected ViewGroup mDefaultTitleBar;
    protected ViewGroup mTitleBarBtnR1Group;
    protected TextView mWidgetName;
    protected ImageView mBtnR1Img;
    protected TextView mBtnR1Txt;

    protected CheckedImageView mCheckBtn;

    protected ViewGroup mWidgetContainer;
    protected TextView mEmpty;

    /**
     * Can be this mode itself, which is why hasAttachedWidget excludes the case mWidget == this
     * before adding, removing or destroying the view.
     */
    protected HomeWidget mWidget;
    /**
     * Filled from the "widget_id" parameter, from the widget's home mode id name, or from a
     * PageMode id, depending on which path set it last.
     */
    protected String mWidgetID;

    protected boolean setupMode = false;

    /**
     * Compared with the empty view's current text to tell whether that view is showing loading
     * text or the saved empty text.
     */
    protected String mLoadingText = "";

    /**
     * Holds the text restored in the empty view once loading ends; updateEmptyState overwrites it
     * with whatever the empty view showed before loading text replaced it.
     */
    String emptyText = getFormattedString(R.string.string_home_widget_no_data);

    protected PageMode mPageModeInfo;

    public HomeWidgetMode(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    public HomeWidgetMode(Context ctx) {
        this(ctx, null);
    }

    public HomeWidgetMode(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflation and view binding happen once per instance, but setupWidgetView still runs on
        // every call, so the widget is re-resolved and rebound each time the view is requested.
        if (mView == null) {
            View root = inflater.inflate(R.layout.layout_mode_home_widget_base, container, false);

            mDefaultTitleBar = (ViewGroup) root.findViewById(R.id.id_home_widget_title_bar_group);
            mTitleBarBtnR1Group = (ViewGroup) root.findViewById(R.id.id_home_widget_title_bar_btn_r1_group);
            mWidgetName = (TextView) root.findViewById(R.id.id_home_widget_name);
            mBtnR1Img = (ImageView) root.findViewById(R.id.id_home_widget_title_bar_btn_r1);
            mBtnR1Txt = (TextView) root.findViewById(R.id.id_home_widget_more);

            mCheckBtn = (CheckedImageView) root.findViewById(R.id.id_home_widget_check_btn);
            mOperationBlock = root.findViewById(R.id.id_home_widget_operation);
            mOperationDrag = root.findViewById(R.id.id_home_widget_drag);

            mWidgetContainer = (ViewGroup) root.findViewById(R.id.id_home_widget_container);
            mEmpty = (TextView) root.findViewById(R.id.id_home_widget_empty_text);
            mProgressing = root.findViewById(R.id.id_home_widget_loading);
            mShield = root.findViewById(R.id.id_home_widget_shield);

            // A single listener instance is shared by the right-hand title button group and the
            // widget name.
            View.OnClickListener moreClickListener = createMoreClickListener();

            mTitleBarBtnR1Group.setOnClickListener(moreClickListener);
            mWidgetName.setOnClickListener(moreClickListener);

            mView = root;
        }
        setupWidgetView(inflater);
        return mView;
    }

    /**
     * Applies the setup parameters and attaches the widget for the current widget id.
     */
    protected void setupWidgetView(LayoutInflater inflater) {
        // Setup mode is applied before the widget is attached, because setWidget reads setupMode
        // to choose the title bar layout. The mode is on only when the "setup" parameter is
        // exactly "true".
        setSetupMode("true".equals(getParameter("setup")));
        // An id that is already set wins over the "widget_id" parameter.
        if (DjHelper.isNullOrEmpty(mWidgetID)) {
            mWidgetID = getParameter("widget_id");
        }

        // Resolution order is the existing widget first, then the subclass hook, then a lookup by
        // mWidgetID.
        HomeWidget widget = mWidget;
        if (widget == null) {
            widget = createWidget(mContext, mHost);
            if (widget == null) {
                widget = HomeWidgetSettingMode.createWidgetById(mContext, mWidgetID, mHost);
            }
        }
        // When a widget is already attached, it is only rebound: setWidget removes its view and
        // re-adds it without destroying it, since it is the same instance. The extra view and the
        // load step are skipped.
        if (hasAttachedWidget()) {
            setWidget(widget);
        } else {
            View widgetView = createWidgetView(inflater);
            if (widgetView != null) {
                mWidgetContainer.addView(widgetView);
            }
            setWidget(widget);
            // The argument true makes ensureWidgetLoaded call onActive even when the mode is not
            // yet visible.
            ensureWidgetLoaded(true);
        }
    }

    protected boolean hasCustomTitleBar() {
        return (mWidget != null && mWidget.usesCustomTitleBar());
    }

    /**
     * The command only reaches the host when the widget exists and its more-command is non-empty.
     * A usage event is logged first, but only for the five home mode ids matched below.
     */
    protected View.OnClickListener createMoreClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWidget != null) {
                    String moreCmd = mWidget.getMoreCmd();
                    if (!DjHelper.isNullOrEmpty(moreCmd)) {
                        Integer pageId = null;
                        if (mWidget.getHomeModeID() != null) {
                            switch (mWidget.getHomeModeID()) {
                                case RealTimeNewsMode:
                                    pageId = UserLogConstants.PageId.PAGE_HOME_LAUNCHER_ITEM_008.getValue();
                                    break;

                                case MarketIndexTwMode:
                                    pageId = UserLogConstants.PageId.PAGE_HOME_LAUNCHER_ITEM_022.getValue();
                                    break;

                                case MarketIndexGlobalMode:
                                    pageId = UserLogConstants.PageId.PAGE_HOME_LAUNCHER_ITEM_018.getValue();
                                    break;

                                case ForeignExchangeMode:
                                    pageId = UserLogConstants.PageId.PAGE_HOME_FOREIGN_EXCHANGE.getValue();
                                    break;

                                case SubscriptionMode:
                                    pageId = UserLogConstants.PageId.PAGE_HOME_LAUNCHER_ITEM_036.getValue();
                                    break;

                                default:
                                    break;
                            }
                        }

                        // Any other home mode id leaves pageId null, so the command is sent
                        // without a usage event.
                        if (pageId != null) {
                            UserLogDispatcher.logEventWithTag(this, pageId, "4");
                        }
                        mHost.onModeWindowNotify(HomeWidgetMode.this, ModeAction.Command, null, moreCmd);
                    } else if (AppDebug.isLogEnabled()) {
                        logger.debug("Widget {} without command string for more action ", mWidget);
                    }
                }
            }
        };
    }

    /**
     * Every call fires a callback, even if the visibility did not change; INVISIBLE and GONE both
     * route to onInVisible.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            onVisible();
        } else {
            onInVisible();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        // Quote updates are subscribed only while visible and only for quote widgets; onInVisible
        // removes the same registration.
        if (needsQuoteUpdates()) {
            mHost.QuoteSvc().addListener(this);
        }

        if (hasAttachedWidget()) {
            mWidget.onVisible();
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();

        if (needsQuoteUpdates()) {
            mHost.QuoteSvc().removeListener(this);
        }

        if (hasAttachedWidget()) {
            mWidget.onInVisible();
        }
    }

    @Override
    public void onDataEvent(DataEvent event) {
        super.onDataEvent(event);
        DataEvent.DataEventKind kind = event.mKind;
    }

    /**
     * Returns null when there is no widget or the widget is not a quote widget.
     */
    @Override
    public int[] getCalculateFieldID() {
        return (mWidget != null && mWidget.isQuoteWidget() ? mWidget.getCalculateFieldID() : null);
    }

    @Override
    public void onQuoteTableUpdate(String strTableID, QuoteTable table) {
        if (mWidget != null && mWidget.isQuoteWidget()) {
            mWidget.onQuoteTableUpdate(strTableID, table);
        }
    }

    /**
     * Refresh with a null extra refreshes unconditionally. Otherwise the extra must equal
     * mWidgetID; for example, an extra of "A" refreshes only a mode whose id is "A". The
     * superclass result is returned unchanged.
     */
    @Override
    protected Object onAction(ModeEvent action, Object data, List<?> args, Object extra) {
        Object result = super.onAction(action, data, args, extra);
        switch (action) {
            case Refresh:
                if (mWidget != null && (extra == null || mWidgetID.equals(extra))) {
                    mWidget.refresh();
                }
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * The widget is destroyed only when it is a separate object; the reference is cleared in both
     * cases.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasAttachedWidget()) {
            mWidget.destroy();
        }
        mWidget = null;
    }

    /**
     * Returns the check button only in setup mode with a widget present. It tags the button with
     * the widget's home mode id and enables the check and drag controls, which setSetupMode had
     * disabled. Returns null otherwise.
     */
    public View getCheckButton() {
        if (mWidget != null && setupMode) {
            mCheckBtn.setTag(mWidget.getHomeModeID());
            mCheckBtn.setEnabled(true);
            mOperationDrag.setEnabled(true);
            return mCheckBtn;
        } else {
            return null;
        }
    }

    void setOperationEnabled(boolean enable) {
        mCheckBtn.setEnabled(enable);
        mOperationDrag.setEnabled(enable);
    }

    /**
     * Needs mView to be bound, since it looks up the divider through mView. In setup mode the
     * check and drag controls start disabled until getCheckButton or setOperationEnabled enables
     * them. The container gets 8dp horizontal margins only if its layout params support margins.
     */
    protected void setSetupMode(boolean isSetup) {
        setupMode = isSetup;
        if (setupMode) {
            mOperationBlock.setVisibility(View.VISIBLE);
            mTitleBarBtnR1Group.setVisibility(View.GONE);

            mCheckBtn.setEnabled(false);
            mOperationDrag.setEnabled(false);

            View bar = mView.findViewById(R.id.home_widget_bar_hr);
            bar.setVisibility(View.VISIBLE);

            View content = mWidgetContainer;
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp)
                        .setMargins(getDimensionPixelSize4(R.dimen.dimen_size_8dp), 0, getDimensionPixelSize4(R.dimen.dimen_size_8dp), 0);
            }

            // Removing the name listener stops taps on the title from running the more-command
            // while the page is being arranged.
            mWidgetName.setOnClickListener(null);
        } else {
            mOperationBlock.setVisibility(View.GONE);
            mTitleBarBtnR1Group.setVisibility(View.VISIBLE);
            // Leaving setup mode installs a fresh more-listener on the name; the title button
            // group keeps the listener set in onCreateView.
            mWidgetName.setOnClickListener(createMoreClickListener());
        }
        updateShield();
    }

    /**
     * Shows a placeholder instead of a widget: a "new feature" hint carrying the page title, the
     * page title as the widget name, a hidden empty view, and, outside setup mode, a hidden more
     * button. mWidgetID and the page info are stored even when no view exists yet.
     */
    void setWidget(PageMode mode) {
        mPageModeInfo = mode;
        if (mView != null) {
            LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewGroup featureView = (ViewGroup) inflate.inflate(R.layout.layout_mode_home_new_feature, null);

            TextView txt = (TextView) featureView.findViewById(R.id.id_home_new_feature);
            txt.setText(getFormattedString(R.string.string_home_hint_new_feature, mode.title));

            mWidgetContainer.addView(featureView);

            mWidgetName.setText(mode.title);
            mEmpty.setVisibility(View.INVISIBLE);
            if (!setupMode) {
                mTitleBarBtnR1Group.setVisibility(View.INVISIBLE);
            }
        }

        mWidgetID = mode.id;
    }

    /**
     * Before the view exists, this only records the widget so setupWidgetView can attach it later.
     * Afterwards the widget must be a View, otherwise it is dropped and the invalid-widget title
     * is shown. A replaced widget is removed from the container and destroyed, unless it is the
     * same instance. A null widget clears the current one in the same way.
     */
    public void setWidget(HomeWidget widget) {
        // A widget without a home mode id keeps the previous mWidgetID and page info, which the
        // check further down re-validates.
        if (widget != null && widget.getHomeModeID() != null) {
            mWidgetID = widget.getHomeModeID().getName();
            mPageModeInfo = HomePageManager.getInstance().getPageMode(getWidgetID());
        }

        if (mView == null) {
            mWidget = widget;
            return;
        }

        if (widget != null) {
            if (widget instanceof View) {
                mEmpty.setVisibility(View.GONE);
                if (mWidget != null && hasAttachedWidget()) {
                    if (((View) mWidget).getParent() != null) {
                        mWidgetContainer.removeView((View) mWidget);
                        if (AppDebug.isLogEnabled()) {
                            logger.debug("Widget ready to switch widget view from {} to {} ", mWidget.getHomeModeID(), widget.getHomeModeID());
                        }
                        if (mWidget != widget) {
                            mWidget.destroy();
                        }
                    }
                }

                mWidget = widget;
                mWidget.setMode(this);

                // The page info set by the first block can be stale when only the view branch
                // runs; look it up again when it is missing or belongs to another id. This lookup
                // may still return null, so the page title is applied only when page info exists.
                if (mPageModeInfo == null || !mPageModeInfo.id.equals(this.mWidgetID)) {
                    mPageModeInfo = HomePageManager.getInstance().getPageMode(getWidgetID());
                }
                if (mPageModeInfo != null) {
                    mWidgetName.setText(mPageModeInfo.title);
                }
                // The widget's own non-empty name overrides the page title set just above.
                if (!DjHelper.isNullOrEmpty(mWidget.getName())) {
                    mWidgetName.setText(mWidget.getName());
                }

                // A mode acting as its own widget cannot be added to its own container, so adding
                // and refreshing happen only for a separate widget.
                if (!this.equals(widget)) {
                    mWidgetContainer.addView((View) mWidget);
                    logger.debug("setWidget with widget - widget add into container and ready to refresh {}", mWidget);
                    mWidget.refresh();
                }

                // Outside setup mode, a custom title bar hides the default one. Otherwise the more
                // button shows text when the widget supplies display text, shows the image when it
                // does not, and is hidden when there is no more-command. In setup mode the default
                // title bar is forced and the custom one hidden.
                if (!setupMode) {
                    if (hasCustomTitleBar()) {
                        mDefaultTitleBar.setVisibility(View.GONE);
                    } else {
                        if (DjHelper.isNullOrEmpty(mWidget.getMoreCmd())) {
                            mTitleBarBtnR1Group.setVisibility(View.INVISIBLE);
                            if (AppDebug.isLogEnabled()) {
                                logger.debug("Widget {} without command string for more action ", mWidget);
                            }
                        } else {
                            mTitleBarBtnR1Group.setVisibility(View.VISIBLE);
                            if (!DjHelper.isNullOrEmpty(mWidget.getMoreDisplayText())) {
                                mBtnR1Txt.setText(mWidget.getMoreDisplayText());
                                mBtnR1Txt.setVisibility(View.VISIBLE);
                                mBtnR1Img.setVisibility(View.GONE);
                            } else {
                                mBtnR1Txt.setVisibility(View.GONE);
                                mBtnR1Img.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    mDefaultTitleBar.setVisibility(View.VISIBLE);
                    mWidget.setHideCustomTitleBar(true);
                    ((View) mWidget).setClickable(true);
                }
                // The empty/loading state is recomputed only for widgets that support an empty
                // view.
                if (mWidget.supportsEmptyView()) {
                    updateEmptyState();
                }
            } else {
                logger.error("IHomeWidget must a View: {}", widget);
                mWidget = null;

                mWidgetName.setText(getFormattedString(R.string.home_mode_widget_invalid_widget));
                mEmpty.setVisibility(View.VISIBLE);
            }
        } else {
            if (mWidget != null) {
                mWidgetContainer.removeView((View) mWidget);
                mWidget.destroy();
            }
            mWidget = null;

            mWidgetName.setText(getFormattedString(R.string.home_mode_widget_invalid_widget));
            mEmpty.setVisibility(View.VISIBLE);
        }
        updateShield();
    }

    /**
     * In setup mode the shield is shown and made clickable so it takes clicks; otherwise it is
     * hidden and non-clickable.
     */
    private void updateShield() {
        if (setupMode) {
            mShield.setVisibility(View.VISIBLE);
            mShield.setClickable(true);
        } else {
            mShield.setVisibility(View.INVISIBLE);
            mShield.setClickable(false);
        }
    }

    /**
     * With data, or for a widget that has no empty view, the widget is shown and the empty view
     * hidden, and loading text left in the empty view is swapped back to emptyText. Without data,
     * a visible progress view first saves the current text as emptyText, unless it already is the
     * loading text, and then shows the loading text. Once progress is gone, the saved text
     * returns.
     */
    public void updateEmptyState() {
        if (mWidget != null && (mWidget.hasData() || !mWidget.supportsEmptyView())) {
            if (mLoadingText.equals(mEmpty.getText().toString())) {
                mEmpty.setText(emptyText);
            }
            mEmpty.setVisibility(View.GONE);
            ((View) mWidget).setVisibility(View.VISIBLE);
        } else {
            if (mProgressing.getVisibility() == View.VISIBLE) {
                if (!mLoadingText.equals(mEmpty.getText().toString())) {
                    emptyText = mEmpty.getText().toString();
                }
                mEmpty.setText(mLoadingText);
            } else if (mLoadingText.equals(mEmpty.getText().toString())) {
                mEmpty.setText(emptyText);
            }
            mEmpty.setVisibility(View.VISIBLE);

            if (hasAttachedWidget()) {
                ((View) mWidget).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only toggles the progress view; updateEmptyState has to run afterwards for the empty view's
     * text to switch between loading and empty.
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
            mProgressing.setVisibility(View.VISIBLE);
        } else {
            mProgressing.setVisibility(View.GONE);
        }
    }

    /**
     * Activates the mode when it is visible or when forced. The PageMode placeholder is used only
     * when there is no widget, the container has no children, and page info is known.
     */
    public void ensureWidgetLoaded(boolean onlyVisible) {
        if (mIsVisible || onlyVisible) {
            onActive(true, true);

            if (mWidget == null && mWidgetContainer.getChildCount() == 0 && mPageModeInfo != null) {
                setWidget(this.mPageModeInfo);
            }
        }
    }

    /**
     * widgetID / widget may not ready at first
     */
    public boolean hasWidget() {
        return mWidget != null;
    }

    /**
     * The attached widget's home mode id takes precedence over the stored mWidgetID.
     */
    public String getWidgetID() {
        if (hasWidget() && mWidget.getHomeModeID() != null) {
            return mWidget.getHomeModeID().getName();
        }
        return mWidgetID;
    }

    public void setHideCustomTitleBar(boolean hide) {
        if (mWidget != null) {
            mWidget.setHideCustomTitleBar(hide);
        }
    }

    /**
     * Same condition as hasCustomTitleBar.
     */
    protected boolean isWidgetReady() {
        return mWidget != null && mWidget.usesCustomTitleBar();
    }

    protected boolean needsQuoteUpdates() {
        return mWidget != null && mWidget.isQuoteWidget();
    }

    /**
     * A mode can be its own widget; this is true only for a separate widget object.
     */
    protected boolean hasAttachedWidget() {
        return mWidget != null && mWidget != this;
    }

    /**
     * Delegates to Context.getString, which substitutes params into the resource's format string.
     */
    protected String getFormattedString(int resid, Object... params) {
        return mContext.getString(resid, params);
    }

    protected int getDimensionPixelSize4(int resid) {
        return mContext.getResources().getDimensionPixelSize(resid);
    }

    /**
     * Hook for an extra view added to the container before the widget; the default adds nothing.
     */
    protected View createWidgetView(LayoutInflater inflater) {
        return null;
    }

    /**
     * Hook for subclasses to supply their widget; returning null makes setupWidgetView fall back
     * to the lookup by mWidgetID.
     */
    protected HomeWidget createWidget(Context context, ModeHost host) {
        return null;
    }
}
