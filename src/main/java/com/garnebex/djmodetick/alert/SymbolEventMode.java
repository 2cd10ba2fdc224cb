/*
 * Shows a symbol's calendar events in a SymbolEventView as date headers, each followed by an
 * event/description pair. release() builds the view and registers this mode as its helper, and
 * reloadData closes any held quotable and fetches a type-51 one through the symbol key. That data
 * is shown immediately if it is already enabled, or later when a DBData event arrives while
 * visible. A dirty flag, set on hide and cleared after showEvents, decides whether becoming
 * visible refreshes the view, and tearDown closes the held quotable.
 */
package com.garnebex.djmodetick.alert;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.event.CalendarEvent;
import com.garnebex.djcore.data.event.EventList;
import com.garnebex.djcore.data.model.Quotable;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djmodetick.TickResourceIds;
import com.garnebex.djmodetick.view.event.SymbolEventView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolEventMode extends SymbolModeBase {
    private static final Logger logger = LoggerFactory.getLogger(SymbolEventMode.class);
    /**
     * First element of every date-header pair, which marks that pair as a header rather than an
     * event.
     */
    protected static final String KEY_SECTION = "section";
    /**
     * Event dates arrive as yyyyMMdd and are redisplayed through TRANS_DATE_FORMATE as MM/dd/yyyy.
     */
    private static SimpleDateFormat PARSE_DATE_FORMATE = new SimpleDateFormat("yyyyMMdd");
    private static SimpleDateFormat TRANS_DATE_FORMATE = new SimpleDateFormat("MM/dd/yyyy");
    /**
     * Indexed by Date.getDay(), which returns 0 for Sunday up to 6 for Saturday, so the order must
     * stay Sunday first.
     */
    private static int[] WEEK_WORD_RES_ID = {
            TickResourceIds.StringKeys.symbol_event_sunday,
            TickResourceIds.StringKeys.symbol_event_monday,
            TickResourceIds.StringKeys.symbol_event_tuesday,
            TickResourceIds.StringKeys.symbol_event_wednesday,
            TickResourceIds.StringKeys.symbol_event_thursday,
            TickResourceIds.StringKeys.symbol_event_friday,
            TickResourceIds.StringKeys.symbol_event_saturday,
    };

    protected Context mContext = null;
    protected UIConfig mUIConfig = null;
    /**
     * Starts true so the first time the view is shown it refreshes.
     */
    protected boolean mIsViewDataDirty = true;
    private boolean mShowTitle = true;
    protected SymbolEventView m_SymbolEventView = null;
    private Quotable mDBData = null;

    public SymbolEventMode(Context context, SymbolKey symbolKey, UIConfig uiConfig, boolean showTitle) {
        super(context, symbolKey, uiConfig);

        mUiConfig = uiConfig;
        mContext = context;
        mShowTitle = showTitle;
    }

    @Override
    public void release() {
        // getView returns null until this runs, because the view field starts null.
        m_SymbolEventView = new SymbolEventView(mContext, null, mShowTitle);
        m_SymbolEventView.setHelper(this);
    }

    @Override
    public View getView() {
        return m_SymbolEventView;
    }

    @Override
    public void onVisibilityChanged(boolean show) {
        if (show) {
            onShown();
        } else {
            onHidden();
        }
    }

    @Override
    public void tearDown() {
        persistData();
    }

    private void onShown() {
        logger.debug("toVisible");
        refreshIfDirty();
    }

    private void onHidden() {
        // Marking dirty on hide makes the next show refresh the view, covering any DBData events
        // dropped while hidden.
        mIsViewDataDirty = true;
    }

    private void refreshIfDirty() {
        logger.debug("toVisible {}", mIsViewDataDirty);
        if (mIsViewDataDirty) {
            // Without a symbol key or with invalid symbol info, the view gets an empty list
            // instead of a refresh.
            if (mSymbolKey != null && mSymbolInfo.isValid()) {
                m_SymbolEventView.refresh();
            } else {
                m_SymbolEventView.setData(new ArrayList<Pair2<String, String>>());
            }
        }
    }

    private void persistData() {
        if (mDBData != null) {
            mSymbolKey.closeQuotable(mDBData);
        }
    }

    /**
     * Type 51 is the same type handleDataReady checks; if the returned quotable is not yet
     * enabled, display waits for a DBData event.
     */
    private void loadDBData() {
        mDBData = mSymbolKey.fetchQuotable(mSymbolInfo.getCode(), mSymbolInfo.getMarketType(), 51);
        if (mDBData.isEnabled()) {
            handleDataReady();
        }
    }

    public void reloadData() {
        // Closing first means at most one quotable is held by this mode at a time.
        persistData();
        loadDBData();
    }

    @Override
    public void onDataUpdate(SymbolKey symbolKey, Object event) {
        // Events that arrive while hidden are ignored; onHidden has already set the dirty flag so
        // showing again refreshes.
        if (!isVisible()) {
            return;
        }
        DataEvent dataEvent = (DataEvent) event;
        switch (dataEvent.mKind) {
            case DBData:
                handleDataReady();
                break;
            default:
                logger.debug("skip event {}", dataEvent.mKind);
                break;
        }
    }

    private void handleDataReady() {
        if (mDBData == null) {
            return;
        }
        logger.debug("handleDataReadyGetData {}", mDBData.isEnabled());
        // A quotable that is not enabled is attached to the symbol key, and the type check still
        // runs afterwards.
        if (!mDBData.isEnabled()) {
            mSymbolKey.attachQuotable(mDBData);
        }
        logger.debug("handleDataReadyGetData {}", mDBData.getType());
        if (mDBData.getType() == 51) {
            showEvents();
        }
    }

    private void showEvents() {
        // The cast relies on the type-51 check in handleDataReady.
        EventList events = (EventList) mDBData.getData();
        logger.debug("DB Data : EVENT2 ------");
        // Null or empty event lists show the no-data state, and the dirty flag is still cleared
        // below.
        if (events == null || events.getItems().size() == 0) {
            m_SymbolEventView.setNoDataVisible(true);
        } else {
            List<Pair2<String, String>> items = new ArrayList<>();
            for (CalendarEvent event : events.getItems()) {
                String date = event.getDate();
                String dateName = null;
                try {
                    // The yyyyMMdd string becomes MM/dd/yyyy followed by a space and the localised
                    // weekday word.
                    Date transDate = PARSE_DATE_FORMATE.parse(date);
                    dateName = TRANS_DATE_FORMATE.format(transDate) + " " + mContext.getResources().getString(WEEK_WORD_RES_ID[transDate.getDay()]);
                } catch (ParseException e) {
                    // An unparseable date is shown as the raw string instead of dropping the
                    // event.
                    e.printStackTrace();
                    dateName = event.getDate();
                }

                // Each event adds two pairs, a header then (event, description), so n events give
                // 2n items and events sharing a date each get their own header.
                Pair2<String, String> section = new Pair2<>(KEY_SECTION, dateName);
                Pair2<String, String> eventData = new Pair2<>(event.getEvent(), event.getDescription());
                items.add(section);
                items.add(eventData);

                logger.debug("Date:{}, Event:{}, Description:{}, Color:{}", event.getDate(), event.getEvent(), event.getDescription(), event.getColor());
            }
            m_SymbolEventView.setNoDataVisible(false);
            m_SymbolEventView.setData(items);
        }
        mIsViewDataDirty = false;
    }
}
