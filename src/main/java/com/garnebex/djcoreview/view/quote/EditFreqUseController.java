/*
 * Lets the user reorder or edit the FREQACT child of a root symbol group and then saves or
 * discards the result. setView must come before setRootGroup, because setRootGroup passes the
 * FREQACT group to the view and shows it. When onComplete finds changes, it snapshots the current
 * children, sends the edited list to the listener, and sends its ids to mSymbolSvc.setNames. It
 * then waits on EventBus for the FREQACT WebAPIResponse. If that response reports failure, onEvent
 * posts the snapshot back to the listener on the main thread. Cancel, complete and match report
 * clicks all end in show(false).
 */
package com.garnebex.djcoreview.view.quote;

import android.view.View;

import com.garnebex.djcore.base.callbacks.ConnectivityCallbacks;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;

import java.util.ArrayList;
import java.util.List;

public class EditFreqUseController implements MatchReportCallbacks.MatchReportListener, EditFreqUseView.EditFreqUseViewListener
{
    protected DataManager	mSymbolSvc;
    /**
     * True while registered on EventBus for a save response; it is only read and written under
     * mRegisterLock, so each save registers and unregisters once.
     */
    protected Boolean mIsRegister = false;
    private final Object mRegisterLock = new Object();
    /**
     * Pre-edit FREQACT children kept for reverting a failed save; it is null after a revert until
     * the next save.
     */
    protected List<SymbolNode> mOriginalFreqUseList = new ArrayList<>();
    private EditFreqUseListener mEditFreqUseControllerListener;
    private EditFreqUseView mEditFreqUseView;
    private SymbolNode mRootGroup;

    @Override
    public boolean onMatchReportShowLeaveDialog()
    {
        return true;
    }

    public void setListener(EditFreqUseListener listener)
    {
        mEditFreqUseControllerListener = listener;
    }

    public interface EditFreqUseListener
    {
        void onNotificationClick();

        void onClosed();

        void onGroupsChanged(List<SymbolNode> groups);
    }

    public void setSymbolService(DataManager symbolSvc)
    {
        mSymbolSvc = symbolSvc;
    }

    public void setView(EditFreqUseView view)
    {
        mEditFreqUseView = view;
        view.setEditFreqUseListener(this);
    }

    /**
     * A root without a FREQACT child leaves the view as it was and does not show it.
     */
    public void setRootGroup(SymbolNode rootGroup)
    {
        mRootGroup = rootGroup;
        SymbolNode freqGroup = this.findFreqUseGroup(rootGroup);
        if (freqGroup == null)
            return;

        mEditFreqUseView.setGroups(freqGroup);
        this.show(true);
    }

    /**
     * Hiding clears the adapter and detaches from match report callbacks before onClosed is sent;
     * both branches pass the visibility to ConnectivityCallbacks.
     */
    public void show(boolean visible)
    {
        if (visible) {
            mEditFreqUseView.setVisibility(View.VISIBLE);
            MatchReportCallbacks.addListener(this);
        } else {
            mEditFreqUseView.clearAdapter();
            mEditFreqUseView.setVisibility(View.GONE);
            MatchReportCallbacks.removeListener(this);
            if (mEditFreqUseControllerListener != null)
                mEditFreqUseControllerListener.onClosed();
        }

        ConnectivityCallbacks.notifyConnectivityChanged(visible);
    }

    private SymbolNode findFreqUseGroup(SymbolNode rootGroup)
    {
        if (rootGroup != null)
            return rootGroup.findChild("FREQACT");
        else
            return null;
    }

    public void onEvent(DataEvent e) {
        switch(e.mKind) {
            case WebAPIResponse:
                Pair2 param = (Pair2)e.mTypeObj;
                // The pair holds the Boolean success flag first and the group tag second;
                // responses for other tags are ignored.
                if (((String) param.second).contentEquals("FREQACT")) {
                    boolean success = (Boolean)param.first;
                    // restore the original list when the update did not succeed
                    if (!success && mOriginalFreqUseList != null) {
                        MainThread.post(new SetGroupsRunnable(mOriginalFreqUseList));
                        // Cleared after one revert, so a second failed response before the next
                        // save posts nothing.
                        mOriginalFreqUseList = null;
                    }

                    // Any FREQACT response, successful or not, ends the wait.
                    synchronized (mRegisterLock) {
                        if (mIsRegister) {
                            EventBus.unregister(this);
                            mIsRegister = false;
                        }
                    }
                }
                break;
        }
    }

    /**
     * The listener is read when run executes, so once release has cleared it nothing is delivered.
     */
    class SetGroupsRunnable implements Runnable
    {
        private List<SymbolNode> mGroups;

        public SetGroupsRunnable(List<SymbolNode> groups) {
            mGroups = groups;
        }

        @Override
        public void run()
        {
            if (mEditFreqUseControllerListener != null)
                mEditFreqUseControllerListener.onGroupsChanged(mGroups);
        }
    }

    @Override
    public void onCancel() {
        show(false);
    }

    @Override
    public void onComplete()
    {
        // Saving needs the view, the service and a reported change; the editor is hidden in every
        // case.
        if (mEditFreqUseView != null && mSymbolSvc != null && mEditFreqUseView.isCacheChanged())
        {
            // Registering before setNames ensures the response to this save reaches onEvent.
            synchronized (mRegisterLock) {
                if (!mIsRegister) {
                    EventBus.register(this);
                    mIsRegister = true;
                }
            }


            SymbolNode freqGroup = findFreqUseGroup(mRootGroup);
            if (freqGroup != null && freqGroup.getChildren() != null)
            {
                // The snapshot is a new list, so it keeps the pre-edit order. Example: with
                // children A,B,C saved as C,A, the listener gets C,A now and gets A,B,C back if
                // the save fails.
                mOriginalFreqUseList = new ArrayList<>();
                mOriginalFreqUseList.addAll(freqGroup.getChildren());
            }

            if (mEditFreqUseControllerListener != null)
                mEditFreqUseControllerListener.onGroupsChanged(mEditFreqUseView.getCache());

            List<SymbolNode> cache = mEditFreqUseView.getCache();
            ArrayList<String> freqUseFullNames = new ArrayList<>();
            // isCacheChanged was true, so the adapter exists; the ids are sent in the edited
            // order.
            for (SymbolNode node : cache) {
                freqUseFullNames.add(node.getGroupInfo().getId());
            }

            mSymbolSvc.setNames(freqUseFullNames);
        }

        show(false);
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType messageType)
    {
        show(false);

        if (mEditFreqUseControllerListener != null)
            mEditFreqUseControllerListener.onNotificationClick();
    }

    /**
     * Clearing the view's listener makes its later button clicks return early in onClick.
     */
    public void release()
    {
        mEditFreqUseControllerListener = null;
        mSymbolSvc = null;
        if (mEditFreqUseView != null)
        {
            mEditFreqUseView.setEditFreqUseListener(null);
            mEditFreqUseView = null;
        }

        MatchReportCallbacks.removeListener(this);
    }
}
