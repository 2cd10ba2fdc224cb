/*
 * Builds and runs the launcher pane. It has a title bar with a settings popup, a mode toggle
 * button with a count badge, a symbol search bar or button, a view pager of modes and a container
 * for favorite-edit views. Text typed into the search field is debounced through one reused
 * SymbolSearchRunnable posted 1000 ms later. Results come back as SymbolSearch data events,
 * received only between the EventBus registration in createPage and the unregistration in
 * getPageTag, and are handed to SymbolSearchController on the main thread. Mode windows report
 * badge counts and favorite-edit views through onModeWindowNotify. Launcher actions go to the
 * modes through dispatchModeAction until one answers with the page to select.
 */
package com.garnebex.djappbase.controller.launcher;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.controller.launcher.symbolsearch.SymbolSearchController;
import com.garnebex.djappbase.page.PageTransition;
import com.garnebex.djappbase.page.PageTransitionAnimator;
import com.garnebex.djappbase.pane.DJPaneBase;
import com.garnebex.djappbase.support.LogoutDialog;
import com.garnebex.djcore.data.launcher.LauncherSettings;
import com.garnebex.djcore.data.model.SymbolSearchResponse;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.h.PopupView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djmodelauncher.theme.ResourcePack;
import com.garnebex.djmodelauncher.theme.ThemeManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJJustLauncherPane extends DJPaneBase implements ViewPager.OnPageChangeListener {
    private static final Logger logger = LoggerFactory.getLogger(DJJustLauncherPane.class);

    /**
     * Settings given to the constructor; may be null, which createContentView tolerates.
     * sendLauncherConfig passes the same object, null included, to every mode.
     */
    private LauncherSettings mLauncherConfig = null;

    /**
     * Found in initViewPager during createContentView and set to null in destroy, so every method
     * that touches it assumes the content view exists and destroy has not run.
     */
    private LauncherViewPager mLauncherViewPager = null;

    protected View mTitleLayout = null;

    protected TextView mTitleAppName = null;

    protected View mModeBtnContainer = null;

    protected View mSymbolSearchContainer = null;

    protected XIconButton mAppSettingButton = null;

    protected XIconButton mModeButton = null;

    protected XIconButton mSymbolSearchButton = null;

    /**
     * Popup built in initPopupMenu around mPopupMenu and anchored to the settings button when
     * shown; the show and hide helpers skip it while it is null.
     */
    protected PopupView mPopupView = null;

    protected ViewGroup mPopupMenu = null;

    /**
     * Its text doubles as state: refreshModeButton shows the badge on page 0 only when this text
     * is non-empty, so clearing it is how a zero count keeps it hidden.
     */
    protected AutoFitTextView mModeBadgeTextView = null;

    protected ImageView mSymbolSearchIcon = null;

    protected ClearableEditText mSymbolSearchEdit = null;

    private ListView mSymbolSearchListView = null;

    /**
     * 編輯系統層級的功能，EX:自選股功能
     */
    private FrameLayout mEditFavContainer = null;

    /**
     * Created only when the launcher_symbol_search_button resource is false, so it stays null when
     * the separate search button is in use, and every use checks for null first.
     */
    private SymbolSearchController mSymbolSearchController = null;

    // 儲存正在進行編輯畫面
    private View mFavEditView = null;

    /**
     * Kept in a field so destroy can remove the exact watcher instance that was added to the
     * search edit.
     */
    private TextWatcher mTextWatcher = null;

    /**
     * One runnable is reused for every keystroke: cancelling it before re-posting means only the
     * last keyword typed within 1000 ms reaches the search service.
     */
    protected SymbolSearchRunnable mSymbolSearchRunnable = new SymbolSearchRunnable(this);

    public DJJustLauncherPane(Context context, LauncherSettings settings) {
        super(context);
        mLauncherConfig = settings;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        // Inflated without a parent and stored in mView, which every findViewById call below and
        // initViewPager read from.
        mView = LayoutInflater.from(mContext).inflate(AppResources.AppLayout.layout_launcher_just_pane, null, false);

        mEditFavContainer = (FrameLayout) mView.findViewById(AppResources.AppId.id_launcher_pane_edit_fav_container);

        // setup symbol search launcher button
        mSymbolSearchContainer = mView.findViewById(AppResources.AppId.id_launcher_symbol_search_container);

        // Resource flag for the tappable search bar; INVISIBLE rather than GONE keeps its space in
        // the title layout when disabled.
        if(mContext.getResources().getBoolean(AppResources.AppBool.launcher_symbol_search_bar)) {
            mSymbolSearchContainer.setVisibility(View.VISIBLE);
            mSymbolSearchContainer.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSymbolSearch();
                        }
                    }
            );
        }
        else{
            mSymbolSearchContainer.setVisibility(View.INVISIBLE);
        }

        // setup title layout
        mTitleLayout = mView.findViewById(AppResources.AppId.id_launcher_title_layout);

        mTitleAppName = (TextView)mView.findViewById(AppResources.AppId.id_launcher_title_bar_app_name);

        // setup mode button layout
        mModeBtnContainer = mView.findViewById(AppResources.AppId.id_launcher_mode_button_container);

        // hide mode button container when the config disables it
        if(mLauncherConfig != null && mLauncherConfig.getLauncherData() != null) {
            // Only launcher data without app store support hides the container; a missing config
            // or launcher data leaves it visible.
            if ( ! mLauncherConfig.getLauncherData().isAppStoreSupported()) {
                // INVISIBLE keeps the container's space, so the title layout does not shift when
                // app store support is off.
                mModeBtnContainer.setVisibility(View.INVISIBLE);
            }
        }

        // setup view pager
        initViewPager();

        // setup popup menu
        initPopupMenu(inflater);

        // setup app setting button
        mAppSettingButton = (XIconButton) mView.findViewById(AppResources.AppId.id_launcher_btn_app_setting);
        // The popup was built by initPopupMenu just above, so showPopupMenu has a menu to show
        // when this button is tapped.
        mAppSettingButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopupMenu();
                    }
                }
        );

        // setup app mode button
        mModeButton = (XIconButton) mView.findViewById(AppResources.AppId.id_launcher_btn_mode);
        mModeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleMode();
                    }
                }
        );

        // setup symbol search button
        mSymbolSearchButton = (XIconButton) mView.findViewById(AppResources.AppId.id_launcher_btn_symbol_search);
        mSymbolSearchButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSymbolSearch();
                    }
                }
        );
        // The same flag also decides, further down, whether an inline SymbolSearchController is
        // created: with the button shown there is no inline results list.
        boolean symbol_search_btn = mContext.getResources().getBoolean(AppResources.AppBool.launcher_symbol_search_button);
        if( symbol_search_btn){
            mSymbolSearchButton.setVisibility(View.VISIBLE);
        }
        else{
            mSymbolSearchButton.setVisibility(View.GONE);
        }

        mSymbolSearchIcon = (ImageView)mView.findViewById(AppResources.AppId.id_launcher_symbol_search_icon);

        // setup symbol search body
        mSymbolSearchEdit = (ClearableEditText)mView.findViewById(AppResources.AppId.id_launcher_symbol_search_edit);

        mModeBadgeTextView = mView.findViewById(AppResources.AppId.id_launcher_mode_button_badge_text_view);

        // Debounce example: typing "A" then "AB" within a second posts the runnable for "A", then
        // the second change cancels it and re-posts with "AB", so only "AB" is searched. Clearing
        // the field cancels any pending search and empties the result list instead of posting.
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String keyword = editable.toString();
                MainThread.cancel(mSymbolSearchRunnable);
                // The keyword is stored even when empty; run() ignores an empty keyword, so a
                // stale post could not search an empty string.
                mSymbolSearchRunnable.setKeyword(keyword);
                if(!keyword.isEmpty()) {
                    MainThread.postDelayed(mSymbolSearchRunnable, 1000);
                }
                else
                {
                    if(mSymbolSearchController != null){
                        mSymbolSearchController.setSymbolSearch(null);
                    }
                }

            }
        };
        mSymbolSearchEdit.addTextWatcher(mTextWatcher);
        // Returning true marks every touch event on the edit as consumed, and a finger lift asks
        // the host to open symbol search.
        mSymbolSearchEdit.setEditTextOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            openSymbolSearch();
                        }
                        return true;
                    }
                }
        );

        // setup symbol search list
        mSymbolSearchListView = (ListView)mView.findViewById(AppResources.AppId.id_launcher_symbol_search_list_view);
        // Results are shown inline only when there is no separate search button; otherwise the
        // controller stays null and onEvent drops SymbolSearch events.
        if(!symbol_search_btn) {
            mSymbolSearchController = new SymbolSearchController(mContext, mSymbolSearchListView, this);
        }

        // apply theme
        applyTheme();


        // applyTheme runs last because it reads the title views, the buttons, the search icon and,
        // through refreshModeButton, the view pager and badge, all of which must already be found.
        return mView;
    }

    /**
     * Theme values are looked up by string key in the current ThemeManager pack. The call to
     * refreshModeButton at the end sets the mode icon that matches the pager's current page.
     */
    protected void applyTheme() {
        ResourcePack pack = ThemeManager.get();

        ViewUtils.setBackground(mTitleLayout, pack.getDrawable(mContext, "drawable_launcher_title_bar_background"));

        ViewUtils.setBackground(mModeBtnContainer, pack.getDrawable(mContext, "drawable_launcher_title_bar_mode_btn_container_background"));

        mTitleAppName.setTextColor(pack.getColor(mContext, "color_launcher_title_bar_app_name_text"));

        mAppSettingButton.setIcon(pack.getDrawable(mContext, "icon_launcher_title_bar_setting"));

        mSymbolSearchIcon.setImageDrawable(pack.getDrawable(mContext, "icon_launcher_title_bar_symbol_search"));

        mSymbolSearchButton.setIcon(pack.getDrawable(mContext, "icon_launcher_title_bar_symbol_search_btn"));

        refreshModeButton();
    }

    /**
     * Receives EventBus data events only while registered. The result is applied inside a runnable
     * posted to the main thread, and the controller is checked again there because destroy may
     * null it before the runnable runs.
     */
    public void onEvent(DataEvent evt) {
        switch (evt.mKind) {
            case SymbolSearch: {
                if (mSymbolSearchController == null) {
                    return;
                }

                logger.debug("onEvent {}", evt);

                final DataEvent Evt = evt;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mSymbolSearchController != null) {
                            mSymbolSearchController.setSymbolSearch((SymbolSearchResponse) Evt.mTypeObj);
                            mSymbolSearchController.setListVisible(true);
                        }
                    }
                };
                MainThread.post(runnable);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The active mode is read from the pager before super.createPage runs, and the pane joins the
     * event bus only after it.
     */
    @Override
    protected void createPage() {
        // 立刻建立 active mode
        mCurrentActiveMode = mLauncherViewPager.getActiveMode();
        super.createPage();
        EventBus.register(this);
    }

    /**
     * Undoes the EventBus registration made in createPage and collapses any open search, so no
     * result events arrive while the pane is not on screen.
     */
    @Override
    protected void getPageTag() {
        super.getPageTag();
        EventBus.unregister(this);

        hideSearch();
    }

    /**
     * Pending searches are cancelled before the runnable is dropped so none fires after teardown.
     * The pager is detached from this pane and its page listener removed before it is released.
     */
    @Override
    protected void destroy() {
        super.destroy();

        MainThread.cancel(mSymbolSearchRunnable);
        mSymbolSearchRunnable = null;
        if(mSymbolSearchController != null){
            mSymbolSearchController.release();
            mSymbolSearchController = null;
        }

        if ( mSymbolSearchEdit != null) {
            mSymbolSearchEdit.removeTextWatcher(mTextWatcher);
            mSymbolSearchEdit.setEditTextOnTouchListener(null);
        }
        mTextWatcher = null;

        ViewUtils.recycleView(mAppSettingButton);
        ViewUtils.recycleView(mModeButton);
        ViewUtils.recycleView(mSymbolSearchButton);

        mAppSettingButton = null;
        mModeButton = null;
        mSymbolSearchButton = null;

        if ( mLauncherViewPager != null ) {
            mLauncherViewPager.setPane(null);
            mLauncherViewPager.getViewPager().removeOnPageChangeListener(this);
            mLauncherViewPager.release();
            mLauncherViewPager = null;
        }

        this.removeAllViews();
    }

    /**
     * Called before every mode switch, favorite edit, popup edit action and in getPageTag. It
     * hides the result list when a controller exists and always removes focus from the search
     * edit.
     */
    protected void hideSearch(){
        if(mSymbolSearchController != null){
            mSymbolSearchController.setListVisible(false);
        }
        mSymbolSearchEdit.clearInputFocus();
    }

    /**
     * The pager's page change also triggers onPageSelected, which refreshes the button again. The
     * direct call keeps the icon right even if no selection callback fires.
     */
    protected void toggleMode() {
        hideSearch();
        mLauncherViewPager.selectNextPage();
        refreshModeButton();
    }

    /**
     * Page 0 shows the mode icon and reveals the badge only if it has text, while page 1 shows the
     * back-home icon and hides the badge. Any other index leaves the button unchanged; for
     * example, a badge of "5" becomes visible when returning from page 1 to page 0.
     */
    protected void refreshModeButton() {
        ResourcePack pack = ThemeManager.get();

        int currentIndex = mLauncherViewPager.getCurrentPageIndex();
        switch (currentIndex) {
            case 0: {
                // mode
                mModeButton.setIcon(pack.getDrawable(mContext, "icon_launcher_title_bar_mode"));

                if (mModeBadgeTextView.getText().length() > 0) {
                    mModeBadgeTextView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 1: {
                // main
                mModeButton.setIcon(pack.getDrawable(mContext, "icon_launcher_title_bar_back_home"));

                mModeBadgeTextView.setVisibility(View.INVISIBLE);

                break;
            }
            default: {
                break;
            }
        }
    }

    protected void initViewPager() {
        mLauncherViewPager = (LauncherViewPager) mView.findViewById(AppResources.AppId.id_launcher_pane_view_pager);
        mLauncherViewPager.setPane(this);
        mLauncherViewPager.getViewPager().addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the pager's selected mode index in step with swipes as well as toggles, and updates
     * the mode icon and badge.
     */
    @Override
    public void onPageSelected(int i) {
        mLauncherViewPager.setSelectedModeIndex(i);
        refreshModeButton();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
    }

    /**
     * Launcher config is sent to the modes only after the base initialisation.
     */
    @Override
    protected void initWithContext(Context context) {
        super.initWithContext(context);

        // send launcher config to individual mode
        sendLauncherConfig();
    }

    /**
     * Null entries in the mode map are skipped; each other mode receives the config as the action
     * object.
     */
    protected void sendLauncherConfig() {
        for (DalnoRoBase mode : mDalnoRoMap.values()) {
            if (mode != null) {
                mode.action(ModeEvent.SetLauncherConfig, null, null, mLauncherConfig);
            }
        }
    }

    /**
     * Badge example: a count of 0 or less clears the text and hides the badge, 7 shows "7", and
     * 150 shows "99+". A non-empty badge stays hidden while page 1 is current, matching
     * refreshModeButton. For favorite editing, a non-null object is the view to slide in and null
     * slides out the one stored in mFavEditView.
     */
    @Override
    public void onModeWindowNotify(Object sender, ModeAction event, List<?> params, Object obj) {
        super.onModeWindowNotify(sender, event, params, obj);

        switch (event) {
            case LauncherUpdateBadgeCount: {
                if (sender instanceof DalnoRoBase) {

                    // 這邊不知道是哪個 mode 的，但是假定只有一個會回
                    int count = (int) obj;
                    if (count <= 0) {
                        mModeBadgeTextView.setText("");
                        mModeBadgeTextView.setVisibility(View.INVISIBLE);
                    } else {
                        String text;
                        if (count <= 99) {
                            text = String.format("%d", count);
                        }
                        else {
                            text = "99+";
                        }

                        mModeBadgeTextView.setText(text);
                        mModeBadgeTextView.setVisibility(mLauncherViewPager.getCurrentPageIndex() == 1 ? View.INVISIBLE : View.VISIBLE);
                    }
                }

                break;
            }
            case LauncherEditMyFavorite: {
                if (obj != null) {
                    toggleFavEdit((View) obj, true);
                } else {
                    toggleFavEdit(mFavEditView, false);
                }

                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Hiding animates the view out and only on animation end makes the container invisible,
     * removes its children and clears mFavEditView. Showing adds the view full size to the
     * container, stores it and animates it in. Both paths create the animator for the container
     * and then retarget it to the edit view.
     */
    protected void toggleFavEdit(View editView, boolean visible) {
        hideSearch();

        if ( ! visible ) {
            // 要隱藏畫面
            ObjectAnimator objectAnimator = PageTransitionAnimator.createAnimator(mEditFavContainer, PageTransition.in_bottom_out_bottom, false);
            objectAnimator.setTarget(editView);
            objectAnimator.start();
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mEditFavContainer.setVisibility(View.INVISIBLE);
                    mEditFavContainer.removeAllViews();
                    mFavEditView = null;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        } else {
            // 要顯示畫面
            mEditFavContainer.setVisibility(View.VISIBLE);
            mEditFavContainer.addView(editView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mFavEditView = editView;

            ObjectAnimator objectAnimator = PageTransitionAnimator.createAnimator(mEditFavContainer, PageTransition.in_bottom_out_bottom, true);
            objectAnimator.setTarget(editView);
            objectAnimator.start();
        }
    }

    /**
     * The four launcher events are answered here with null and forwarded to the modes; every other
     * event goes to the base class.
     */
    @Override
    public Object dispatchAction(ModeEvent event, Object sender, List<?> params, Object obj) {
        switch (event) {
            case LauncherAddBookmark: {
                addBookmark((String) obj);
                return null;
            }
            case LauncherAddToMyFavorite: {
                addToFavorite(obj);
                return null;
            }
            case LauncherStartEditMyFavorite: {
                startEditFav();
                return null;
            }
            case LauncherEndEditMyFavorite: {
                endEditFav();
                return null;
            }
            default: {
                break;
            }
        }


        return super.dispatchAction(event, sender, params, obj);
    }

    protected void startEditFav() {
        dispatchModeAction(ModeEvent.LauncherStartEditMyFavorite, null);
    }

    protected void endEditFav() {
        dispatchModeAction(ModeEvent.LauncherEndEditMyFavorite, null);
    }

    public void addBookmark(String url) {
        dispatchModeAction(ModeEvent.LauncherAddBookmark, url);
    }

    public void addToFavorite(Object obj) {
        dispatchModeAction(ModeEvent.LauncherAddToMyFavorite, obj);
    }

    /**
     * 由上而下發送 mode action，直到有收到再停止，並且切換到相對應的頁面
     */
    protected void dispatchModeAction(ModeEvent event, Object obj) {
        // Modes are asked in the map's value order, and the first non-null answer is cast to
        // String and used to select the matching mode button, so later modes are not asked. If no
        // mode answers, the page is left unchanged.
        for (DalnoRoBase mode : mDalnoRoMap.values()) {
            if (mode == null) {
                continue;
            }
            Object result = mode.action(event, null, null, obj);
            if (result != null) {
                mLauncherViewPager.selectModeButton((String) result);
                break;
            }
        }
    }

    /**
     * The edit-shortcut row is hidden when launcher_can_add_fav is false, but its click listener
     * is still attached. Each menu action closes the popup before acting, and the edit action also
     * collapses search first.
     */
    protected void initPopupMenu(LayoutInflater inflater) {
        mPopupMenu = (ViewGroup)inflater.inflate(AppResources.AppLayout.layout_launcher_popup_menu, null);
        boolean canAddFav = mContext.getResources().getBoolean(AppResources.AppBool.launcher_can_add_fav);
        View editShortcut = mPopupMenu.findViewById(AppResources.AppId.id_launcher_menu_edit_shortcut);
        if (!canAddFav) {
            editShortcut.setVisibility(View.GONE);
        }
        editShortcut.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideSearch();
                        hidePopupMenu();
                        startEditFav();
                    }
                }
        );
        mPopupMenu.findViewById(AppResources.AppId.id_launcher_menu_setting).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSettings();
                    }
                }
        );
        mPopupMenu.findViewById(AppResources.AppId.id_launcher_menu_logout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logout();
                    }
                }
        );

        mPopupView = new PopupView(getContext());
        mPopupView.setContentView(mPopupMenu);

        mPopupView.setOutsideTouchable(false);
        // Outside touches are not passed through while the popup is shown, and the animation style
        // is a fixed value.
        mPopupView.setAnimationStyle(2);
    }

    protected void showPopupMenu() {
        if ( mPopupView != null ) {
            mPopupView.show(mAppSettingButton, true, PopupView.PopupAlignment.ALIGN_CENTER);
        }
    }

    protected void hidePopupMenu() {
        if ( mPopupView != null ) {
            mPopupView.dismiss();
        }
    }

    protected void openSettings() {
        hidePopupMenu();

        String uri = String.format("%s://%s", UrlScheme.DJCMD.toString(), CommandId.SYS_SETTING.getName());
        mIPaneHost.onModeWindowNotify(this, ModeAction.Command, null, uri);
    }

    protected void logout() {
        hidePopupMenu();

        LogoutDialog.showLogoutConfirm(mContext);
    }

    /**
     * Back is handled in priority order: a visible search list is hidden first, then an open
     * favorite editor is slid out, and only then is the base class asked. True means the press was
     * consumed here.
     */
    @Override
    public boolean handleBackPressed() {
        if(mSymbolSearchController!= null && mSymbolSearchController.isListVisible()){
            mSymbolSearchController.setListVisible(false);
            return true;
        }

        // A child in the container means a favorite editor is showing; the container is emptied
        // only when the hide animation ends.
        if (mEditFavContainer.getChildCount() > 0) {
            toggleFavEdit(mFavEditView, false);
            return true;
        }
        return super.handleBackPressed();
    }

    /**
     * Opening search is delegated to the pane host with fixed parameters: mode id "1" and no
     * product type filter.
     */
    protected void openSymbolSearch(){
        final SearchParams params = new SearchParams();
        params.mModeID = "1";
        params.mTradeType = ProductType.None;
        mIPaneHost.onModeWindowNotify(this,ModeAction.SymbolSearch, null, params);
    }

    /**
     * Static nested class, so it holds only the host passed in, not an implicit reference to the
     * pane.
     */
    public static class SymbolSearchRunnable implements Runnable {
        protected ModeHost mModeHost = null;

        protected String mKeyword = "";

        /**
         * Result limit passed to the symbol service with every keyword.
         */
        protected int mSearchSize = 100;

        public SymbolSearchRunnable(ModeHost host) {
            mModeHost = host;
        }

        public void setKeyword(String keyword) {
            mKeyword = keyword;
        }

        @Override
        public void run() {
            if ( mKeyword != null && ! mKeyword.isEmpty() ) {
                // Searches only for a non-empty keyword, passing it with the 100-result limit to
                // the host's symbol service.
                mModeHost.SymbolSvc().setLimit(mKeyword, mSearchSize);
            }
        }
    }
}
