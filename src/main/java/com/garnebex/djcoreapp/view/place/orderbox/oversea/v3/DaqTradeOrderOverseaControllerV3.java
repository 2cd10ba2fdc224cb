/*
 * Oversea v3 order controller that creates a DaqTradeOrderOverseaViewV3, adds it as its own child,
 * and passes every symbol query straight to that view. It does nothing on data init, visibility
 * changes or events, and returns no request date id.
 */
package com.garnebex.djcoreapp.view.place.orderbox.oversea.v3;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;

public class DaqTradeOrderOverseaControllerV3 extends AbsBaseTradeOrderController {

    public DaqTradeOrderOverseaControllerV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new DaqTradeOrderOverseaViewV3(mContext);
    }

    @Override
    protected void initControllers() {
        super.initControllers();
    }

    @Override
    protected void addViewToParent() {
        // mView comes from prepareView, so that has to run before this adds it.
        this.addView(mView);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onVisibilityChanged(boolean active){
    }


    @Override
    public void onSymbolDataChanged(SymbolQuery data){
        // The query is passed on unchanged, with no null check here; mView must already exist.
        mView.onSymbolSelected(data);
    }

    @Override
    public void onEvent(Object processor, Object event) {

    }

    @Override
    public void onEventWithData(Object processor, String event, String data) {
    }

    @Override
    public String getRequestTDateID(){
        return null;
    }
}
