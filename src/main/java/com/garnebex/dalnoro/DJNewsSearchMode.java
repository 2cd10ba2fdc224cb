/*
 * Wraps a NewsSearchController as a mode for searching news keywords and opening the matching news
 * list. The controller is created in onCreate and provides the view, so onCreate must run before
 * onCreateView and before any event handling. Keyword events from the host go to the controller,
 * and search results arrive as NewsKeywordSearch data events. When the controller picks a keyword,
 * this mode closes its popup and asks the host to start the news search.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.news.SymbolList;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djmodesearch.news.NewsSearchController;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJNewsSearchMode extends DalnoRoBase implements NewsSearchController.OnNewsPageListener {
    private static final Logger logger = LoggerFactory.getLogger(DJNewsSearchMode.class);
    protected NewsSearchController mNewsSearchController;

    public DJNewsSearchMode(Context context) {
        super(context);
    }

    public DJNewsSearchMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DJNewsSearchMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        // Paired with unregisterEvent in onTerminate, which runs before the base teardown.
        registerEvent();
    }

    @Override
    protected void onTerminate() {
        unregisterEvent();
        super.onTerminate();
    }

    @Override
    protected Object onAction(ModeEvent event, Object extra, List<?> parameters, Object context) {

        // Events are handled here only when the base class returns null, and the base result is
        // returned either way; both cases read the keyword from parameters index 0.
        if ((context = super.onAction(event, extra, parameters, context)) == null) switch (event) {
            case SearchByKeyWord:
                logger.debug("DJNewsSearch By Keyword {}", parameters.get(0).toString());
                mNewsSearchController.onKeywordChanged(parameters.get(0).toString());
                break;
            case HandleKeywordClick:
                saveNewsKeyword(parameters.get(0).toString());
                break;
            default:
                break;
        }
        return context;
    }


    @Override
    protected void onActive(boolean active, boolean foreground) {
        super.onActive(active, foreground);

        // Fully active and foreground reloads recent keywords, fully inactive and background
        // resets the controller, and mixed states do nothing.
        if (active && foreground) {
            doActive();
        } else if (!active && !foreground) {
            reset();
        }
    }

    private void doActive() {
        mNewsSearchController.refreshRecentKeywords();
    }

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        mNewsSearchController = new NewsSearchController(context, mHost.SymbolSvc());
        // Makes this mode the receiver of the controller's open-page callbacks.
        mNewsSearchController.setNewsItemAction(this);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return mNewsSearchController.getSearchView();
    }

    private void reset() {
        mNewsSearchController.reset();
    }

    @Override
    public void onDataEvent(DataEvent e) {
        switch (e.mKind) {
            case NewsKeywordSearch:
                if (e.mTypeObj != null) {
                    List<?> objects = (List<?>) e.mTypeObj;
                    // The payload must be a two-element list holding a SymbolList and a boolean; a
                    // list of any other size is ignored.
                    if (objects.size() != 2) return;

                    SymbolList result = (SymbolList) objects.get(0);
                    boolean disableKeySearch = (boolean) objects.get(1);

                    handleNewsKeywordSearch(disableKeySearch, result);
                }
                break;
        }

    }

    private void handleNewsKeywordSearch(boolean disableKeySearch, SymbolList result) {
        mNewsSearchController.onNewsSearchResult(disableKeySearch, result);
    }

    private void saveNewsKeyword(String keyword) {
        logger.debug("saveNewsKeyword is {}", keyword);
        mNewsSearchController.submitKeyword(keyword);
    }

    @Override
    public void onOpenNewsPage(final String keyword) {
        logger.debug("open news list for {}", keyword);
        List<Object> msg = new ArrayList<>();
        msg.add(keyword);

        // The popup is ended before the news search starts, and the keyword is passed as the
        // single list entry.
        mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
        mHost.onModeWindowNotify(this, ModeAction.StartNewsSearch, msg, null);
    }
}
