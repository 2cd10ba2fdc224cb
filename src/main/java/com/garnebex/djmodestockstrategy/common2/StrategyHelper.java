/*
 * Static helpers shared by the stock-selection module. They map lists of strategy items or
 * packages to their ID lists and push per-ID stock lists back into packages. They also build range
 * text with colored bounds, open dialogs and full-screen views through
 * StockStrategyMode.getModeHost(), clean literal backslash-n markers out of text, and pick a trade
 * direction. The only state they share is the logger; the portfolio, inspect and back-test actions
 * log a page event through UserLogDispatcher after handing off to the host or showing the dialog.
 */
package com.garnebex.djmodestockstrategy.common2;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.WindowManager;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoretrade.data.order.Direction;
import com.garnebex.djcoreview.widget.dialog.TimerDialog;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djmodestockstrategy.R;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.stockpackage.StrategyItem;
import com.garnebex.djmodestockstrategy.model.Strategy;
import com.garnebex.djmodestockstrategy.model.StrategyIndex;
import com.garnebex.djmodestockstrategy.log.LoggerWrapper;
import com.garnebex.djmodestockstrategy.manager.StrategyInfoManager;
import com.garnebex.djmodestockstrategy.manager.StrategyPkgManager;
import com.garnebex.djmodestockstrategy.view.browse.backtest.StrategyBackTestView;
import com.garnebex.djmodestockstrategy.view.browse.cond.GroupCondView;
import com.garnebex.djmodestockstrategy.view.browse.cond.SingleCondView;
import com.garnebex.djmodestockstrategy.view.dialog.StrategyInfoDialog;
import com.garnebex.djmodestockstrategy.view.main.StockStrategyMode;
import com.garnebex.djmodestockstrategy.view.main.StrategyGroupType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 選股模組共用的輔助函數
 */
public class StrategyHelper {
    /**
     * Used below for the missing-strategy warning in showConditionDialog and the failed copy in
     * editStrategy.
     */
    private static final Logger logger = new LoggerWrapper(StrategyHelper.class);

    /**
     * Date pattern strings: a slash-separated form for back-test dates on screen, a compact
     * digits-only form for back-test dates sent to the server, and the compact form plus a time of
     * day after a dash for expiry stamps.
     */
    public static final String BACK_TRACK_DISPLAY_DATE_FMT = "yyyy/MM/dd";
    public static final String BACK_TRACK_SERVER_DATE_FMT = "yyyyMMdd";
    public static final String EXPIRE_TIME_DATE_FMT = "yyyyMMdd-HHmmss";

    /**
     * 擷取策略品項的 ID。
     */
    public static List<String> extractNames(List<StrategyItem> dataItems) {
        // Returns one ID per item in input order and keeps duplicates; an empty input gives an
        // empty list.
        List<String> result = new ArrayList<>();
        for (StrategyItem item : dataItems) {
            result.add(item.getId());
        }
        return result;
    }

    /**
     * 擷取選股組合的 ID。
     */
    public static List<String> extractLabels(List<StockPackage> packages) {
        // Same mapping as extractNames, applied to packages.
        List<String> result = new ArrayList<>();
        for (StockPackage data : packages) {
            result.add(data.getId());
        }
        return result;
    }

