/*
 * A symbol SA page shown in a WebView, with a title, a back button and previous/next triggers for
 * stepping through symbols. onCreateModeView builds the view once, wires the triggers and the
 * WebView client, and then tells the presenter the view is ready; later calls reuse the cached
 * view. A symbol change comes from either of the two triggers, whose Integer tags give the
 * direction, or from the volume keys, and both paths end in the presenter's changeSymbol.
 */
package com.garnebex.djcoreapp.mode.sa.sawebpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djmodesymbolhtml.view.modegroup.SaApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaSymbolWebMode extends SaWebModeBase {
    public static final Logger logger = LoggerFactory.getLogger(SaSymbolWebMode.class);
    /**
     * Kept as fields so setChangeSymbolButtonVisible can toggle both triggers after the view is
     * built; they are null until then.
     */
    private ViewGroup mPreviousSymbolClickTrigger;
    private ViewGroup mNextSymbolClickTrigger;

    public SaSymbolWebMode(Context context) {
        this(context, null);
    }

    public SaSymbolWebMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaSymbolWebMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateModeView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // Without a presenter nothing is built and null is returned, because both the title and
        // the view-created notice come from the presenter.
        if (mPresenter == null) {
            logger.error("onCreateModeView：SaWebPresenter為Null");
            return null;
        }
        if (mView == null) {
            // On the first build the layout is inflated into container, and container's first
            // child is kept as the cache. Otherwise the cached child is re-added to container,
            // which skips all wiring and the onViewCreated notice.
            if (mViewCache == null) {
                mView = inflater.inflate(AppResources.LayoutRes.layout_sa_symbol_web_mode, container, true);
                mViewCache = container.getChildAt(0);
                //返回按鈕
                mBackBtn = mView.findViewById(AppResources.IdRes.id_sa_symbol_web_mode_back_button);
                mBackBtn.setOnClickListener(createBackClickListener());
                //標題
                mTitleTextView = mView.findViewById(AppResources.IdRes.id_sa_symbol_web_mode_title_text_view);
                mTitleTextView.setText(mPresenter.getTitle());
                //切換商品Click事件
                OnClickListener mChangeSymbolClickListener = createChangeSymbolListener();
                //前一檔
                mPreviousSymbolClickTrigger = (ViewGroup) mView.findViewById(AppResources.IdRes.id_sa_symbol_web_mode_previous_symbol_click_trigger);
                // The tag is the step passed to changeSymbol: -1 for the previous symbol and 1 for
                // the next.
                mPreviousSymbolClickTrigger.setTag(-1);
                mPreviousSymbolClickTrigger.setOnClickListener(mChangeSymbolClickListener);
                //後一檔
                mNextSymbolClickTrigger = (ViewGroup) mView.findViewById(AppResources.IdRes.id_sa_symbol_web_mode_next_symbol_click_trigger);
                mNextSymbolClickTrigger.setTag(1);
                mNextSymbolClickTrigger.setOnClickListener(mChangeSymbolClickListener);
                //狀態頁
                this.mCommonStatusViewController = new StatusViewHelper(this);
                //WebView相關設定
                mWebView = mView.findViewById(AppResources.IdRes.id_sa_symbol_web_mode_web_view);
                SaApi.initWebViewSetting(mWebView);
                // The status helper is created first so the client receives a non-null one, and
                // the SymbolSa source marks which kind of SA page the client serves.
                mWebViewClient = new SaWebViewClient(mContext, mHost, mCommonStatusViewController, SaApi.SaSource.SymbolSa);
                mWebView.setWebViewClient(mWebViewClient);
                //通知Presenter頁面初始化完畢
                mPresenter.onViewCreated();
            } else {
                container.addView(mViewCache);
                mView = container;
            }
        }
        return mView;
    }

    @Override
    public void setChangeSymbolButtonVisible(boolean visible) {
        // Before the first build both triggers are null, so the call is ignored.
        if (!isViewInitialized()) {
            logger.warn("setChangeSymbolButtonVisible：View尚未初始化完成");
            return;
        }
        int visibility = visible ? View.VISIBLE : View.GONE;
        mPreviousSymbolClickTrigger.setVisibility(visibility);
        mNextSymbolClickTrigger.setVisibility(visibility);
    }

    @Override
    protected boolean onPreKeyDown(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Volume keys are consumed on key-down so that the matching key-up can switch symbols; any
        // other key falls through.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onPreKeyUp(KeyEvent event) {
        if (mPresenter == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        // Volume up steps back (-1) and volume down steps forward (1), the same values the
        // on-screen triggers carry in their tags.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mPresenter.changeSymbol(-1);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mPresenter.changeSymbol(1);
                return true;
            default:
                break;
        }
        return false;
    }

    // === === === 事件監聽相關 === === ===

    /**
     * 切換股號Button事件監聽
     */
    private OnClickListener createChangeSymbolListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // A trigger without an Integer tag is logged and ignored instead of failing the
                // cast.
                if (!(tag instanceof Integer)) {
                    logger.error("ChangeSymbolButtonClickListener：Tag型態錯誤");
                    return;
                }
                mPresenter.changeSymbol((Integer) tag);
            }
        };
    }
}
