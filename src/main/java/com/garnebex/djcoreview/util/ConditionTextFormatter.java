/*
 * Turns a search Condition into the short text shown for its current setting. formatConditionText
 * chooses a format from the StockField parsed from the condition ID. When SetValue equals AllValue
 * it shows the condition's own Name; otherwise it shows names looked up in condition.items, often
 * after a label fetched from ThemeManager. MatchD and PDRatio settings are ranges written as two
 * ';'-separated parts such as "-Inf;30", and formatConditionValue turns these into readable text,
 * using lookupItemName and getResourceText for the pieces.
 */
package com.garnebex.djcoreview.util;

import android.content.Context;

import com.garnebex.djcore.data.field.StockField;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.view.ResourceIds.StringResources;

import java.util.List;

public class ConditionTextFormatter {
    /**
     * Returns the Name of the first item whose Value equals SetValue, ignoring case. The result is
     * empty if the list is null or nothing matches.
     */
    public static String findItemName(Condition condition) {
        if (condition.items == null) {
            return "";
        }

        String name = "";
        for (ConditionItem item : condition.items) {
            if (item.Value.equalsIgnoreCase(condition.SetValue)) {
                name = item.Name;
                break;
            }
        }

        return name;
    }

    /**
     * SetValue holds several values separated by ';'. Matching is case-sensitive, and names come
     * out in the order of condition.items, not of SetValue. For example, SetValue "B;A" with items
     * A→Alpha and B→Beta gives "Alpha,Beta", and a value listed twice adds its name twice.
     */
    public static String joinItemNames(Condition condition) {
        String[] setValues = condition.SetValue.split(";");

        String brokerName = "";
        for (ConditionItem item : condition.items) {
            for (String setting : setValues) {
                if (item.Value.equals(setting)) {
                    brokerName += item.Name + ",";
                }
            }
        }

        // Drops the trailing comma left by the last append. An empty result stays empty.
        if (brokerName.length() > 0) {
            brokerName = brokerName.substring(0, brokerName.length() - 1);
        }

        return brokerName;
    }

