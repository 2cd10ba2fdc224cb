package com.garnebex.djmodesymbolhtml.view.old;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcoreview.view.nodata.NoDataView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old symbol data page: the modes it is given decide between its web page and no data. */
@RunWith(RobolectricTestRunner.class)
public class SAView2Test {

    @Test
    public void noModeListShowsNoData() {
        Context context = RuntimeEnvironment.getApplication();
        // the page's colours come from the theme, which needs the app context
        AppDebug.setContext(context);
        SAView2 view = new SAView2(context, null);
        view.mNoModeView = new NoDataView(context, null);
        view.mWebView = new WebView(context);
        view.mLoadingView = new RelativeLayout(context);
        view.setSymbolData((StockDetail) Proxy.newProxyInstance(StockDetail.class.getClassLoader(),
                new Class<?>[]{StockDetail.class},
                (proxy, method, args) -> method.getName().equals("getMarketType") ? MarketType.STOCK
                        : method.getName().equals("getSubSymbolType") ? 0 : null));

        view.setModeListAndNotify(null);

        assertEquals(View.VISIBLE, view.mNoModeView.getVisibility());
    }
}
