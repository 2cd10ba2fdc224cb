/*
 * Shows a stock subscription screen with a title bar and a content area that switches between a
 * subscription list and an editable alert list, both supplied by a StockSubscriptionController.
 * onCreate builds the controller and a SubscriptionPresenter, and onCreateView binds the title
 * buttons and the new-listing switch, so onCreate must run first. The switch reads and writes the
 * new-listing subscription through the presenter, and the controller's listener keeps the switch
 * and the save button in step with changes. The mIsShowDeleteView flag opens the screen straight
 * in the alert list and makes cancel and save leave the screen rather than return to the list.
 * Back navigation tears down the controller and presenter and sends the host a NAV_BACK command.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.EmptyViews;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.djmodestocksubscription.StockSubscriptionController;
import com.garnebex.djmodestocksubscription.model.SubscriptionPresenter;

import java.util.ArrayList;
import java.util.List;

public class DJStockSubscriptionMode
        extends DalnoRoBase
        implements BackPressListener {

    /**
     * Created by createViewController, which a subclass can override to supply a different
     * controller.
     */
    protected StockSubscriptionController mViewController;

    private ShadowTextView mTitleView;
    private ShadowTextView mCancelBtn;
    private ShadowTextView mSaveBtn;
    private ImageView mEditBtn;
    private TextView mSwitchDesTextView;
    private ImageView mBackBtn;
    private ViewGroup mTitleRightDock;
    private SwitchCompat mNewListingSwitch;
    private ViewGroup mContentContainer;
    /**
     * Created in onCreate and cleared in onDestroy; the switch code treats null as not subscribed.
     */
    private SubscriptionPresenter mDataEntry;
    /**
     * Must be set before onCreate to reach the controller, and before onCreateView to choose which
     * content is shown first.
     */
    private boolean mIsShowDeleteView = false;

    //==============================================================================================
    // # Public Method(s)
    //==============================================================================================

    public void setIsShowDeleteView(boolean isShowDeleteView) {
        // Only stored here; onCreate passes it to the controller, and onCreateView and the cancel
        // and save buttons read it.
        mIsShowDeleteView = isShowDeleteView;
    }

    //==============================================================================================
    // # Interface Implementation
    //==============================================================================================

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);

        // The controller has to exist before the host, flag and listener are set on it.
        createViewController();

        mViewController.setHost(mHost);
        mViewController.setShowDeleteView(mIsShowDeleteView);
        mViewController.refresh();

        mViewController.setSubscriptionListener(new StockSubscriptionController.SubscriptionListener() {

            @Override
            public void onSubscribeChanged() {
                // Resyncs the switch and its description with the presenter whenever subscriptions
                // change.
                updateNewListingSwitch();
            }

            @Override
            public void onDeleteItemSelected() {
                // Save starts disabled in the alert list and is enabled once an item is picked for
                // deletion.
                mSaveBtn.setEnabled(true);
            }
        });

        // The presenter is created after the listener is set, so an onSubscribeChanged arriving
        // before this point finds mDataEntry null and shows the switch as off.
        mDataEntry = new SubscriptionPresenter();
        mDataEntry.attach(mHost);
    }

    /**
     * Subclass hook that must assign mViewController, since onCreate uses it right after this
     * call.
     */
    protected void createViewController() {
        mViewController = new StockSubscriptionController(mContext);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The layout is inflated once, but the views are looked up and their listeners set again
        // on every call.
        if (null == mView) {
            mView = inflater.inflate(R.layout.layout_stock_subscription_container, container, false);
        }

        mTitleView = (ShadowTextView) mView.findViewById(R.id.id_stock_subscription_title);
        mBackBtn = (ImageView) mView.findViewById(R.id.id_stock_subscription_title_back_btn);
        mEditBtn = (ImageView) mView.findViewById(R.id.id_stock_subscription_title_edit_btn);
        mCancelBtn = (ShadowTextView) mView.findViewById(R.id.id_stock_subscription_title_cancel_btn);
        mSaveBtn = (ShadowTextView) mView.findViewById(R.id.id_stock_subscription_title_save_btn);
        mTitleRightDock = (ViewGroup) mView.findViewById(R.id.id_stock_subscription_title_right_dock);
        mSwitchDesTextView = (TextView) mView.findViewById(R.id.id_stock_subscription_alert_new_listing_switch_descTextView);
        mNewListingSwitch = (SwitchCompat) mView.findViewById(R.id.id_stock_subscription_alert_new_listing_switch);
        mContentContainer = (ViewGroup) mView.findViewById(R.id.id_stock_subscription_content_dock);

        // init click action
        mTitleView.setText(mContext.getResources().getString(R.string.string_stock_subscription_title));

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, which destroys the controller and presenter and asks
                // the host to navigate back.
                onBackPressed();
            }
        });

        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit switches to the alert list with save disabled.
                showDefaultView(false);
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the screen was opened for deletion there is no list to go back to, so
                // cancel leaves the screen.
                if (mIsShowDeleteView) {
                    onBackPressed();
                }
                else {
                    showDefaultView(true);
                }
            }
        });

        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save calls clearAlertChecks before leaving or returning to the subscription
                // list; cancel does the same navigation without this call.
                mViewController.clearAlertChecks();
                if (mIsShowDeleteView) {
                    onBackPressed();
                }
                else {
                    showDefaultView(true);
                }
            }
        });

        initNewListingSwitch(mNewListingSwitch, mSwitchDesTextView);

        // Initial content is the alert list when opened for deletion, else the subscription list
        // filling the container.
        if (mIsShowDeleteView) {
            showDefaultView(false);
        }
        else {
            ViewUtils.replaceChildView(mContentContainer, mViewController.getContentView(StockSubscriptionController.ViewMode.SUBS_LIST), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mView;
    }

    /**
     * true shows the subscription list with edit and back buttons; false shows the alert list with
     * save and cancel, save disabled until onDeleteItemSelected enables it.
     */
    private void showDefaultView(boolean isDefault) {
        Resources resources = mContext.getResources();
        if (isDefault) {
            // The checks are toggled only when the controller reports it is currently in
            // ALERT_LIST, before the content is swapped back.
            if (mViewController.getViewMode() == StockSubscriptionController.ViewMode.ALERT_LIST) {
                mViewController.toggleAlertChecks();
            }

            ViewUtils.replaceChildView(mContentContainer, mViewController.getContentView(StockSubscriptionController.ViewMode.SUBS_LIST), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mTitleView.setText(resources.getString(R.string.string_stock_subscription_title));
            // Only this branch makes the right dock visible; the alert branch leaves its
            // visibility unchanged.
            mTitleRightDock.setVisibility(View.VISIBLE);
            mEditBtn.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the hidden buttons keep their space in the title bar.
            mSaveBtn.setVisibility(View.INVISIBLE);
            mCancelBtn.setVisibility(View.INVISIBLE);
        }
        else {
            ViewUtils.replaceChildView(mContentContainer, mViewController.getContentView(StockSubscriptionController.ViewMode.ALERT_LIST), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mTitleView.setText(resources.getString(R.string.string_stock_subscription_alert_title));
            mEditBtn.setVisibility(View.INVISIBLE);
            mBackBtn.setVisibility(View.INVISIBLE);
            mSaveBtn.setVisibility(View.VISIBLE);
            mCancelBtn.setVisibility(View.VISIBLE);
            mSaveBtn.setEnabled(false);
        }
    }

    private void initNewListingSwitch(SwitchCompat newListingSwitch, final TextView switchDesc) {
        if (newListingSwitch != null) {
            // A no-op listener is installed while the stored state is loaded, so setChecked in
            // updateNewListingSwitch does not fire a subscribe or unsubscribe call.
            newListingSwitch.setOnCheckedChangeListener(EmptyViews.getEmptyCheckedChangeListener());
            updateNewListingSwitch();
            // From here on a check change updates the description and calls the presenter; with no
            // presenter the switch still moves but nothing is sent.
            newListingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (mDataEntry != null) {
                        if (isChecked) {
                            switchDesc.setText(mContext.getString(R.string.string_stock_subscription_alert_on));
                            mDataEntry.subscribeNewListing();
                        }
                        else {
                            switchDesc.setText(mContext.getString(R.string.string_stock_subscription_alert_off));
                            mDataEntry.unsubscribeNewListing();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets text and check state from the presenter, a null presenter counting as not subscribed.
     * When reached from onSubscribeChanged the real listener is already installed, so a changed
     * check state here also calls subscribeNewListing or unsubscribeNewListing.
     */
    private void updateNewListingSwitch() {
        if (mDataEntry == null || !mDataEntry.isNewListingSubscribed()) {
            mSwitchDesTextView.setText(mContext.getString(R.string.string_stock_subscription_alert_off));
            mNewListingSwitch.setChecked(false);
        }
        else {
            mSwitchDesTextView.setText(mContext.getString(R.string.string_stock_subscription_alert_on));
            mNewListingSwitch.setChecked(true);
        }
    }



    @Override
    protected void onActive(boolean isActiveWnd, boolean isActiveMode) {
        super.onActive(isActiveWnd, isActiveMode);

        if (mViewController != null) {
            // Events are registered only when window and mode are both active and unregistered
            // only when both are inactive.
            if (isActiveWnd && isActiveMode) {
                mViewController.registerEvents();

            } else if (!isActiveWnd && !isActiveMode) {
                mViewController.unregisterEvents();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViewController != null) {
            mViewController.destroy();
        }

        // Only the presenter reference is dropped; afterwards the switch listener sends nothing
        // and updateNewListingSwitch shows the switch as off.
        if (mDataEntry!=null) {
            mDataEntry = null;
        }
    }

    //==============================================================================================
    // # Interface Implementation - BackPressListener
    //==============================================================================================

    @Override
    public boolean onBackPressed() {
        // Tears down the controller and presenter before asking the host to navigate back, and
        // always reports the press as handled.
        onDestroy();
        doNavBackNotify();
        return true;
    }

    //==============================================================================================
    // # Private Method(s)
    //==============================================================================================

    private void doNavBackNotify() {
        // The NAV_BACK id travels as the only argv element under ModeAction.CommandID, with a null
        // payload.
        List<Object> argv = new ArrayList<>();
        argv.add(CommandId.NAV_BACK);
        mHost.onModeWindowNotify(this, ModeAction.CommandID, argv, null);
    }

    //==============================================================================================
    // # Constructor(s)
    //==============================================================================================

    public DJStockSubscriptionMode(Context context) {
        super(context);
    }

    public DJStockSubscriptionMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DJStockSubscriptionMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
