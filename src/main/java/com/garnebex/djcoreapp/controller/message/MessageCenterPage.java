/*
 * Builds the message center screen: a title bar above a container that hosts one
 * SymbolMessagePage, all created in the constructor and exposed through getContentView for the
 * caller to attach. Search, message type and tab selection calls are forwarded to that embedded
 * page, as are the lifecycle callbacks. The title bar's right button dispatches a command that
 * opens push notification settings.
 */
package com.garnebex.djcoreapp.controller.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.message.list.SymbolMessagePage;

public class MessageCenterPage {

    private static final int TAG_NOTIFICATION_SETTING = 0;
    private static final int TAG_SET_ALL_READ = 1;

    private ModeHost mIModeHost;

    private Context mContext;
    private View mContentView;
    private ViewGroup mMessageCenterContainer;
    private SymbolMessagePage mMessagePage;
    private TitleBar mTitleBar;

    public static final int PAGE_SYMBOL = 0;
    public static final int PAGE_ANNOUNCEMENT = PAGE_SYMBOL + 1;

    /**
     * Context and host are stored before initViews runs, since the SymbolMessagePage built there
     * receives both.
     */
    public MessageCenterPage(Context context, ModeHost hostNotify) {
        mContext = context;
        mIModeHost = hostNotify;

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the view is not attached anywhere until the caller adds
        // getContentView to a container.
        mContentView = layoutInflater.inflate(AppResources.LayoutRes.layout_message_center_view, null);
        initViews(mContentView);
    }

    /**
     * Feeds the symbol code into the embedded page's search text; the constructor always sets
     * mMessagePage, so these forwarders work on any constructed instance.
     */
    public void setSymbolCode(String symbolCode) {
        mMessagePage.setSearchText(symbolCode);
    }

    public void setSearchKeyword(String keyword) {
        mMessagePage.setSearchKeyword(keyword);
    }

    public void showPushMessage(PushMsgType pushMsgType) {
        mMessagePage.applyMessageType(pushMsgType);
    }

    /**
     * The parameter is a different class with the same simple name, from the list package, which
     * is why its type is fully qualified here.
     */
    public void showMessage(com.garnebex.djcoreapp.controller.message.list.MessageCenterPage messageCenterTab) {
        mMessagePage.selectPage(messageCenterTab);
    }

    public View getContentView() {
        return mContentView;
    }

    private void initViews(View contentView) {
        initTitleBar(contentView);
        mMessageCenterContainer = (ViewGroup) contentView.findViewById(AppResources.IdRes.id_message_center_container);

        // The page builds its state and views in its constructor.
        mMessagePage = new SymbolMessagePage(mContext, mIModeHost);
        mMessageCenterContainer.addView(mMessagePage.getView());
    }

    private void initTitleBar(View contentView) {
        mTitleBar = new TitleBar(contentView);
        mTitleBar.setTitle(getTitleResId());
        mTitleBar.showImageButtons();
        mTitleBar.setLeftImageResource(AppResources.DrawableRes.drawable_28_g_01);
        mTitleBar.setRightImageResource(AppResources.DrawableRes.drawable_28_g_14);
        mTitleBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationSetting();
            }
        });

    }

    /**
     * Protected so subclasses can show a different title; it is read once, when the title bar is
     * built.
     */
    protected int getTitleResId() {
        return AppResources.StringRes.string_message_center_messageCenter;
    }

    private void openNotificationSetting() {
        UrlCommand command = new UrlCommand(CommandId.PUSH_NOTIFY_SETTING);
        // The settings command is sent with a false user object through CommandBus rather than
        // opened directly.
        command.mUserObj = false;
        CommandBus.dispatchCommand(command);
    }

    /**
     * onStart reuses the page's onResume, so a start followed by a resume calls it twice.
     */
    public void onStart() {
        mMessagePage.onResume();
    }

    public void onResume() {
        mMessagePage.onResume();
    }

    public void onPause() {
        mMessagePage.onPause();
    }

    public void onDestroy() {
        mMessagePage.onDestroy();
    }
}
