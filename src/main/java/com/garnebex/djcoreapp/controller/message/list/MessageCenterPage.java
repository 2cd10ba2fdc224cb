package com.garnebex.djcoreapp.controller.message.list;

import com.garnebex.djcore.data.pushmsg.PushMsgType;

import java.util.HashSet;
import java.util.Set;

/**
 * The message kinds the message centre can list, each on its push message type (the system
 * announcements too, which its list shows in their own rows). SC_Alert carries
 * two pages, told apart by the enable flag of their message definition: symbol alerts ("3") and
 * purchase events ("3.1").
 */
public enum MessageCenterPage {
    SYMBOL_SENSOR(PushMsgType.SC_Sensor, "1", false, "2"),
    SYMBOL_RADAR(PushMsgType.SC_Radar, "2", false, "3"),
    SYMBOL_ALERT(PushMsgType.SC_Alert, "3", false, "4"),
    PURCHASE_EVENT(PushMsgType.SC_Alert, "3.1", false, "5"),
    HAWK_EYE(PushMsgType.SC_HawkEye, "7", false, "6"),
    INVESTMENT_ADVISER(PushMsgType.SC_Investment_Adviser, "9", true, "7"),
    AUTO_TRADE(PushMsgType.SC_Auto_Trade, "10", false, "8"),
    SYSTEM_ANNOUNCEMENT(PushMsgType.SC_Announcement, "6", false, "9");

    private final PushMsgType mPushMsgType;
    private final String mFilterFlag;
    private final boolean mNeedPaidAuth;
    private final String mLoggerId;

    MessageCenterPage(PushMsgType pushMsgType, String filterFlag, boolean needPaidAuth, String loggerId) {
        mPushMsgType = pushMsgType;
        mFilterFlag = filterFlag;
        mNeedPaidAuth = needPaidAuth;
        mLoggerId = loggerId;
    }

    public PushMsgType getPushMsgType() {
        return mPushMsgType;
    }

    /**
     * The enable flag of the message definition this page lists; also sent as the type filter
     * of a message query.
     */
    public String getFilterFlag() {
        return mFilterFlag;
    }

    /**
     * True for pages only users with adviser authorisation may open.
     */
    public boolean isNeedPaidAuth() {
        return mNeedPaidAuth;
    }

    /**
     * The tag logged with the message centre page event when this page is selected.
     */
    public String getLoggerId() {
        return mLoggerId;
    }

    /**
     * The pages that list messages of this type: pages on the type itself or on its parent type.
     * An unknown or null type gives an empty set.
     */
    public static Set<MessageCenterPage> getPagesByType(PushMsgType type) {
        Set<MessageCenterPage> pages = new HashSet<>();
        if (type == null) {
            return pages;
        }
        for (MessageCenterPage page : values()) {
            if (page.mPushMsgType == type || page.mPushMsgType == type.getParent()) {
                pages.add(page);
            }
        }
        return pages;
    }
}