    /**
     * 依 ID 將股票清單設定至各選股組合。
     */
    public static void applyValues(List<StockPackage> packages, Map<String, List<String>> data) {
        // Each package takes the list stored under its own ID, so a package whose ID is not in the
        // map gets null from Map.get, and map keys that match no package are ignored.
        for (StockPackage pkg : packages) {
            pkg.setStockList(data.get(pkg.getId()));
        }
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        // Display.getSize exists only from API 13 (HONEYCOMB_MR2), so older devices fall back to
        // the deprecated getWidth; both give the default display's width in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }

    /**
     * 建立策略範圍文字
     *
     * @param lb 最小值
     * @param ub 最大值
     * @return 結果文字
     */
    public static SpannableStringBuilder buildRangeText(Context context, int lb, int ub) {
        // The string resource takes lb and ub as format arguments, and the bounds are then found
        // again inside the formatted text so they can be colored.
        String rangeTxt = context.getString(R.string.string_mode_stock_strategy_edit_cond_realtime_rt, lb, ub);
        SpannableStringBuilder builder = new SpannableStringBuilder(rangeTxt);
        String lbTxt = Integer.toString(lb);
        // indexOf takes the first match of lb's digits, so lb is expected to come before ub in the
        // text; with lb 5 and ub 50, the first "5" found is lb's own.
        int lbStartInd = rangeTxt.indexOf(lbTxt);
        int lbEndInd = lbStartInd + lbTxt.length();

        int extraLightTxtClr = context.getResources().getColor(R.color.color_default_30);
        // SPAN_INCLUSIVE_EXCLUSIVE gives the span's color to text inserted at its start, but not
        // to text inserted at its end.
        builder.setSpan(new ForegroundColorSpan(extraLightTxtClr), lbStartInd, lbEndInd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        String ubTxt = Integer.toString(ub);
        // lastIndexOf picks the later match, so with lb 10 and ub 0 the last "0" is ub's rather
        // than the zero inside "10".
        int ubStartIdx = rangeTxt.lastIndexOf(ubTxt);
        int ubEndIdx = ubStartIdx + ubTxt.length();
        builder.setSpan(new ForegroundColorSpan(extraLightTxtClr), ubStartIdx, ubEndIdx, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 驗證 cond pkg 只含單一策略，並回傳該策略是否無範圍
     *
     * @param pkg 策略
     * @return 該策略是否無範圍
     */
    public static boolean isSingleStrategy(StockPackage pkg) {
        // Any size other than exactly one, including an empty list, throws instead of returning,
        // so callers must pass only single-strategy packages.
        if (1 != pkg.getSimpleStrategyList().size()) {
            throw new RuntimeException("Not strategy pkg in CondStockStrategyView!");
        }

        // The answer comes from the original Strategy behind that only item.
        return pkg.getSimpleStrategyList().get(0).getOriStrategy().hasNoRange();
    }

    /**
     * 顯示策略資訊對話盒
     */
    public static void showConditionDialog(Context context, StockPackage pkg) {
        StrategyInfoDialog dialog = new StrategyInfoDialog(context,
                context.getString(R.string.string_mode_strategy_cond_display_title));
        List<StrategyInfoDialog.Item> items = new ArrayList<>();

        // Labels come from the strategy index cached in StrategyInfoManager, which is read once
        // for the whole loop.
        StrategyIndex strategyInfoListResult = StrategyInfoManager.getInstance().getStrategyInfoListResult();
        String tradingDate = pkg.getTradingDate();

        for (StrategyItem record : pkg.getSimpleStrategyList()) {
            String label;
            // An ID that is missing from the index map is logged and shown with a default "not
            // exist" label instead of being skipped, so the dialog keeps one row per strategy.
            if (strategyInfoListResult.getStrategyIdMap().get(record.getId()) == null) {
                logger.warn("unable to find strategy from StrategyIDMap by {} ", record.getId());
                label = ThemeManager.getInstance().getUIText(R.string.string_strategy_default_strategy_not_exist);
            } else {
                label = strategyInfoListResult.getStrategyIdMap().get(record.getId()).formatNameFor(record.getId());
            }
            // A row is flagged when its strategy was updated after the package's trading date.
            items.add(new StrategyInfoDialog.Item(label, record.isUpdatedAfter(tradingDate)));
        }
        dialog.updateItems(items);
        dialog.setNotice(pkg.getDesc());

        dialog.show();
        // The inspect-condition page event is logged only after the dialog is shown.
        UserLogDispatcher.logEvent(StrategyHelper.class, UserLogConstants.PageId.PAGE_STRATEGY_INSPECT_COND.getValue());
    }

    /**
     * 加入此 pkg 至投資組合
     *
     * @param symbolIds 此組合內的股票
     */
    public static void addToPortfolio(List<String> symbolIds) {
        // The host adds the IDs to the portfolio first, and only then is the add-to-portfolio
        // event logged.
        StockStrategyMode.getModeHost().addToPortfolio(symbolIds);
        UserLogDispatcher.logEvent(StrategyHelper.class, UserLogConstants.PageId.PAGE_STRATEGY_ADD_PORTFOLIO.getValue());
    }

    /**
     * 編輯動作
     *
     * @param context 編輯策略時需要
     * @param pkg     編輯選股組合必須
     * @param onComplete   完成編輯選股組合回呼
     */
    public static void editStrategy(final Context context, StockPackage pkg, final Runnable onComplete) {
        // 我的選股組合已滿時只顯示提示
        if (StrategyPkgManager.getInstance().isMyStrategyPkgFull()) {
            // With no callback, a warning toast is enough; with one, a TimerDialog shows the same
            // message plus an action label and receives onComplete. Either way, no edit view
            // opens.
            if (onComplete == null) {
                ToastHelper.showWarning(context,
                        context.getResources().getString(R.string.string_mode_strategy_timer_dlg_main_content));
            } else {
                TimerDialog timerDialog = new TimerDialog(context,
                        context.getResources().getString(R.string.string_mode_strategy_timer_dlg_main_content),
                        context.getResources().getString(R.string.string_mode_strategy_timer_dlg_action),
                        onComplete);
                timerDialog.show();
            }
            return;
        }

        StockPackage edittedPkg = null;
        try {
            // The edit view works on a deep copy, so the source package is not changed while it is
            // being edited.
            edittedPkg = pkg.copyDeep();
        } catch (CloneNotSupportedException e) {
            logger.error(e.getMessage(), e);
        }

        // 取得不重複的名稱
        edittedPkg.setName(StrategyPkgManager.getInstance().makeUniqueName(edittedPkg.getName()));

        StockStrategyMode.getModeHost().openFullScreenStackView(new SingleCondView(context, edittedPkg));
    }

    /**
     * 開啟策略瀏覽畫面
     *
     * @param pkg 選股組合
     */
    public static void openBrowse(Context context, StockPackage pkg) {
        // Browsing opens on the package itself, not on a copy.
        StockStrategyMode.getModeHost().openFullScreenStackView(new GroupCondView(context, pkg));
    }

    /**
     * 開啟策略回測檢視
     */
    public static void openBackTest(Context context, StrategyGroupType _groupType, StockPackage strategy,
                                    final Runnable onCloseEvent) {
        // The back-test view receives onCloseEvent, and the page event is logged after the popup
        // opens.
        StrategyBackTestView view = new StrategyBackTestView(context, strategy, _groupType, onCloseEvent);
        StockStrategyMode.getModeHost().openFullScreenPopupView(view);
        UserLogDispatcher.logEvent(StrategyHelper.class, UserLogConstants.PageId.PAGE_STRATEGY_PAGE_BACK_TEST.getValue());
    }


    /**
     * Replaces literal "\n" sequences with line breaks.
     */
    public static String unescapeNewlines(String text) {
        // Null and empty input come back unchanged, and the contains check skips the regex when
        // there is no marker.
        if (text == null || text.length() <=0) return text;
        if (! text.contains("\\n")) return text;
        // The regex matches a backslash followed by n, so each two-character marker becomes one
        // line break: the characters a, backslash, n, b become a, line break, b.
        return text.replaceAll("\\\\n", "\n");
    }

    /**
     * Uses the same guards as unescapeNewlines, but deletes each backslash-n pair, so a,
     * backslash, n, b becomes ab.
     */
    public static String stripNewlineMarkers(String desc) {
        if (desc == null || desc.length() <=0) return desc;
        if (! desc.contains("\\n")) return desc;
        return desc.replaceAll("\\\\n", "");
    }

    /**
     * Resolves buy sell type.
     */
    public static Direction resolveTradeType(List<Strategy> records) {
        // An empty list returns this BUY default.
        Direction result = Direction.BUY; // 預設買進
        if (records.isEmpty()) {
            return result;
        }
        // Any BUY record wins, even when a SELL record comes first. SELL is searched only when no
        // record is BUY, and if no record's code maps to either direction, the BUY default stands.
        // For types [SELL, BUY] the result is BUY.
        for (Strategy strategy : records) {
            Direction type = Direction.fromString(Integer.toString(strategy.getBuySellType()));
            if (Direction.BUY == type) {
                return Direction.BUY;
            }
        }
        for (Strategy record : records) {
            Direction type = Direction.fromString(Integer.toString(record.getBuySellType()));
            if (Direction.SELL == type) {
                return Direction.SELL;
            }
        }
        return result;
    }

}
