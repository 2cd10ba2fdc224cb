/*
 * Keeps the user's own strategy packages and the broker's packages in one instance, together with
 * a set of the user's package names for uniqueness checks. fetchStrategyPkgList asks
 * StrategyCheckSum for the user's packages, replaces the list and name set on success, passes the
 * response headers back to StrategyCheckSum, and always runs the given action. makeUniqueName
 * builds names of the form name(n), removing a trailing (n) first, and takes the first n not in
 * the name set.
 */
package com.garnebex.djmodestockstrategy.manager;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djmodestockstrategy.StrategyResources;
import com.garnebex.djmodestockstrategy.api.StrategyCheckSum;
import com.garnebex.djmodestockstrategy.log.LoggerWrapper;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackageResponse;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public class StrategyPkgManager {

    public static final int INDEX_NOT_FOUND = -1;
    /**
     * Renders a name with a counter in parentheses, e.g. "Plan" and 2 give "Plan(2)".
     */
    private static final String STRATEGY_NAME_COPY_FMT = "%1$s(%2$d)";
    private static final Logger logger = new LoggerWrapper(
            StrategyPkgManager.class);
    private static StrategyPkgManager sInstance = new StrategyPkgManager();

    /**
     * Stays 0 until set, and then isMyStrategyPkgFull is true even for an empty list (0 >= 0).
     */
    private int mMyStrategyPkgUpperLimit;
    List<StockPackage> mMyStockStrategyPkgList = new ArrayList<StockPackage>();
    List<StockPackage> mKGIStockStrategyPkgList = new ArrayList<StockPackage>();
    /**
     * Rebuilt only by setMyStockStrategyPkgList. Adding to the list returned by
     * getMyStockStrategyPkgList does not update it.
     */
    private Set<String> mPkgNameSet = new HashSet< String >();// 快取所有已使用的策略方案名稱

    private StrategyPkgManager() {}

    public static StrategyPkgManager getInstance() {
        return sInstance;
    }

    public void setMyStrategyPkgUpperLimit(int StrategyPkgUpperLimit) {
        mMyStrategyPkgUpperLimit = StrategyPkgUpperLimit;
    }

    public List<StockPackage> getBrokerStockStrategyPkgList() {
        return mKGIStockStrategyPkgList;
    }

    public void setBrokerStockStrategyPkgList(List<StockPackage> mStockStrategyPkgList) {
        mKGIStockStrategyPkgList = mStockStrategyPkgList;
    }

    public List<StockPackage> getMyStockStrategyPkgList() {
        return mMyStockStrategyPkgList;
    }

    public boolean isMyStrategyPkgFull() {
        return mMyStockStrategyPkgList.size() >= mMyStrategyPkgUpperLimit;
    }

    /**
     * Compares each package's getId with contentEquals and returns the first matching position. A
     * null argument throws.
     */
    public int indexOfMyPkgByName(String whichOne) {
        final int listSize = mMyStockStrategyPkgList.size();
        for (int i = 0; i < listSize; i++) {
            StockPackage pkg = mMyStockStrategyPkgList.get(i);
            String pkgName = pkg.getId();
            if (whichOne.contentEquals(pkgName)) {
                return i;
            }
        }
        return INDEX_NOT_FOUND;
    }

    public void setMyStockStrategyPkgList(List<StockPackage> list) {
        // Cleared first so names from the previous list do not linger. The list is kept by
        // reference, and a null list throws in the loop.
        mPkgNameSet.clear();
        mMyStockStrategyPkgList = list;
        for (StockPackage pkg : list) {
            mPkgNameSet.add(pkg.getName());
        }
    }

    public boolean containsPkgName(String name) {
        return mPkgNameSet.contains(name);
    }

    /**
     * Example: with the prefix text P and "P(1)" already used, the result is "P(2)".
     */
    public String getDefaultPkgName() {
        return makeUniqueName(ThemeManager.getInstance().getUIText(
                StrategyResources.StringRes.string_strategy_default_package_name_prefix));
    }

    public String makeUniqueName(String name) {
        return generateUniqueName(STRATEGY_NAME_COPY_FMT, name);
    }

    /**
     * The counter starts at 1, so even an unused name gets a suffix. Trace: "Plan(2)" is stripped
     * to "Plan"; with {"Plan(1)","Plan(2)"} taken, it tries Plan(1), then Plan(2), and returns
     * "Plan(3)".
     */
    private String generateUniqueName(String format, String name) {
        if (hasCopySuffix(name)) {
            name = stripCopySuffix(name);
        }
        String candidate;
        for (int count = 1; containsPkgName(
                candidate = String.format(format, name, count++)); )
            ;
        return candidate;
    }

    private boolean hasCopySuffix(String name) {
        // Any trailing ")" counts here; stripCopySuffix then strips only when a "(digits)" group
        // follows the text.
        return name.endsWith(")");
    }

    private String stripCopySuffix(String formattedName) {
        // The greedy prefix stops just before a parenthesized number, e.g. "Plan(12)" gives "Plan"
        // and "A(1)(2)" gives "A(1)". "Plan(x)" has no match and is returned unchanged.
        Pattern p = Pattern.compile("(.+)(?=\\(\\d+\\))");
        Matcher m = p.matcher(formattedName);
        if (m.find()) {
            return m.group();
        } else {
           return formattedName;
        }
    }

    /**
     * postAction runs on every path: after a success, after a 304 where the current list is kept,
     * and after any other error, which is also logged.
     */
    public void fetchStrategyPkgList(final Runnable postAction) {
        StrategyCheckSum.getInstance().fetchPkgMy(
                new RequestCallback<StockPackageResponse>() {
                    @Override
                    public void onSuccess(
                            Response<StockPackageResponse> response) {
                        setMyStockStrategyPkgList(
                                response.getData().getResult().getPackageList());
                        StrategyCheckSum.getInstance().setPkgMy(
                                response.getHeaders());
                        postAction.run();
                    }

                    @Override
                    public void onError(ServiceException e) {
                        if (HttpURLConnection.HTTP_NOT_MODIFIED == e.getStatusCode()) {
                            postAction.run();
                            return;
                        }
                        logger.error(e.getMessage(), e);
                        postAction.run();
                    }
                });
    }

    /**
     * Clears the lists in place, so a list handed to setBrokerStockStrategyPkgList or
     * setMyStockStrategyPkgList is emptied for its caller too.
     */
    public void clearAll() {
        mMyStockStrategyPkgList.clear();
        mKGIStockStrategyPkgList.clear();
        mPkgNameSet.clear();
    }
}
