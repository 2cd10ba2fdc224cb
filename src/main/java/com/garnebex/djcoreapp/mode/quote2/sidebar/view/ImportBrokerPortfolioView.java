/*
 * Shows the broker accounts whose portfolios can be imported, with a no-data prompt when there are
 * none. The constructor inflates the layout, creates a TradeSidebarPresenter with this view as its
 * account-list callback, and wires the close icon, the no-data action and row clicks. loadData
 * registers the presenter and onBackPressed unregisters it; in between, the presenter delivers
 * accounts through showAccounts. Tapping a row passes its account to the presenter for import, and
 * the no-data action asks the presenter to open account management.
 */
package com.garnebex.djcoreapp.mode.quote2.sidebar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote2.sidebar.PortfolioSidebarContracts;
import com.garnebex.djcoreapp.mode.quote2.sidebar.trade.TradeSidebarPresenter;
import com.garnebex.djcoreview.view.nodata.NoDataView2;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

import java.util.List;

public class ImportBrokerPortfolioView extends FrameLayout implements BackPressListener,
                                                                      PortfolioSidebarContracts.AccountListCallback {

    /**
     * Created in initPresenter; calls to loadData and onBackPressed should come in pairs so each
     * register is matched by an unregister.
     */
    protected PortfolioSidebarContracts.SidebarPresenter mPresenter;
    protected BrokerPortfolioAdapter mAdapter;

    protected ListView mListView;
    protected NoDataView2 mNoDataView2;

    public ImportBrokerPortfolioView(Context context) {
        this(context, null);
    }

    public ImportBrokerPortfolioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImportBrokerPortfolioView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ImportBrokerPortfolioView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Every constructor chains to this one, so initViews runs once per instance.
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_import_broker_portfolio_view, this);
        // Overridable so a subclass can supply another presenter; the click handlers below read
        // mPresenter only when clicked.
        initPresenter();
        ImageView ivClose = findViewById(AppResources.IdRes.id_import_broker_portfolio_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CommandBus.dispatchCommandId(CommandId.NAV_BACK);
            }
        });
        mListView = findViewById(AppResources.IdRes.id_import_broker_portfolio_listview);
        mNoDataView2 = findViewById(AppResources.IdRes.id_import_broker_portfolio_no_data);
        mNoDataView2.getHintTextView().setVisibility(VISIBLE);
        // ThemeManager returns sizes already in pixels, so COMPLEX_UNIT_PX applies them without
        // further scaling.
        mNoDataView2.getHintTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_size_text_16sp));
        mNoDataView2.getHintTextView().setText(ThemeManager.getInstance().getUIText(AppResources.StringRes.string_portfolio_import_broker_portfolio_no_broker_hint));
        // The action view must be a ShadowTextView, since it is cast to one below to turn its
        // shadow off.
        TextView actionView = mNoDataView2.getActionTextView();
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_size_text_18sp));
        actionView.setText(ThemeManager.getInstance().getUIText(AppResources.StringRes.string_portfolio_import_broker_portfolio_no_broker_action));
        actionView.setTextColor(ThemeManager.getInstance().getColor(AppResources.ColorRes.color_default_31));
        ((ShadowTextView) actionView).setShadowEnabled(false);
        actionView.setBackground(null);
        actionView.setPadding(0, 0, 0, 0);
        actionView.setVisibility(VISIBLE);
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openManageAccount();
            }
        });

        mAdapter = new BrokerPortfolioAdapter(getContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows carry a ViewHolder tag set by BrokerPortfolioAdapter; a row without one,
                // without a display item, or whose item has no account is ignored.
                Object tag = view.getTag();
                if (tag != null && tag instanceof BrokerPortfolioAdapter.ViewHolder) {
                    BrokerPortfolioAdapter.ViewHolder holder = (BrokerPortfolioAdapter.ViewHolder) tag;
                    PortfolioAccountItem item = holder.mBrokerPortfolioDisplayItem;
                    if (item != null) {
                        UserAccountData accountData = item.mUIDAccount;
                        if (accountData != null) {
                            mPresenter.importBrokerPortfolio(accountData, getContext());
                        }
                    }
                }
            }
        });
    }

    protected void initPresenter() {
        mPresenter = new TradeSidebarPresenter(this);
    }

    public void loadData() {
        mPresenter.register();
    }

    @Override
    public boolean onBackPressed() {
        // Pairs with the register call in loadData.
        mPresenter.unregister();
        return false;
    }

    @Override
    public void showAccounts(List<PortfolioAccountItem> items) {
        // items must not be null; an empty list shows the no-data prompt, otherwise the prompt is
        // made INVISIBLE and keeps its layout space.
        mNoDataView2.setVisibility(items.size() == 0 ? VISIBLE : INVISIBLE);
        mAdapter.setDisplayItems(items);
        mAdapter.notifyDataSetChanged();
    }
}
