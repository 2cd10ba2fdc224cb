/*
 * A UI mode that links a portfolio view to its presenter and passes data events, activation
 * changes and back presses from the host framework to that presenter. Construction builds the view
 * and presenter, links each to the other, registers this object as the presenter's add-portfolio
 * listener and starts in edit mode. onCreateView then gives the host to the presenter, which the
 * default presenter needs before it can use its symbol service. Data events arrive directly or
 * through handleMessage and are routed by kind, with save results filtered by token. The
 * presenter's completion and close callbacks go to an outside listener or become a back-navigation
 * command.
 */
package com.garnebex.djcoreapp.mode.portfolio;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.event.SystemEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.UrlCommand;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditPortfolioMode extends DalnoRoBase implements
        PortfolioContract.AddPortfolioListener {

    protected PortfolioContract.PortfolioViewContract mView;
    protected PortfolioContract.PortfolioPresenter mPresenter;

    /**
     * Set once the presenter has been told the view is visible. It is cleared when the add page
     * closes, so the next activation shows the view again.
     */
    private boolean mIsOpenEditPortfolio;

    private PortfolioContract.AddPortfolioListener mAddPortfolioListener = null;

    /**
     * The `what` code given to the MessageHandler and checked in handleMessage; both places must
     * use the same value.
     */
    private static final int ON_EVENT_MESSAGE = 100;

    protected MessageHandler mUIThreadHandler;

    private static ThemeManager mUITheme = ThemeManager.getInstance();
    private static final Logger logger =
            LoggerFactory.getLogger(EditPortfolioMode.class);


    public EditPortfolioMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public EditPortfolioMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs during construction, so a subclass overriding createView2 or createPresenter is
        // called before its own fields are initialised.
        init3();

    }

    /**
     * Both objects must exist before they are linked. Edit is the default display mode until
     * setAddMode switches it.
     */
    protected void init3() {
        mView = createView2();
        mPresenter = createPresenter();
        mView.setPresenter(mPresenter);
        mPresenter.attachView(mView);
        mPresenter.setAddPortfolioListener(this);
        mPresenter.setEditPortfolioMode();
        mUIThreadHandler = new MessageHandler(this, ON_EVENT_MESSAGE);

    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        // Must run before any presenter call that uses the symbol service, such as
        // refreshSymbolList.
        mPresenter.setModeHost(mHost);
        return (View) mView;
    }

    /**
     * The IDs go through the presenter to the view. Add mode then holds until showEditMode or
     * setEditGroupListID switches back.
     */
    public void setAddMode(List<String> symbolIDs) {
        mPresenter.setSymbolIDsToAdd2(symbolIDs);
        mPresenter.setAddPortfolioMode();
    }

    public void showEditMode() {
        mPresenter.setEditPortfolioMode();
    }

    public void setEditGroupListID(String editGroupListID) {
        mPresenter.setGroupListID(editGroupListID);
        mPresenter.setEditPortfolioMode();
    }

    public void setAddPortfolioListener(PortfolioContract.AddPortfolioListener addPortfolioListener) {
        mAddPortfolioListener = addPortfolioListener;
    }

    public void setSearchComplete(List<String> symbolIDs) {
        mView.setSearchComplete(symbolIDs);
    }

    @Override
    protected void onActive(boolean isActiveNow, boolean isActiveBefore) {
        super.onActive(isActiveNow, isActiveBefore);

        // Reacts only when the mode was already active and still is. The flag limits
        // onViewVisible(true) to once per opening.
        if (isActiveNow && isActiveBefore) {
            if (!mIsOpenEditPortfolio) {
                mPresenter.onViewVisible(true);
                mIsOpenEditPortfolio = true;
            }
        }
    }

    @Override
    public void onDataEvent(DataEvent e) {
        logger.debug("portfolio onDataEvent {}", e.mKind);
        switch (e.mKind) {
            case SymbolInfo: {
                mPresenter.onWebApiResponse(e.mTypeObj);
                break;
            }
            case Group: {
                mPresenter.onGroupsChanged();
                // Every group change notifies the presenter, but only one tagged "PORTFOLIO"
                // reloads the symbol list.
                if(e.mTypeObj.equals("PORTFOLIO"))
                    mPresenter.refreshSymbolList();
                break;
            }
            case GroupItems: {
                // The payload's string form is passed as the group name.
                mPresenter.onSymbolSearch(e.mTypeObj.toString());
                break;
            }
            case WebAPIResponse: {
                handleWebApiResponse(e.mTypeObj);
                break;
            }
            default: break;
        }
    }

    protected PortfolioContract.PortfolioViewContract createView2() {
        return new EditPortfolioView(mContext);
    }

    protected PortfolioContract.PortfolioPresenter createPresenter() {
        return new PortfolioPresenterImpl(mContext);
    }

    // The response pairs a success flag with the token of the request it answers.
    private void handleWebApiResponse(Object rptStr) {
        Pair2<Boolean, String> pair = (Pair2<Boolean, String>) rptStr;
        if (pair == null || pair.second == null) {
            return;
        }
        String tokenData = "PORTFOLIO";
        // The match ignores case, so "portfolio" is handled while any other token returns here.
        if (!tokenData.equalsIgnoreCase(pair.second)) {
            return;
        }
        logger.info("EditPortfolio => onPortfolioSuccessOrFail: {}", pair.second);
        // A failed save also posts a ReUploadPortfolio system event after the presenter has been
        // told.
        if (pair.first) {
            mPresenter.onPortfolioSaved();
        } else {
            mPresenter.onPortfolioSaveFailed();

            EventBus.post(new SystemEvent(SystemEvent.SystemEventKind.ReUploadPortfolio, null));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == ON_EVENT_MESSAGE) {
            this.onDataEvent((DataEvent)msg.obj);
        }
        // Returns false even when the message was handled.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // The press is consumed whenever a presenter exists, and the presenter asks the view to
        // close the page.
        if (mPresenter != null) {
            mPresenter.handleBackPressed();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAddPortfolioCompleted() {
        if (mAddPortfolioListener != null)
            mAddPortfolioListener.onAddPortfolioCompleted();
    }

    @Override
    public void onCloseAddPortfolio() {
        // The flag is reset before navigating back, so reopening the page shows the view again.
        mIsOpenEditPortfolio = false;
        CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
    }

}
