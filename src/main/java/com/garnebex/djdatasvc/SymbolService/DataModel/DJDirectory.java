/*
 * Directory document holding Exchange, Group and News lists. getDelayQuoteTypeMap turns each
 * exchange's quote-type string, a list of key=value pairs separated by semicolons, into one
 * Integer-to-Integer map.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import android.text.TextUtils;

import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EDirExchType;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EDirGroupType;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EDirNewsType;

import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Root(strict = false)
public class DJDirectory {

    @ElementList(name = "Exchange")
    public List<EDirExchType> mExchs;

    @ElementList(name = "Group")
    public List<EDirGroupType> mGroups;

    @ElementList(name = "News")
    public List<EDirNewsType> mNews;

    private Logger logger = LoggerFactory.getLogger(DJDirectory.class);

    public HashMap<Integer, Integer> getDelayQuoteTypeMap() {
        HashMap<Integer, Integer> destMap = new HashMap<>();

        for (EDirExchType exchType : this.mExchs) {
            // An exchange with a null or empty quote-type string adds nothing to the map.
            if ((exchType.mQuoteType == null) || (exchType.mQuoteType.isEmpty() == true)) {
                continue;
            }
            String[] quoteTypes = TextUtils.split(exchType.mQuoteType, ";");
            for (String quoteType : quoteTypes) {
                // Example: "1=2;3=4" adds 1→2 and 3→4. If the same key appears again later, it
                // replaces the earlier value.
                String[] values = TextUtils.split(quoteType, "=");
                try {
                    // A pair with no "=", or with a part that is not an integer, throws. The
                    // exception is logged and only that pair is skipped, and the loop goes on.
                    destMap.put(Integer.parseInt(values[0]), Integer.parseInt(values[1]));
                } catch (Exception ex) {
                    logger.error("{}", ex);
                }
            }
        }
        return destMap;
    }
}
