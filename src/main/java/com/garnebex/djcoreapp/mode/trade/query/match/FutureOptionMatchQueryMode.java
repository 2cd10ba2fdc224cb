/*
 * Match query mode for futures and options. Like the futures mode it sets the Future account type,
 * and it logs its own page id each time it becomes visible. Its options menu is an action sheet
 * that has this mode as the click target. Screen rotation is locked while the sheet is open and
 * unlocked on dismiss unless a full-screen popup was opened from it.
 */
package com.garnebex.djcoreapp.mode.trade.query.match;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import com.garnebex.djcore.base.callbacks.MessageCallbacks;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;

public class FutureOptionMatchQueryMode extends MatchQueryModeBase {

    protected static final int MATCH_AVG = 99;

    public FutureOptionMatchQueryMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FutureOptionMatchQueryMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void clearSymbolFilter() {
        mAccountType = AccountType.Future;
    }

    @Override
    protected void onVisible() {
        // The base visibility handling runs first, then the page event is logged.
        super.onVisible();
        UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_TRADE_MATCH_FUT_OPT.getValue(),
                "");
    }

    @Override
    protected void showOptionsMenu() {
        // Rotation is locked before the sheet appears; only the dismiss listener below releases
        // it.
        setAllowChangeOrientation(false);
        // Registering lets the base onMessage2 refresh columns when a message with the title key
        // arrives; that handler then unregisters.
        MessageCallbacks.register(this);
        ActionSheet as = new ActionSheet(mContext).create();

        as.addItem(mContext.getResources().getString(AppResources.StringRes.string_trade_query_field_setting),
                ActionSheet.ItemColor.Normal,
                this,
                0);

        as.addItem(mContext.getResources().getString(AppResources.StringRes.string_trade_query_search_symbol),
                ActionSheet.ItemColor.Normal,
                this,
                1);

        // The base ties this to the controller's hasSymbolFilter, so "show all" appears only while
        // a symbol filter is set.
        if (shouldShowAllSymbol()) {
            as.addItem(mContext.getResources().getString(AppResources.StringRes.string_trade_query_show_all_symbol),
                    ActionSheet.ItemColor.Normal,
                    this,
                    2);
        }

        as.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mOpenFullScreenPopupView) { //not open another quote(input dialog) popup view
                    setAllowChangeOrientation(true);
                }
            }
        });
        as.show();

    }

    @Override
    public void onItemClick2(int tag, int position) {
        super.onItemClick2(tag, position);
    }
}