    /**
     * conditionVal is the raw ';'-separated setting. Only MatchD and PDRatio produce text; every
     * other field listed here ends with an empty string.
     */
    public static String formatConditionValue(String conditionID, String conditionVal, Condition condition) {

        String[] queryParams = conditionVal.split(";");

        String resultStr = "";
        StockField option = StockField.fromValue(conditionID);
        switch (option) {
            case BaseID:
                break;
            case Kind:
                break;
            case BrokerID:
                break;
            case MatchD:
                // A setting equal to AllValue shows the all-value text and skips range parsing.
                if (condition.AllValue.equalsIgnoreCase(conditionVal)) {
                    resultStr = getResourceText(StringResources.string_warrant_search_match_day_all_value);
                    break;
                }

                // A value with no ';' cannot form a range, so nothing is shown.
                if (queryParams.length < 2) {
                    return "";
                }

                // An open lower bound, as in "-Inf;30", gives the less-than text followed by
                // "30天". An open upper bound, as in "7;Inf", gives the more-than text followed by
                // "7天". In both cases the raw number is used, not an item name.
                if (queryParams[0].equalsIgnoreCase("-Inf")) {
                    resultStr = getResourceText(StringResources.string_warrant_search_match_day_less_than);
                    resultStr += queryParams[1] + "天";
                } else if (queryParams[1].equalsIgnoreCase("Inf")) {
                    resultStr = getResourceText(StringResources.string_warrant_search_match_day_more_than);
                    resultStr += queryParams[0] + "天";
                } else {
                    // For a closed range, each item whose Value exactly equals one of the parts
                    // adds its Name plus "天~", in item order. For example, "5;10" with items named
                    // 5 and 10 builds "5天~10天~", which the next step trims to "5天~10天". A part
                    // with no matching item adds nothing.
                    String matchValue = "";
                    for (ConditionItem item : condition.items) {
                        for (String setting : queryParams) {
                            if (item.Value.equals(setting)) {
                                matchValue += item.Name + "天~";
                            }
                        }
                    }

                    if (!DjHelper.isNullOrEmpty(matchValue)) {
                        matchValue = matchValue.substring(0, matchValue.length() - 1);
                    }

                    resultStr += matchValue;
                }

                break;
            case Share:
                break;
            case WVol:
                break;
            case IV:
                break;
            case EGR:
                break;
            case PDRatio:
                // Each part becomes a number: "-Inf" and "Inf" map to the markers Float.MIN_VALUE
                // and Float.MAX_VALUE, and anything else goes through Float.parseFloat, which
                // throws NumberFormatException on non-numeric text. This parsing happens before
                // the length check below.
                Float[] acceptValues = new Float[queryParams.length];
                for (int i = 0; i < queryParams.length; i++) {
                    if (queryParams[i].equalsIgnoreCase("-Inf")) {
                        acceptValues[i] = Float.MIN_VALUE;
                    } else if (queryParams[i].equalsIgnoreCase("Inf")) {
                        acceptValues[i] = Float.MAX_VALUE;
                    } else {
                        acceptValues[i] = Float.parseFloat(queryParams[i]);
                    }
                }

                if (acceptValues.length < 2) {
                    // wrong ranges
                    return "";
                }

                Float value1 = acceptValues[0];
                Float value2 = acceptValues[1];

                // There are four cases, depending on which ends are markers. Both open shows the
                // all-value text; only the lower end open uses a less-than prefix; only the upper
                // end open uses a more-than prefix; both closed builds a two-sided range.
                if (value1 == Float.MIN_VALUE && value2 == Float.MAX_VALUE) {
                    resultStr = getResourceText(StringResources.string_warrant_search_pd_ratio_all_value);
                } else if (value1 == Float.MIN_VALUE && value2 != Float.MAX_VALUE){

                    // The sign of the finite bound picks the in-money (>0), at-money (0) or
                    // out-money (<0) prefix, and lookupItemName supplies that bound's name. For
                    // example, "-Inf;-5" gives the less-than-out-money text followed by the name
                    // of the item whose Value is "-5", with its dashes removed.
                    if (value2 > 0) {
                        resultStr = String.format("%s%s",
                                getResourceText(StringResources.string_warrant_search_pd_ratio_less_than_in_money),
                                lookupItemName(queryParams[1], condition.items));
                    } else if (value2 == 0) {
                        resultStr = String.format("%s%s",
                                getResourceText(StringResources.string_warrant_search_pd_ratio_less_than_at_money),
                                lookupItemName(queryParams[1], condition.items));
                    } else if (value2 < 0) {
                        resultStr = String.format("%s%s",
                                getResourceText(StringResources.string_warrant_search_pd_ratio_less_than_out_money),
                                lookupItemName(queryParams[1], condition.items));
                    }

                } else if (value1 != Float.MIN_VALUE && value2 == Float.MAX_VALUE) {
                    if (value1 > 0) {
                        resultStr = String.format("%s%s",
                                getResourceText(StringResources.string_warrant_search_pd_ratio_more_than_in_money),
                                lookupItemName(queryParams[0], condition.items));
                    } else if (value1 == 0) {
                        resultStr = String.format("%s%s",
                                getResourceText(StringResources.string_warrant_search_pd_ratio_more_than_at_money),
                                lookupItemName(queryParams[0], condition.items));
                    } else if (value1 < 0) {
                        resultStr = String.format("%s%s",
                                getResourceText(StringResources.string_warrant_search_pd_ratio_more_than_out_money),
                                lookupItemName(queryParams[0], condition.items));
                    }

                } else if (value1 != Float.MIN_VALUE && value2 != Float.MAX_VALUE) {

                    // Each end gets its own prefix by sign, and the two are joined by '~'. For
                    // example, "-5;10" gives the out-money text and the name for -5, then '~',
                    // then the in-money text and the name for 10. Only the five sign pairs tested
                    // here produce text; others, such as "0;0" or a positive lower end with an
                    // upper end at or below zero, leave the result empty.
                    if (value1 < 0 && value2 > 0) {
                        resultStr = String.format("%s%s~%s%s",
                                getResourceText(StringResources.string_warrant_search_pd_ratio_out_money),
                                lookupItemName(queryParams[0], condition.items),
                                getResourceText(StringResources.string_warrant_search_pd_ratio_in_money),
                                lookupItemName(queryParams[1], condition.items));
                    } else if (value1 == 0 && value2 > 0) {
                        resultStr = String.format("%s%s~%s%s",
                                getResourceText(StringResources.string_warrant_search_pd_ratio_at_money),
                                lookupItemName(queryParams[0], condition.items),
                                getResourceText(StringResources.string_warrant_search_pd_ratio_in_money),
                                lookupItemName(queryParams[1], condition.items));
                    } else if (value1 > 0 && value2 > 0) {
                        resultStr = String.format("%s%s~%s%s",
                                getResourceText(StringResources.string_warrant_search_pd_ratio_in_money),
                                lookupItemName(queryParams[0], condition.items),
                                getResourceText(StringResources.string_warrant_search_pd_ratio_in_money),
                                lookupItemName(queryParams[1], condition.items));
                    } else if (value1 < 0 && value2 == 0) {
                        resultStr = String.format("%s%s~%s%s",
                                getResourceText(StringResources.string_warrant_search_pd_ratio_out_money),
                                lookupItemName(queryParams[0], condition.items),
                                getResourceText(StringResources.string_warrant_search_pd_ratio_at_money),
                                lookupItemName(queryParams[1], condition.items));
                    } else if (value1 < 0 && value2 < 0) {
                        resultStr = String.format("%s%s~%s%s",
                                getResourceText(StringResources.string_warrant_search_pd_ratio_out_money),
                                lookupItemName(queryParams[0], condition.items),
                                getResourceText(StringResources.string_warrant_search_pd_ratio_out_money),
                                lookupItemName(queryParams[1], condition.items));
                    }
                }

                break;
        }

        return resultStr;
    }

