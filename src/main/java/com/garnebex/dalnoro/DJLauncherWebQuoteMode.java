/*
 * Shows the web page named by the mode's Url parameter, with an optional row of app buttons below
 * it. BottomAppKey is a comma-separated list of keys; each key is looked up in the app shortcut
 * area, keys with no match are skipped, and each button hands its item to the host to launch. The
 * view and the page load happen once, on the first onCreateView call.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djmodelauncher.LauncherModeBase;
import com.garnebex.djmodelauncher.R;

public class DJLauncherWebQuoteMode extends LauncherModeBase {
    protected View mView = null;
    protected WebView mWebView = null;

    protected LinearLayout mBottomContainer = null;
    protected String mBottomAppKey = "";

    protected String mUrl = "";

    public DJLauncherWebQuoteMode(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(LayoutInflater inflator, ViewGroup container) {
        // Later calls return the cached view without reloading the page.
        if (null == mView) {
            mUrl = mModeData.getParamXmlValue("Url");
            mBottomAppKey = mModeData.getParamXmlValue("BottomAppKey");

            mView = LayoutInflater.from(mContext).inflate(R.layout.layout_mode_webquote, container, false);
            mWebView = (WebView) mView.findViewById(R.id.id_web_view);
            ViewUtils.prepareWebView(mWebView);

            WebViewReflector.loadUrl(mWebView, mUrl);

            initBottomBar();
        }
        return mView;
    }

    protected void initBottomBar() {
        mBottomContainer = (LinearLayout) mView.findViewById(R.id.id_bottom_container);

        // A missing or empty BottomAppKey hides the bar.
        if (null == mBottomAppKey || mBottomAppKey.isEmpty()) {
            mBottomContainer.setVisibility(View.GONE);
            return;
        }

        // For example, "a,b" gives two lookups; keys are used exactly as split, spaces included.
        String[] kilaList = mBottomAppKey.split(",");

        for (String kila : kilaList) {
            MenuItem2 menuItem = mLauncherConfig.getLauncherData().findMenuItemIn(LauncherData.LauncherArea.APP_SHORTUCT, kila);
            if (null != menuItem) {
                mBottomContainer.addView(getBottomView(mBottomContainer, menuItem));
            }
        }

        mBottomContainer.requestLayout();
    }

    public View getBottomView(ViewGroup parent, final MenuItem2 menuItem) {
        int layoutId = R.layout.layout_shortcut_grid_page_bottom_button;
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        AutoFitTextView textView = (AutoFitTextView) view.findViewById(R.id.id_shortcut_page_grid_button_text_view);
        BitmapFitImageView imageView = (BitmapFitImageView) view.findViewById(R.id.id_shortcut_page_grid_button_full_image_view);
        imageView.setAutoResizeHeight(true);

        // The item is stored as the tag so the click listener reads it back from the view.
        view.setTag(menuItem);

        // A null item leaves an invisible view that still takes its slot.
        if (null == menuItem) {
            view.setVisibility(View.INVISIBLE);
        }else {
            textView.setText(menuItem.text);
            if (null != menuItem.imgPath && !menuItem.imgPath.isEmpty()) {
                setBitmap(mHost, imageView, menuItem);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuItem2 menuItem = ((MenuItem2) v.getTag());
                    mHost.onModeWindowNotify(DJLauncherWebQuoteMode.this, ModeAction.LauncherLaunchItem, null, menuItem);
                }
            });
        }
        return view;
    }

    /**
     * imgPath is parsed as a URL, and its mCtx part is the key read from the bundle manager to get
     * the bitmap path.
     */
    public void setBitmap(ModeHost host, BitmapFitImageView imageView, final MenuItem2 menuItem) {
        if (null != menuItem.imgPath && !menuItem.imgPath.isEmpty()) {
            UrlCommand uc = UrlParser.parseUrl(menuItem.imgPath);
            imageView.setBitmap(host.BundleManager().readText(uc.mCtx));
        }
    }

}
