/*
 * Converts alert condition definitions from an AlertDataSource into Cond settings and builds
 * per-symbol state lists for display, plus text and date helpers. toAlert is the single conversion
 * point: findFirstAlert feeds it the first condition of the first key pair, findAlertForSymbol
 * feeds it the condition for an ID and stamps the symbol, and buildAlertStates calls
 * findAlertForSymbol for every definition in a category. fillPlaceholders, formatDate, addDays and
 * isAlertable stand alone.
 */
package com.garnebex.djcore.data.alert;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 將通知條件定義轉成設定通知內部結構Cond時，一律都使用第一組通知條件綁定。
 * 產生新的條件列表，其中全部的條件狀態預設為disabled時，用來綁定使用者的通知設定
 */
public class AlertUtil {

    /**
     * 取第一筆通知條件，預設綁成使用者的通知
     *
     * @param dataSource 通知條件資料源
     */
    public static Cond findFirstAlert(AlertDataSource dataSource) {
        if (dataSource == null) {
            return null;
        }
        return toAlert(findFirstCondition(dataSource));
    }

    /**
     * 從通知條件中取得特定的通知條件，並指定商品，變成通知Cond內部設定通知格式
     *
     * @param symId   商品代碼
     * @param condId  條件代碼
     * @param dsAlert 通知條件資料源
     * @return 回傳通知內部設定通知格式
     */
    public static Cond findAlertForSymbol(String symId, String condId, AlertDataSource dsAlert) {
        if (dsAlert == null) {
            return null;
        }
        AlertCondition ai = dsAlert.getCondition(condId);
        Cond cond = toAlert(ai);
        // Null when the source has no such condition or it lacks an ID or name; SymID is stamped
        // only on a converted Cond.
        if (cond != null) {
            cond.SymID = symId;
        }
        return cond;
    }

    /**
     * 取第一個通知類型的第一筆通知條件
     */
    private static AlertCondition findFirstCondition(AlertDataSource dataSource) {
        List<Pair2<String, String>> keyPairs = dataSource.getKeyPairs();
        if (keyPairs == null || keyPairs.size() == 0 || keyPairs.get(0) == null) {
            return null;
        }
        // Only the first key pair's first value is used as the lookup key, so an empty first
        // category yields null even if later categories have conditions.
        List<AlertCondition> alertConditions = dataSource.getConditionsByKey(keyPairs.get(0).first);
        if (alertConditions == null || alertConditions.size() == 0 || alertConditions.get(0) == null) {
            return null;
        }
        return alertConditions.get(0);
    }

    /**
     * 將通知條件轉成內部通知格式
     *
     * @param condition 通知條件定義
     */
    private static Cond toAlert(AlertCondition condition) {
        if (condition == null) {
            return null;
        }

        Cond cond = new Cond();
        if (condition == null || DjHelper.isNullOrEmpty(condition.CondID) || DjHelper.isNullOrEmpty(condition.CondName)) {
            return null;
        }
        cond.CondID = condition.CondID;
        cond.CondName = condition.CondName;

        // 取第一個參數，當作ID
        if (condition.Params != null && condition.Params.size() != 0) {
            // Param fids come only from the first parameter's first value, e.g. ParamVals
            // {"101","102"} gives fids {"101"}.
            AlertCondition.AlertParam alertParam = condition.getParam(0);
            if (alertParam.ParamVals != null && alertParam.ParamVals.length > 0) {
                cond.setParamFids(new String[]{alertParam.ParamVals[0]});
            }
        }

        // One slot per declared ParamCnt; each gets the first key its ParamMap yields when
        // iterated, or an empty string when that map is empty.
        String[] paramVals = new String[condition.ParamCnt];

        for (int i = 0; i < condition.ParamCnt; i++) {
            AlertCondition.AlertParam alertParam = condition.getParam(i);
            if (alertParam.ParamMap.size() != 0) {
                paramVals[i] = alertParam.ParamMap.keySet().iterator().next();
            } else {
                paramVals[i] = "";
            }
        }

        cond.setParamVals(paramVals);

        if (condition.Trigger_Quotas != null && condition.Trigger_Quotas.length != 0) {
            // Only the first trigger quota is kept.
            cond.TriggerQuota = condition.Trigger_Quotas[0];
        }

        if (condition.getExtParams() != null) {
            // Each extension parameter is seeded with its default value; null entries are skipped.
            for (AlertExtParam extParam : condition.getExtParams()) {
                if (extParam == null) {
                    continue;
                }
                cond.putExtParam(extParam.ExtKey, extParam.ExtDefault);
            }
        }

        return cond;
    }

