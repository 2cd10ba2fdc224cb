/*
 * Adds a single-line name field and a submit action to the browse page of a package. Submit
 * renames the package from the field, copies its name, strategy names and description into one
 * edited entry and sends it through StrategyCheckSum. On success it waits for StrategyPkgManager
 * to reload the package list, then hides the progress bar and closes on the main thread; on error
 * it shows a warning.
 */
package com.garnebex.djmodestockstrategy.view.browse.cond;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djmodestockstrategy.R;
import com.garnebex.djmodestockstrategy.common2.StrategyHelper;
import com.garnebex.djmodestockstrategy.entity.StrategyPackage;
import com.garnebex.djmodestockstrategy.entity.StrategyPackageList;
import com.garnebex.djmodestockstrategy.api.StrategyCheckSum;
import com.garnebex.djmodestockstrategy.manager.StrategyPkgManager;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.view.browse.BaseStrategyBrowseView;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

/**
 * Edit page of a new package of the user's own (a copy with a unique name, StrategyHelper
 * .editStrategy): its name can be changed, and submit saves it with its strategies to the user's
 * packages on the server, then reloads them and closes the page.
 */
public class SingleCondView extends BaseStrategyBrowseView {

    private static final String TAG_SUBMIT = "submit";

    private final EditText mNameEdit;

    public SingleCondView(Context context, StockPackage pkg) {
        super(context, pkg);
        mNameEdit = new EditText(context);
        mNameEdit.setSingleLine(true);
        mNameEdit.setText(pkg.getName());
        // Index 1 puts the field between the title bar and the action row.
        addView(mNameEdit, 1);

        addItem(TAG_SUBMIT, ThemeManager.getInstance().getUIText(R.string.strategy_alert_monitor_edit_button_submit),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save();
                    }
                });
    }

    private void save() {
        // A blank or whitespace-only entry keeps the package's current name instead of clearing
        // it.
        String name = mNameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            // The package object itself is renamed, so the new name stays even if the save then
            // fails.
            mPackage.setName(name);
        }

        StrategyPackage edited = new StrategyPackage();
        edited.setName(mPackage.getName());
        // Only the strategy names are sent, taken from the package's simple strategy list.
        edited.setStrategyList(StrategyHelper.extractNames(mPackage.getSimpleStrategyList()));
        edited.setDesc(mPackage.getDesc());
        StrategyPackageList request = new StrategyPackageList();
        // The request carries exactly one edited package.
        request.getEditStocksPackageList().add(edited);

        // Stays visible until success closes the page or the error path hides it through
        // showErrorMessage.
        showLoading();
        StrategyCheckSum.getInstance().queryStrategy(request, new RequestCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                // The user's packages are read again so the new one is listed.
                StrategyPkgManager.getInstance().fetchStrategyPkgList(new Runnable() {
                    @Override
                    public void run() {
                        // The reload callback is not assumed to run on the UI thread, so the view
                        // work is posted to the main thread.
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // Runs only after the reload has finished, so the package list is
                                // current when the page is left.
                                onClose();
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(final ServiceException error) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // The ServiceException is not shown; a fixed save-error text is used
                        // instead.
                        showErrorMessage(ThemeManager.getInstance().getUIText(R.string.string_POR_SaveError));
                    }
                });
            }
        });
    }
}
