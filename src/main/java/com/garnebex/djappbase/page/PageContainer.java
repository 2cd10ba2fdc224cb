/*
 * Keeps a stack of DJPageFragments shown in one view group of an activity, and mirrors each stack
 * change with a fragment transaction. Entry 0 is the current page. Each entry records how its page
 * arrived, which popTop uses to undo that step. While a page animates or the container is in
 * background, add and bringToTop are queued in mPendingActions; replace is queued only in
 * background. finishAnimating or setInBackground(false) replays the queue. The quote service and
 * data event dispatcher are paused during animations and bring-to-top switches and resumed
 * afterwards. Fragment work expects the main thread.
 */
package com.garnebex.djappbase.page;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoreview.widget.h.PopupTracker;
import com.garnebex.djdatasvc.QuoteService.DJQuoteService;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageContainer {
    private static final Logger logger = LoggerFactory.getLogger(PageContainer.class);

    protected FragmentActivity mActivity = null;
    protected ViewGroup mFragmentContainer = null;

    /**
     * Page history. Index 0 is the visible page and higher indices lie beneath it.
     */
    protected PageStack mStack = new PageStack();
    /**
     * Pages whose transition has started but not finished. While this holds any page, add and
     * bringToTop are deferred and back presses are swallowed.
     */
    protected Vector<DJPageFragment> mAnimatingContainer = new Vector<DJPageFragment>();
    /**
     * Pages brought to top whose data pause is still open. finishWaitStart closes it once for each
     * page.
     */
    protected Vector<DJPageFragment> mWaitStartContainer = new Vector<DJPageFragment>();
    /**
     * Actions deferred while animating or in background, replayed in order by runPendingActions.
     */
    protected Vector<ContainerAction> mPendingActions = new Vector<ContainerAction>();

    protected boolean mInBackground = false;


    public PageContainer(FragmentActivity activity, ViewGroup fragment_container) {
        mActivity = activity;
        mFragmentContainer = fragment_container;
    }

    public void setInBackground(boolean bg) {
        mInBackground = bg;

        // Only the switch to foreground replays deferred actions. Going to background just makes
        // later calls queue.
        if(!mInBackground) {
            runPendingActions();
        }
    }

    /**
     * Pops every entry, top first, and removes each page's fragment. The loop ends when pop
     * returns null on the empty stack.
     */
    public void removeAll() {
        while (true) {
            ContainerAction action = mStack.pop();
            if(action == null)
                break;
            removeFragment(action.mContainer);
        }
    }

    public boolean contains(DJPageFragment page) {
        // Matches by identity, not by equals.
        return mStack.indexOf(page) >= 0;
    }

    public boolean containsPageClass(String className) {
        // Compares against each page's canonical class name. A null or empty name never matches.
        int index = mStack.indexOfClass(className);
        return index >= 0;
    }

    /**
     * Drops only the topmost entry whose container id matches, and only from the stack, so its
     * fragment stays. Example: ids [7, 3, 7] from the top become [3, 7].
     */
    public void removeByPageId(int pageId) {
        ContainerAction action = null;
        Iterator<ContainerAction> it = mStack.mVector.iterator();
        while(it.hasNext()) {
            ContainerAction tmp = it.next();
            if(tmp.mContainer.getContainerId() == pageId) {
                action = tmp;
                break;
            }
        }
        if(action != null) {
            mStack.mVector.remove(action);
        }
    }

    /**
     * Keeps one page of the given container id on the stack: the topmost such page stays, and
     * every other one below it is dropped with its fragment, so removeByPageId later takes the
     * page in use.
     */
    public void initPageContainerStack(int pageId) {
        boolean topmostSeen = false;
        Iterator<ContainerAction> it = mStack.mVector.iterator();
        while(it.hasNext()) {
            ContainerAction tmp = it.next();
            if(tmp.mContainer.getContainerId() == pageId) {
                // it.remove lets the Vector change during the walk. Example: ids [7, 3, 7, 7] keep
                // the first 7 and drop the other two, with their fragments.
                if(topmostSeen) {
                    it.remove();
                    removeFragment(tmp.mContainer);
                }
                topmostSeen = true;
            }
        }
    }

    public void replace(DJPageFragment view) {
        // In background the replace is queued. Otherwise the top entry is overwritten, or pushed
        // onto an empty stack, and the fragment replace swaps the container's content.
        if(mInBackground) {
            mPendingActions.add(new ContainerAction(view, ActionType.REPLACE));
            return ;
        }
        mStack.replaceTop(view, ActionType.REPLACE);
        replaceFragment(view);
    }


    public void add(DJPageFragment view, PageTransition animation_style_in) {
        logger.debug("add {}", view);
        // A page already on the stack is not pushed again by add.
        if(contains(view)) {
            logger.info("{} has pushed!", view);
            return ;
        }

        // Deferred while another page animates or while in background. The queued action keeps the
        // in style and goes through add again when replayed.
        if(!mAnimatingContainer.isEmpty() || mInBackground) {
            ContainerAction action = new ContainerAction(view, ActionType.ADD);
            action.mAnimationStyleIn = animation_style_in;
            mPendingActions.add(action);
            logger.info("Add pending action, add {}", view);
            return ;
        }

        // Open popups and dialogs are dismissed before the new page covers them.
        clearWidgetStates();
        view.addAnimationStyle(animation_style_in);
        view.addAnimationStyle(animation_style_in);

        // The stack is updated before the transaction, so getCurrentPage sees the new page at
        // once.
        mStack.push(view, ActionType.ADD);
        addFragment(view);
    }

    public void bringToTop(DJPageFragment view, PageTransition animation_style_in, PageTransition animation_style_out) {
        bringToTop(view, animation_style_in, animation_style_out, true);
    }

    /**
     * When bProcessPendingAdds is true, pages that were added over older ones are unwound first.
     * Queued replays use the shorter overload, which passes true.
     */
    public void bringToTop(DJPageFragment view, PageTransition animation_style_in, PageTransition animation_style_out, boolean bProcessPendingAdds) {
        if(view == null) {
            logger.error("bringToTop error, container is null");
            return ;
        }
        logger.info("bringToTop {}", view.getPageTag());

        // Same deferral rule as add. The queued action keeps both styles.
        if(!mAnimatingContainer.isEmpty() || mInBackground) {
            queueBringToTop(view, animation_style_in, animation_style_out);
            return ;
        }

        clearWidgetStates();
        // If ADD entries sat on top, they are popped now and this call is queued. The switch then
        // runs with the pending actions instead of in the same pass.
        if(bProcessPendingAdds && popPendingAdds()) {
            queueBringToTop(view, animation_style_in, animation_style_out);
            return ;
        }

        mStack.top();
        // The page currently on top, read before the move, is the one to hide.
        DJPageFragment previous_view = null;
        if(mStack.size()>0) {
            previous_view = mStack.mVector.get(0).mContainer;
        }

        // The page is already on top, so nothing changes and no pause is taken.
        if(previous_view == view)
            return ;

        // Dispatch and quotes stay paused until finishWaitStart is called for this page.
        mWaitStartContainer.add(view);
        DataEventDispatcher.pause();
        DJQuoteService.getInstance().pause();
        view.addAnimationStyle(animation_style_in);
        view.addAnimationStyle(animation_style_in);
        if(previous_view != null) {
            previous_view.addAnimationStyle(animation_style_out);
            previous_view.addAnimationStyle(animation_style_out);
        }
        // Any existing entry for the page is taken out and a new BRING_TO_TOP entry goes to index
        // 0. A page not yet on the stack is simply inserted.
        mStack.moveToTop(view, ActionType.BRING_TO_TOP);

        // Unlike add, this removes the previous page's fragment. popTop adds it back when this
        // entry is popped.
        addFragment(view);
        if(previous_view != null) {
            removeFragment(previous_view);
        }
    }

    private void queueBringToTop(DJPageFragment view, PageTransition animation_style_in, PageTransition animation_style_out) {
        ContainerAction action = new ContainerAction(view, ActionType.BRING_TO_TOP);
        action.mAnimationStyleIn = animation_style_in;
        action.mAnimationStyleOut = animation_style_out;
        mPendingActions.add(action);
        logger.info("Add pending action,bringToTop {}", view);
    }

    public void finishWaitStart(DJPageFragment pageContainer) {
        // Resumes only for a page that bringToTop recorded, so repeated or unrelated calls cannot
        // resume a second time.
        if(mWaitStartContainer.contains(pageContainer)) {
            mWaitStartContainer.remove(pageContainer);
            DataEventDispatcher.resume();
            DJQuoteService.getInstance().resume();
        }
    }

    public void startAnimating(DJPageFragment containerView) {
        // Pauses on the first animating page only. mInClear skips the pause while clearAll tears
        // pages down. A page added twice needs two finishAnimating calls, because remove takes one
        // occurrence.
        if(mAnimatingContainer.size() == 0 && !mInClear) {
            DJQuoteService.getInstance().pause();
            DataEventDispatcher.pause();
        }
        mAnimatingContainer.add(containerView);
    }

    public void finishAnimating(DJPageFragment containerView) {
        mAnimatingContainer.remove(containerView);
        // After the last page finishes, resuming and the replay of deferred actions are posted to
        // the main thread instead of running inside the animation callback.
        if(mAnimatingContainer.size() == 0 && !mInClear) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    DJQuoteService.getInstance().resume();
                    DataEventDispatcher.resume();
                    runPendingActions();
                }
            });
        }
    }

    protected void runPendingActions() {
        if(mPendingActions.isEmpty())
            return ;
        // The queue is copied and cleared first. add and bringToTop may queue again during the
        // replay, and those actions land in the fresh list, not the one being walked.
        Vector<ContainerAction> clone = new Vector<ContainerAction>(mPendingActions);
        mPendingActions.clear();
        for(ContainerAction action: clone) {
            if(action != null) {
                if(action.mActionType == ActionType.ADD) {
                    add(action.mContainer, action.mAnimationStyleIn);
                }
                else if(action.mActionType == ActionType.BRING_TO_TOP) {
                    bringToTop(action.mContainer, action.mAnimationStyleIn, action.mAnimationStyleOut);
                }
                else if(action.mActionType == ActionType.REPLACE) {
                    replace(action.mContainer);
                }
            }
        }
    }


    /**
     * Returns true when the press is consumed. While anything animates, or while the top page is
     * not yet active, the press is swallowed. Otherwise the top page gets it first.
     */
    public boolean handleBackPressed() {
        logger.info("onBackPressed()");
        if(mAnimatingContainer.size()>0) {
            logger.info("PageContainer is animating, skip back");
            return true;
        }
        ContainerAction action = mStack.top();
        if(action == null) {
            return false;
        }
        if(!action.mContainer.isPageActive()) {
            logger.debug("PageContainer is in creating, skip back");
            return true;
        }

        if(action.mContainer.onBackPressed()) {
            return true;
        }
        else if(mStack.size() <= 1 || !action.mContainer.isPopupable()) {
            return false;
        }

        popTop();

        return true;
    }

    /**
     * Never pops the last entry and returns null in that case. An ADD page lay over the page
     * beneath it, so only its fragment is removed. For the other types the page beneath had been
     * taken out, so its fragment is added back before the popped one is removed.
     */
    public DJPageFragment popTop() {
        if(mStack.size() > 1) {
            ContainerAction action = mStack.pop();
            if(action.mActionType == ActionType.ADD) {
                removeFragment(action.mContainer);
            }
            else {
                addFragment(mStack.top().mContainer);
                removeFragment(action.mContainer);
            }
            return action.mContainer;
        }

        return null;
    }


    private void checkMainThread() {
        // Logs with a new Exception so the stack trace shows the caller. It neither throws nor
        // switches threads.
        if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
            logger.error("Fragment run on worker thread {} {} {}", Thread.currentThread(), Looper.getMainLooper().getThread(), new Exception());
        }
    }


    /**
     * Each transaction first points the page at this container. commitAllowingStateLoss lets the
     * commit go through after the activity has saved its state, where a plain commit would throw.
     */
    public void removeFragment(DJPageFragment DJPageFragment) {
        checkMainThread();
        DJPageFragment.setPageContainerStack(this);
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.remove(DJPageFragment);
        transaction.commitAllowingStateLoss();
    }

    protected void addFragment(DJPageFragment DJPageFragment) {
        checkMainThread();
        DJPageFragment.setPageContainerStack(this);
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        // The page's simple class name becomes the fragment tag.
        transaction.add(mFragmentContainer.getId(), DJPageFragment, DJPageFragment.getSimpleClassName());
        transaction.commitAllowingStateLoss();
    }

    protected void replaceFragment(DJPageFragment DJPageFragment) {
        checkMainThread();
        DJPageFragment.setPageContainerStack(this);
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(mFragmentContainer.getId(), DJPageFragment, DJPageFragment.getSimpleClassName());
        transaction.commitAllowingStateLoss();
    }

    public ViewGroup getFragmentContainer() {
        return mFragmentContainer;
    }

    //return page2
    public DJPageFragment getSecondPage() {
        ContainerAction action = mStack.second();
        return action == null? null : action.mContainer;
    }

    public DJPageFragment getCurrentPage() {
        ContainerAction action = mStack.top();
        return action == null? null : action.mContainer;
    }

    /**
     * Pops ADD entries from the top while more than one entry remains, removing their fragments,
     * and returns true if any were popped. Example: [ADD c, ADD b, BRING_TO_TOP a] pops c and b,
     * then stops at a.
     */
    public boolean popPendingAdds() {
        boolean changed = false;
        ContainerAction action = mStack.top();
        while(mStack.size() > 1 && action.mActionType == ActionType.ADD) {
            popTop();
            action = mStack.top();
            changed = true;
        }
        return changed;
    }

    /**
     * Records how an entry reached the stack, which decides what popTop restores.
     */
    enum ActionType {
        NONE,
        ADD,
        BRING_TO_TOP,
        REPLACE
    }
    /**
     * Serves both as a stack entry and as a deferred action. The transition styles are set only on
     * deferred actions.
     */
    private class ContainerAction {
        DJPageFragment mContainer = null;
        ActionType mActionType = ActionType.NONE;
        PageTransition mAnimationStyleIn = null;
        PageTransition mAnimationStyleOut = null;
        public ContainerAction(DJPageFragment container, ActionType action_type) {
            mContainer = container;
            mActionType = action_type;
        }
    }

    /**
     * A Vector-backed stack whose index 0 is the top.
     */
    private class PageStack {
        Vector<ContainerAction> mVector = new Vector<ContainerAction>();

        public int size() { return mVector.size(); }
        /**
         * Searches by identity from the top and returns -1 if the page is absent.
         */
        public int indexOf(DJPageFragment container) {
            int index = -1;
            for(ContainerAction action: mVector) {
                index ++;
                if(action.mContainer == container)
                    return index;
            }
            return -1;
        }
        public int indexOfClass(String className) {
            if(className == null || className.isEmpty()) {
                return -1;
            }

            int index = -1;
            for(ContainerAction action: mVector) {
                index ++;
                if(action.mContainer != null && className.equals(action.mContainer.getClass().getCanonicalName()))
                    return index;
            }
            return -1;
        }
        public ContainerAction second() {
            return mVector.size() > 1 ? mVector.get(1) : null;
        }
        public ContainerAction top() {
            return mVector.size() > 0 ? mVector.get(0) : null;
        }
        public ContainerAction pop() {
            return mVector.size() > 0 ? mVector.remove(0) : null;
        }
        public void push(DJPageFragment container, ActionType action_type) {
            mVector.add(0, new ContainerAction(container, action_type));
        }
        public void moveToTop(DJPageFragment container, ActionType action_type) {
            int index = indexOf(container);
            if(index > 0) {
                mVector.remove(index);
            }
            mVector.add(0, new ContainerAction(container, action_type));
        }
        public void replaceTop(DJPageFragment container, ActionType action_type) {
            if(mVector.size()>0) {
                mVector.set(0, new ContainerAction(container, action_type));
            }
            else {
                mVector.add(0, new ContainerAction(container, action_type));
            }
        }
        public ContainerAction get(int i) {
            return mVector.get(i);
        }

    }

    private void clearWidgetStates() {
        // clear tracked dialog, popup states
        PopupTracker.dismissAll();
        com.garnebex.djcoreview.widget.dialog.DialogTracker.dismissAll();
        com.garnebex.djcoreview.widget.messagebox.DialogTracker.dismissAll();
    }

    /**
     * True only inside clearAll, so animation callbacks fired by the removal neither pause nor
     * resume services and do not replay actions.
     */
    private boolean mInClear = false;
    public void notifyPagesVisible() {
        // Calls forceStop on every stacked page, top first.
        for(int i = 0 ; i < mStack.size() ; i ++) {
            ContainerAction action = mStack.get(i);
            if(action != null && action.mContainer != null) {
                action.mContainer.forceStop();
            }
        }
    }

    /**
     * Removes every fragment the activity's manager holds, not just this container's pages.
     * commitNow makes the removal finish before the bookkeeping is reset to empty collections.
     */
    public void clearAll() {
        mInClear = true;
        FragmentManager fragmentManager= mActivity.getSupportFragmentManager();

        List<Fragment> fragmentList = fragmentManager.getFragments();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for(Fragment fragment: fragmentList) {
            ft.remove(fragment);
        }
        ft.commitNowAllowingStateLoss();
        mStack = new PageStack();
        mAnimatingContainer = new Vector<DJPageFragment>();
        mWaitStartContainer = new Vector<>();
        mPendingActions = new Vector<ContainerAction>();
        mInClear = false;
    }

    /**
     * The page lifecycle callbacks do nothing in this class.
     */
    public void onPageShown(DJPageFragment pageContainer) {
    }

    public void onPageHidden(DJPageFragment pageContainer) {
    }

    public void onPageResumed(DJPageFragment pageContainer) {
    }

    public void onPageStopped(DJPageFragment pageContainer) {
    }

    public void onPageDestroyed(DJPageFragment pageContainer) {
    }
}