    /**
     * 產生新的通知條件List，並將已設定的通知條件填入成enabled 狀態，以顯示在UI上
     *
     * @param symId      商品代碼
     * @param type       主通知類型
     * @param settedList 設定的通知條件List
     * @param dsAlert    通知條件資料源
     */
    public static List<Cond> buildAlertStates(String symId, ConditionCategory type, List<Cond> settedList, AlertDataSource dsAlert) {
        List<Cond> condList = new ArrayList<>();
        // Any missing input gives an empty list rather than null, so callers can iterate the
        // result directly.
        if (DjHelper.isNullOrEmpty(symId) || dsAlert == null || settedList == null || type == null) {
            return condList;
        }
        // 將所有的有支援的次通知項目填入，並把已設定的通知項目作檢查設成enable狀態
        List<AlertCondition> defs = dsAlert.getConditionsByKey(type.getName());
        if (defs == null) {
            return condList;
        }

        for (AlertCondition def : defs) {
            if (def == null) {
                continue;
            }
            Cond cond = findAlertForSymbol(symId, def.CondID, dsAlert);
            // Definitions that fail conversion, lacking an ID or name, are left out of the result.
            if (cond == null) {
                continue;
            }
            boolean bExist = false;
            for (Cond ai : settedList) {
                if (ai == null) {
                    continue;
                }
                // A saved alert matches on CondID and SymID ignoring case and must be enabled;
                // e.g. definitions A and B with a saved enabled A for symbol S1 give [A ENABLE, B
                // DISABLE].
                if (def.CondID.compareToIgnoreCase(ai.CondID) == 0 && symId.compareToIgnoreCase(ai.SymID) == 0 && ai.getActType() == ActionType.ENABLE) {
                    // 再判斷Actype
                    cond.ActType = ActionType.ENABLE.getName();
                    condList.add(cond);
                    bExist = true;
                    break;
                }
            }

            // Each convertible definition appears exactly once in the result, enabled or disabled,
            // in the data source's order.
            if (!bExist) {
                cond.ActType = ActionType.DISABLE.getName();
                condList.add(cond);
            }
        }
        return condList;
    }

    /**
     * Matches a bracketed run of word characters such as [x] or [], the placeholder form
     * fillPlaceholders replaces.
     */
    private final static String VALUE_COUNT_REGEXP = "\\[\\w*\\]";

    public static String fillPlaceholders(String text, String[] args) {
        Pattern pattern = Pattern.compile(VALUE_COUNT_REGEXP);
        Matcher matcher = pattern.matcher(text);

        int count = 0;
        while (matcher.find()) {
            if (count >= args.length) {
                // 如果變數填不進去
                break;
            }
            // Each pass replaces the leftmost remaining placeholder and rescans from the start,
            // with quoteReplacement keeping $ and \ literal; e.g. "Above [p] by [n]" with
            // {"10","2"} becomes "Above 10 by 2", while with only {"10"} the [n] stays as written.
            text = matcher.replaceFirst(Matcher.quoteReplacement(args[count]));
            matcher.reset(text);
            count++;
        }
        return text;
    }

    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        // A new formatter per call, using the default locale and time zone.
        return new SimpleDateFormat("yyyy/MM/dd").format(date);
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar rolls over month and year boundaries and accepts negative days, e.g. the last
        // day of a month plus 1 gives the first of the next.
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    public static boolean isAlertable(AlertCondition info) {
        if (info == null) {
            return false;
        }

        AlertSubType subType = info.getSubType();

        // Conditions without a sub-type count as alertable; only the four sub-types below are
        // excluded.
        if (subType == null) {
            return true;
        }

        switch (subType) {
            case SUBSCRIPTION:
            case NO_SYMBOL_REQUIRED:
            case AUCTION:
            case NEW_AUCTION:
                return false;
            default:
                return true;
        }
    }
}
