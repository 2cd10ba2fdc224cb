package com.garnebex.djcoreview.trade.callback.param;

import com.garnebex.djcore.params.OverseaDataParam;
import com.garnebex.djcore.util.DjHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class for serializing/deserializing OverseaDataParam to a string format.
 */
public class OverseaDataParams {

    private static final String SEP_OVERSEA_DATA_PARAM = "_";
    private static final String SEP_OVERSEA_DATA_PARAM_EXCH_START = "[";
    private static final String SEP_OVERSEA_DATA_PARAM_EXCH_END = "]";
    private static final String SEP_OVERSEA_DATA_PARAM_EXCH_SPLIT = ",";

    /**
     * Serialize OverseaDataParam to a string format.
     * Format: areaName_[exch1,exch2,...]_isTradeOnly_symbolID_tsID_count
     *
     * @param oversea The OverseaDataParam to serialize
     * @return A string representation of the params, or an empty string if oversea is null
     */
    public static final String toParamString(OverseaDataParam oversea) {
        if (oversea != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(oversea.areaName);
            sb.append(SEP_OVERSEA_DATA_PARAM);

            // An empty or null list writes nothing between the separators, giving "area__true_..."
            // with an empty exchange slot.
            if (oversea.exchList != null && oversea.exchList.size() > 0) {
                sb.append(SEP_OVERSEA_DATA_PARAM_EXCH_START);
                Iterator<String> it = oversea.exchList.iterator();
                // The closing bracket is written only after the last item, so each non-empty list
                // yields "[a,b]".
                while (it.hasNext()) {
                    sb.append(it.next());
                    if (it.hasNext()) {
                        sb.append(SEP_OVERSEA_DATA_PARAM_EXCH_SPLIT);
                    } else {
                        sb.append(SEP_OVERSEA_DATA_PARAM_EXCH_END);
                    }
                }
            }

            sb.append(SEP_OVERSEA_DATA_PARAM);
            sb.append(oversea.isTradeOnly);
            sb.append(SEP_OVERSEA_DATA_PARAM);
            sb.append(oversea.symbolID);
            sb.append(SEP_OVERSEA_DATA_PARAM);
            sb.append(oversea.tsID);
            sb.append(SEP_OVERSEA_DATA_PARAM);
            sb.append(oversea.count);

            return sb.toString();
        }
        return "";
    }

    /**
     * Deserialize a string back to OverseaParams.
     * Inverse of toParamString.
     *
     * @param param The string representation
     * @return The reconstructed OverseaParams, or null if the string is null or empty
     */
    public static final OverseaDataParam fromParamString(String param) {
        // Expects six "_" separated parts; fewer parts throw ArrayIndexOutOfBoundsException, and a
        // non-numeric count throws NumberFormatException.
        if (!DjHelper.isNullOrEmpty(param)) {
            OverseaDataParam oversea = new OverseaDataParam();

            // String.split takes a regex; "_" has no special meaning there. A "_" inside areaName,
            // symbolID or tsID shifts the parts and breaks the parse.
            String[] arr = param.split(SEP_OVERSEA_DATA_PARAM);

            int indexAreaName = 0;
            int indexExch = 1;
            int indexIsTradeOnly = 2;
            int indexSymbolID = 3;
            int indexTsID = 4;
            int indexCount = 5;

            oversea.areaName = arr[indexAreaName];

            // Strips the brackets so "[1,2]" becomes "1,2" and an empty slot becomes "".
            String strExch = arr[indexExch].replace(SEP_OVERSEA_DATA_PARAM_EXCH_START, "")
                    .replace(SEP_OVERSEA_DATA_PARAM_EXCH_END, "");
            List<String> exchList = new ArrayList<>();
            // Empty entries are dropped, so "1,,2" gives two exchanges and an empty slot gives an
            // empty list.
            if (strExch.contains(SEP_OVERSEA_DATA_PARAM_EXCH_SPLIT)) {
                String[] arrExch = strExch.split(SEP_OVERSEA_DATA_PARAM_EXCH_SPLIT);
                for (String exch : arrExch) {
                    if (!DjHelper.isNullOrEmpty(exch)) {
                        exchList.add(exch);
                    }
                }
            } else {
                if (!DjHelper.isNullOrEmpty(strExch)) {
                    exchList.add(strExch);
                }
            }
            oversea.exchList = exchList;

            // Boolean.valueOf gives true only for "true" ignoring case; anything else becomes
            // false.
            oversea.isTradeOnly = Boolean.valueOf(arr[indexIsTradeOnly]);
            oversea.symbolID = arr[indexSymbolID];
            oversea.tsID = arr[indexTsID];
            oversea.count = Integer.valueOf(arr[indexCount]);

            return oversea;
        }
        return null;
    }

    /**
     * Factory method to create an OverseaDataParam with all fields set.
     *
     * @param areaName    The area name
     * @param exchList    The list of exchange keys
     * @param isTradeOnly Whether results are trade-available only
     * @param symbolID    The symbol ID
     * @param tsID        The TS ID
     * @param count       The count
     * @return A fully initialized OverseaParams
     */
    public static final OverseaDataParam createParamInfo(String areaName,
                                                      List<Integer> exchList,
                                                      boolean isTradeOnly,
                                                      String symbolID,
                                                      String tsID,
                                                      int count) {
        OverseaDataParam oversea = new OverseaDataParam();
        oversea.areaName = areaName;

        // exchList is never left null; a null or empty input yields an empty list.
        List<String> exchStringList = new ArrayList<>();
        if (exchList != null && exchList.size() > 0) {
            for (Integer exch : exchList) {
                // Exchange codes are stored as decimal strings, for example 12 becomes "12".
                exchStringList.add(String.valueOf(exch.intValue()));
            }
        }
        oversea.exchList = exchStringList;

        oversea.isTradeOnly = isTradeOnly;
        oversea.symbolID = symbolID;
        oversea.tsID = tsID;
        oversea.count = count;

        return oversea;
    }
}
