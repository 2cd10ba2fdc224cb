/*
 * Loads a JSON document whose "list" array holds strings and turns each string into a GroupInfo.
 * Each string is itself a JSON object with "uri" and "name" keys. loadFromStream reads the whole
 * stream as UTF-8 text and hands it to loadFromJson. getFreqPairArray then walks sorceArray,
 * passes each entry to convertToFreqListIDWith, and keeps only the non-null results, so bad
 * entries are dropped silently.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DjHelper;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJFreqQuoteList {
    private static final Logger logger = LoggerFactory.getLogger(DJFreqQuoteList.class);
    private static final double _VERSION = 1.0;
    @SerializedName("list")
    @Since(_VERSION)
    public ArrayList<String> sorceArray = new ArrayList<>();

    public static DJFreqQuoteList loadFromStream(InputStream fileStream) {
        DJFreqQuoteList result;
        try {
            // A read failure is caught below and gives an empty object. A parse failure inside
            // loadFromJson does not throw; it returns null, which is passed straight through.
            String jsonStr = AppFileUtil.readText(fileStream, Charset.forName("UTF-8"));
            result = loadFromJson(jsonStr);

        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error("DJFreqQuoteList.load() exception={}", ex);
            result = new DJFreqQuoteList();   // 確保傳回的不是null
        }
        return result;
    }


    public static DJFreqQuoteList loadFromJson(String jsonStr) {

        Gson gson = new GsonBuilder()
                .setVersion(_VERSION)
                .create();

        DJFreqQuoteList result = null;

        try {
            // Gson builds the object with the no-arg constructor, so a JSON object without a
            // "list" key keeps the empty list from the field initializer. Malformed text or empty
            // input leaves result null.
            result = gson.fromJson(jsonStr, DJFreqQuoteList.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.debug(ex.getMessage());
        }

        return result;
    }

    public ArrayList<GroupInfo> getFreqPairArray() {
        ArrayList<GroupInfo> destArray = new ArrayList<>();

        for (String listItem : sorceArray) {
            try {
                // Each array element is a string holding its own JSON object, parsed separately.
                // An entry that is not valid JSON is ignored, and the loop moves on.
                GroupInfo groupInfo = convertToFreqListIDWith(new JSONObject(listItem));
                if (groupInfo != null) {
                    destArray.add(groupInfo);
                }
            } catch (Exception ignore) {
            }
        }
        return destArray;
    }

    // 轉換為FreqQuote需要的listID
    public GroupInfo convertToFreqListIDWith(JSONObject srcJosnObj) {
        List groupArray;
        try {
            // A missing "uri" or "name" key, or a value that is not a string, throws here and ends
            // in the catch, which returns null.
            String uriStr = (String) srcJosnObj.get("uri");
            List uriArray = Arrays.asList(uriStr.split("&"));
            if (uriArray.size() < 2) {
                return null;
            }
            // String.split drops trailing empty strings, so a part like "g=" yields one element
            // and the method returns null.
            groupArray = Arrays.asList(((String) uriArray.get(0)).split("="));
            if (groupArray.size() < 2) {
                return null;
            }
            String groupDefine = (String) groupArray.get(1);
            groupArray = Arrays.asList(((String) uriArray.get(1)).split("="));
            if (groupArray.size() < 2) {
                return null;
            }
            String pageReference = (String) groupArray.get(1);

            String id = pageReference.replace("-", ","); // "0-1" //轉為 0,1

            // The pair groupDefine "1" with pageReference "0" maps to the fixed id RECENTSYMBOL
            // instead of "0".
            if (groupDefine.equals("1") && pageReference.equals("0")) {
                id = "RECENTSYMBOL";
            }

            String name = (String) srcJosnObj.get("name");
            // An empty id, for example from a part like "p==x", or an empty name gives null, so no
            // GroupInfo is built.
            if ((DjHelper.isNullOrEmpty(id)) || (DjHelper.isNullOrEmpty(name))) {
                return null;
            }
            return new GroupInfo(id, name);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