    /**
     * Returns an empty string for the open-end markers "-Inf" and "Inf". Otherwise it scans every
     * item without stopping, so when several Values match the key (ignoring case) the last one
     * wins. Every '-' is removed from the chosen name, so a name "-5" becomes "5".
     */
    public static String lookupItemName(String key, List<ConditionItem> items) {
        String itemText = "";

        if (key.equalsIgnoreCase("-Inf")) {
            return itemText;
        }

        if (key.equalsIgnoreCase("Inf")) {
            return itemText;
        }

        for (ConditionItem item : items) {
            if (item.Value.equalsIgnoreCase(key)) {
                itemText = item.Name.replace("-", "");
            }
        }

        return itemText;
    }

    /**
     * Fetches the UI text for the resource ID from the ThemeManager singleton and strips every
     * plain space. Labels in formatConditionText that call getUIText directly keep their spaces.
     */
    public static String getResourceText(int stringResourceId) {
        ThemeManager manager = ThemeManager.getInstance();
        return manager.getUIText(stringResourceId)
                .replace(" ", "");
    }

    /**
     * Returns the Name of the last actionSheetCondition item whose Value exactly equals
     * condition.Key. It returns an empty string when there is no action-sheet condition or no
     * match.
     */
    public static String getActionSheetItemName(Condition condition) {
        String name = "";
        if (condition.actionSheetCondition != null) {
            String key = condition.Key;

            for (ConditionItem item : condition.actionSheetCondition.items) {
                if (item.Value.equals(key)) {
                    name = item.Name;
                }
            }
        }
        return name;
    }


    /**
     * Returns an empty string for a null condition, an empty ID, or any field not handled below.
     * In every handled case, a SetValue equal to AllValue (ignoring case) shows the condition's
     * own Name instead of a formatted value.
     */
    public static String formatConditionText(Context context, Condition condition) {

        String conditionText = "";
        if (condition == null) {
            return conditionText;
        }

        if (DjHelper.isNullOrEmpty(condition.ID)) {
            return conditionText;
        }

        StockField conditionField = StockField.fromValue(condition.ID);

        switch (conditionField) {
            case BaseID:
                if (condition.AllValue.equalsIgnoreCase(condition.SetValue)) {
                    conditionText = condition.Name;
                }
                else {
                    conditionText = findItemName(condition);
                }

                break;
            case Kind:
                if (condition.AllValue.equalsIgnoreCase(condition.SetValue)) {
                    conditionText = condition.Name;
                }
                else {
                    conditionText = findItemName(condition);
                }

                break;
            case BrokerID:
                // get all item name
                if (condition.AllValue.equalsIgnoreCase(condition.SetValue)) {
                    conditionText = condition.Name;
                } else {
                    // BrokerID can hold several selected values, so all the matching names are
                    // joined with commas.
                    conditionText = joinItemNames(condition);
                }

                break;
            case MatchD:
                if (condition.AllValue.equalsIgnoreCase(condition.SetValue)) {
                    conditionText = condition.Name;
                }
                else {
                    // Puts the match-day label before the range text. For example, "-Inf;30" gives
                    // the label, then the less-than text, then "30天".
                    conditionText = String.format("%s%s",
                            ThemeManager.getInstance().getUIText(StringResources.string_warrant_search_match_day),
                            formatConditionValue(condition.ID, condition.SetValue, condition));
                }
                break;
            case Share:
                if (condition.AllValue.equalsIgnoreCase(condition.SetValue)) {
                    conditionText = condition.Name;
                }
                else {
                    conditionText = String.format("%s%s",
                            ThemeManager.getInstance().getUIText(StringResources.string_warrant_search_share),
                            findItemName(condition));
                }
                break;
            case WVol:
                if (condition.AllValue.equalsIgnoreCase(condition.SetValue)) {
                    conditionText = condition.Name;
                }
                else {
                    // The prefix here is the name chosen in the action sheet, not a fixed label.
                    conditionText = String.format("%s%s",
                            getActionSheetItemName(condition),
                            findItemName(condition));
                }
                break;
            case IV:
                if (condition.AllValue.equalsIgnoreCase(condition.SetValue)) {
                    conditionText = condition.Name;
                }
                else {
                    conditionText = String.format("%s%s",
                            ThemeManager.getInstance().getUIText(StringResources.string_warrant_search_iv),
                            findItemName(condition));
                }
                break;
            case EGR:
                if (condition.AllValue.equalsIgnoreCase(condition.SetValue)) {
                    conditionText = condition.Name;
                }
                else {
                    conditionText = String.format("%s%s",
                            ThemeManager.getInstance().getUIText(StringResources.string_warrant_search_egr),
                            findItemName(condition));
                }
                break;
            case PDRatio:
                if (condition.AllValue.equalsIgnoreCase(condition.SetValue)) {
                    conditionText = condition.Name;
                }
                else {
                    String ratioVal = formatConditionValue(condition.ID, condition.SetValue, condition);
                    // PDRatio has no label, so the range text stands alone. It is empty when
                    // formatConditionValue has no branch for the sign pair.
                    conditionText = String.format("%s", ratioVal);
                }
                break;
        }

        return conditionText;
    }
}
