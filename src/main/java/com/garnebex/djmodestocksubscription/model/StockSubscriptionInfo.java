/*
 * Turns one QuoteItem into label-and-value strings for a stock subscription entry: a summary map
 * keyed by GroupField, a list of key dates and a list of basic facts (each a Triple of condition
 * ID, label and value), and a map from condition ID to label and date for reminders. The
 * constructor fills all of them from the item's V fields and localized labels, formatting dates,
 * amounts and percentages and putting "-" where a value is missing or can't be parsed. Market
 * value and price change start as "-" until updateMarketValue fills them, and the price change it
 * computes also rewrites UPDOWN_STATE.
 */
package com.garnebex.djmodestocksubscription.model;

import android.content.Context;

import com.garnebex.djcore.data.model.item.QuoteItem;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.dalnoro.R;

import dj.util.Triple;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockSubscriptionInfo {

    /**
     * Keys of mGroupInfo; each Pair2 holds the label first and the value second, except that
     * STOCK_ID, STOCK_NAME and the ORIG_ dates carry an empty label, and UPDOWN_STATE holds the
     * sign first and the percentage second.
     */
    public enum GroupField{
        STOCK_ID,     //股票代號
        STOCK_NAME,   //股票名稱
        END_DATE,
        PRICE_CHANGE,
        SUBS_AMT,     //預計申購張數
        SUBS_PRICE,   //暫定申購價格
        TOTAL_SUBS_AMT, //總申購額度
        MARKET_VALUE, //即時市價
        UPDOWN_STATE, //漲、跌、平狀態
        ORIG_START_DATE, //原始開始申購日期
        ORIG_END_DATE //原始結束申購日期
    }

    private String mSubID = "";
    /**
     * A HashMap, so entries have no fixed order and readers must look them up by GroupField.
     */
    private Map<GroupField,Pair2<String,String>> mGroupInfo = new HashMap<>();
    /**
     * The order of the adds in the constructor sets the list order: start, end, payment, draw,
     * refund, release.
     */
    private List<Triple<String,String,String>> mChildInfo = new ArrayList<>();
    /**
     * The first slot is always empty here because these rows have no condition ID.
     */
    private List<Triple<String,String,String>> mChildSubInfo = new ArrayList<>();
    /**
     * Holds the same IDs 27 to 32 with the same label and date as mChildInfo, plus ConditionID_33.
     */
    private Map<String,Pair2<String,String>> mConditionInfo = new HashMap<>();
    //原始資料
    private QuoteItem mOrigData;


    /**
     * Builds all four collections eagerly; the context is used only to read label strings and is
     * not kept.
     */
    public StockSubscriptionInfo(Context context , QuoteItem item){

        mOrigData = item;

        //V1:股票代號 V2:股票名稱 V4:申購承銷類型 V5:暫定申購價 V6:總申購額度 V7:申購開始日期 V8:申購結束日期
        //V9:抽籤日期 V11:繳款日期 V12:主辦券商 V14:預計申購張數 V15:申購價格 V16:退款日期 V18:市價 V20:撥券日期 V23:中籤率

        mGroupInfo.put(GroupField.STOCK_ID,new Pair2<>("",item.V1));
        mGroupInfo.put(GroupField.STOCK_NAME,new Pair2<>("",item.V2));
        // Shortened to MM/dd, while ORIG_END_DATE below keeps the raw V8 text unformatted.
        mGroupInfo.put(GroupField.END_DATE,new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_end_date),formatShortDate(item.V8)));
        mGroupInfo.put(GroupField.SUBS_AMT,new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_subs_amt),valueOrDash(item.V14)));
        mGroupInfo.put(GroupField.SUBS_PRICE,new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_subs_price),valueOrDash(item.V5)));
        // Shown in thousands, e.g. "1500000" becomes "1,500".
        mGroupInfo.put(GroupField.TOTAL_SUBS_AMT,new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_total_subs_amt),formatTotalAmount(item.V6)));

        // Placeholders, because no live price is known yet; calculatePriceChange can't parse "-"
        // and would fall into its error branch.
        mGroupInfo.put(GroupField.MARKET_VALUE,new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_market_value),"-"));
        mGroupInfo.put(GroupField.PRICE_CHANGE,new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_price_change),"-"));

        // "0" stays here until updateMarketValue runs calculatePriceChange, which replaces it with
        // a sign and a percentage or with "-".
        mGroupInfo.put(GroupField.UPDOWN_STATE,new Pair2<>("","0"));
        //原始資料
        mGroupInfo.put(GroupField.ORIG_START_DATE,new Pair2<>("",item.V7));
        mGroupInfo.put(GroupField.ORIG_END_DATE,new Pair2<>("",item.V8));
        //重點日期 & 附加訊息
        mChildInfo.add(new Triple<>("ConditionID_27",context.getResources().getString(R.string.string_stock_subscription_label_subs_start_date),formatFullDate(item.V7)));
        mChildInfo.add(new Triple<>("ConditionID_28",context.getResources().getString(R.string.string_stock_subscription_label_subs_end_date),formatFullDate(item.V8)));
        mChildInfo.add(new Triple<>("ConditionID_29",context.getResources().getString(R.string.string_stock_subscription_label_payment_date),formatFullDate(item.V11)));
        mChildInfo.add(new Triple<>("ConditionID_30",context.getResources().getString(R.string.string_stock_subscription_label_draw_lots_date),formatFullDate(item.V9)));
        mChildInfo.add(new Triple<>("ConditionID_31",context.getResources().getString(R.string.string_stock_subscription_label_refund_date),formatFullDate(item.V16)));
        mChildInfo.add(new Triple<>("ConditionID_32",context.getResources().getString(R.string.string_stock_subscription_label_release_date),formatFullDate(item.V20)));
        //基本資料
        mChildSubInfo.add(new Triple<>("",context.getResources().getString(R.string.string_stock_subscription_label_underwriting_type),valueOrDash(item.V4)));
        mChildSubInfo.add(new Triple<>("",context.getResources().getString(R.string.string_stock_subscription_label_success_rate),formatPercent(item.V23)));
        mChildSubInfo.add(new Triple<>("",context.getResources().getString(R.string.string_stock_subscription_label_lead_broker),valueOrDash(item.V12)));
        mChildSubInfo.add(new Triple<>("",context.getResources().getString(R.string.string_stock_subscription_label_actual_subs_price),valueOrDash(item.V15)));
        mChildSubInfo.add(new Triple<>("",context.getResources().getString(R.string.string_stock_subscription_label_temp_subs_price),valueOrDash(item.V5)));
        //提醒
        mConditionInfo.put("ConditionID_27",new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_subs_start_date),formatFullDate(item.V7)));
        mConditionInfo.put("ConditionID_28",new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_subs_end_date),formatFullDate(item.V8)));
        mConditionInfo.put("ConditionID_29",new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_payment_date),formatFullDate(item.V11)));
        mConditionInfo.put("ConditionID_30",new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_draw_lots_date),formatFullDate(item.V9)));
        mConditionInfo.put("ConditionID_31",new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_refund_date),formatFullDate(item.V16)));
        mConditionInfo.put("ConditionID_32",new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_release_date),formatFullDate(item.V20)));
        // Appears only in this map, not in mChildInfo, and reuses the subscription start date V7.
        mConditionInfo.put("ConditionID_33",new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_new_listing),formatFullDate(item.V7)));
    }

    /**
     * An empty value or one containing "-" falls back to V18 from the original item, or "-" if
     * that is empty too. MARKET_VALUE has to be stored before calculatePriceChange runs, because
     * that method reads both prices back from mGroupInfo.
     */
    public void updateMarketValue(Context context,String marketValue){
        //即時市價
        if (DjHelper.isNullOrEmpty(marketValue) || marketValue.contains("-"))
            mGroupInfo.put(GroupField.MARKET_VALUE,new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_market_value),valueOrDash(mOrigData.V18)));
        else
            mGroupInfo.put(GroupField.MARKET_VALUE,new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_market_value),marketValue));
        //漲跌幅
        mGroupInfo.put(GroupField.PRICE_CHANGE,new Pair2<>(context.getResources().getString(R.string.string_stock_subscription_label_price_change),calculatePriceChange()));
    }

    /**
     * Maps null or empty input to "-" so every displayed field has some text.
     */
    private String valueOrDash(String value){
        return DjHelper.isNullOrEmpty(value) ? "-" : value;
    }

    /**
     * Reads the input as yyyyMMdd and returns MM/dd; any exception from parsing or formatting
     * leaves the result at "-".
     */
    private String formatShortDate(String date){
        String result = "-";
        try{
            result = DateUtils.format2(DateUtils.parse2(date,"yyyyMMdd"),"MM/dd");
        }catch (Exception e){ }
        return result;
    }

    /**
     * Same as formatShortDate but keeps the year, giving yyyy/MM/dd, or "-" on any exception.
     */
    private String formatFullDate(String date){
        String result = "-";
        try{
            result = DateUtils.format2(DateUtils.parse2(date,"yyyyMMdd"),"yyyy/MM/dd");
        }catch (Exception e){ }
        return result;
    }

    /**
     * Parses the raw amount as an int and divides by 1000 with integer division before grouping,
     * so "1999" gives "1" and "1500000" gives "1,500".
     */
    private String formatTotalAmount(String rawAmount){
        String result = valueOrDash(rawAmount);
        if (!result.equals("-")){
            int amt = Integer.parseInt(result);
            return new DecimalFormat("#,##0").format(amt/1000);
        }
        return result;
    }

    /**
     * Adds a percent sign only when one is missing: "35.2" becomes "35.2%", while "35.2%" and "-"
     * are returned as they are.
     */
    private String formatPercent(String percent){
        String result = valueOrDash(percent);
        if (!result.equals("-") && !result.contains("%"))
            result = String.format("%s%%", result);
        return result;
    }

    /**
     * Works from the strings already stored in mGroupInfo, so a "-" in either price makes
     * parseDouble throw. Example: subscription price 50 and market value 60 give change 10 and
     * ratio 0.2, returning "+10.00(20.00%)" and storing ("+", "20.0") in UPDOWN_STATE.
     */
    private String calculatePriceChange(){

        //漲跌 = 即時市價 - 暫定申購價格(V5)
        //->尚未有市價時無法計算
        //漲跌比較基準： > 漲 =  小於 跌  其他平
        //漲跌幅 = (即時市價 - 暫定申購價格(V5))/ 暫定申購價格(V5) *100 %
        String content = "-";
        try{
            double subPrice = Double.parseDouble(mGroupInfo.get(GroupField.SUBS_PRICE).second);
            double marketValue = Double.parseDouble(mGroupInfo.get(GroupField.MARKET_VALUE).second);
            double changePrice = marketValue - subPrice;
            double changePercent = changePrice / subPrice;

            String updownSign = "";
            // Equal prices leave the sign empty, giving "0.00(0.00%)".
            if (marketValue > subPrice)
                updownSign = "+";
            else if (marketValue < subPrice) {
                // When the market value is below the subscription price, the amount is made
                // positive so the "-" prefix alone shows the direction.
                changePrice = changePrice * -1;
                updownSign = "-";
            }
            String formatPrice = new DecimalFormat("#,##0.00").format(changePrice);
            String formatPercent = new DecimalFormat("#,##0.00").format(changePercent * 100);

            // Stores the unformatted percentage from String.valueOf, not the two-decimal text.
            mGroupInfo.put(GroupField.UPDOWN_STATE,new Pair2<>(updownSign,String.valueOf(changePercent*100)));
            content = String.format("%s%s(%s%%)",updownSign,formatPrice,formatPercent);
        }catch (Exception e){
            // On any parse failure the sign is cleared, the percentage becomes "-", and content
            // stays "-".
            mGroupInfo.put(GroupField.UPDOWN_STATE,new Pair2<>("","-"));
        }
        return content;
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes show up in this object; the
     * other getters below work the same way.
     */
    public Map<GroupField, Pair2<String, String>> getGroupInfo() {
        return mGroupInfo;
    }

    public List<Triple<String, String, String>> getChildInfo() {
        return mChildInfo;
    }

    public List<Triple<String,String,String>> getChildSubInfo() {
        return mChildSubInfo;
    }

    public Map<String, Pair2<String, String>> getConditionInfo() {
        return mConditionInfo;
    }

    public QuoteItem getOrigData() {
        return mOrigData;
    }
}
