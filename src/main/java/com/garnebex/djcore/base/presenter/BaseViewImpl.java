/*
 * Base view state holder: it starts in Requesting unless another state is given, switches to Error
 * and stores the error item when setError is called, and keeps a sequence counter that starts at
 * zero.
 */
package com.garnebex.djcore.base.presenter;

import com.garnebex.djcore.base.BasePresenter.View2;
import com.garnebex.djcore.base.BasePresenter.View2.ViewState;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.event.NamedItem;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseViewImpl implements View2 {
    protected ViewState mState;
    protected NamedItem mError;
    protected AtomicInteger m_dataSeqNo;

    public BaseViewImpl(){
        this(ViewState.Requesting);
    }
    public BaseViewImpl(ViewState state){
        mState = state;
        getServiceName();
        
    }
    
    /**
     * Only creates m_dataSeqNo as a fresh AtomicInteger at 0. The constructor calls it, so
     * subclasses never see a null counter.
     */
    private void getServiceName(){
        m_dataSeqNo = new AtomicInteger(0);
        
    }

    public void setErrorMessage(String title, String message) {
        setError(new ErrorInfo(title, message));
    }

    /**
     * Always forces the state to Error; setErrorMessage reaches here with an ErrorInfo built from
     * its title and message.
     */
    public void setError(NamedItem error) {
        mState = ViewState.Error;
        mError = error;
    }
    
    public void setState(ViewState newState) {
        mState = newState;
    }
    
    @Override
    public ViewState getState() {
        return mState;
    }
    

    //lifetime
    @Override
    public void onPause() {
    }
    @Override
    public void onDestroy() {
    }


}
