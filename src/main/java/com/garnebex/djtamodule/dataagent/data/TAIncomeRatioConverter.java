package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.DataPoint;

/**
 * 月營收指標轉換器。
 * 轉換後，索引值依序：0）當月營收，1）當月月增率，2）當月年增率
 */
public class TAIncomeRatioConverter extends TADataConverter {
    private static final Logger logger = LoggerFactory.getLogger(TAIncomeRatioConverter.class);

    /**
     * Source indexes select an entry in DataPoint.values; both ratio maps below are derived from
     * the income entry.
     */
    protected int INDEX_SOURCE_MONTHLY_INCOME = 0; //index by source, that will means the i'th line in those values sent over.

    protected int INDEX_SOURCE_MONTHLY_INCREASE_RATIO = 1; //index by source, that will means the i'th line in those values sent over.
    protected int INDEX_SOURCE_YEARLY_INCREASE_RATIO = 2; //index by source, that will means the i'th line in those values sent over.

    /**
     * Result indexes select the output list in mLineMap, in the order given in the class
     * description.
     */
    protected int INDEX_RESULT_MONTHLY_INCOME = 0; //index of the result line.
    protected int INDEX_RESULT_MONTHLY_INCREASE_RATIO = 1; //index of the result line.
    protected int INDEX_RESULT_YEARLY_INCREASE_RATIO = 2; //index of the result line.

    // data received from server contains multiple lines
    @Override
    protected boolean fullConvert3() {
        // The map must hold at least as many lines as the parameter declares, or nothing is
        // converted.
        if (mParam.getLineCount() > mLineMap.size()) {
            logger.debug("fullConvert: check line count error.");
            return false;
        }

        @SuppressWarnings("unchecked")
        ArrayList<Double> arrayIncome = null, arrayIncRatio_M = null, arrayIncRatio_Y = null;

        // With no server data the converter reports not ready, but still returns true.
        if (mTAItems.size() == 0) {
            mbIsConvertReady = false;
            return true;
        }

        arrayIncome = (ArrayList<Double>) mLineMap.get(INDEX_RESULT_MONTHLY_INCOME);

        if (AppConfig.mSupportMonthlyIncomeRatio) {
            arrayIncRatio_M = (ArrayList<Double>) mLineMap.get(INDEX_RESULT_MONTHLY_INCREASE_RATIO);
            arrayIncRatio_Y = (ArrayList<Double>) mLineMap.get(INDEX_RESULT_YEARLY_INCREASE_RATIO);
        }

        if (null == arrayIncome) {
            logger.debug("fullConvert:arrayIncome is invalid");
            //return fail since cannot initialize arraylist
            return false;
        }
        // Lines are cleared before refilling so that each ends with exactly one value per bar.
        arrayIncome.clear();

        if (AppConfig.mSupportMonthlyIncomeRatio) {
            if (null == arrayIncRatio_M || null == arrayIncRatio_Y) {
                logger.debug("fullConvert:arrayIncRatio_M or arrayIncRatio_Y is invalid");
                //return fail since cannot initialize arraylist
                return false;
            }
            arrayIncRatio_M.clear();
            arrayIncRatio_Y.clear();

        }

        Vector<KLineItem> m_TimeAxisVector = mKLineInfo.getCombineItems();
        // HashMap puts overwrite, so when two DataPoints share a month the later one in mTAItems
        // wins.
        HashMap<String, Double> incomeMonthlyMap = buildMonthlyIncomeMap();

        HashMap<String, Double> increaseMonthlyMap = null, increaseYearMap = null;
        if (AppConfig.mSupportMonthlyIncomeRatio) {
            increaseMonthlyMap = buildMonthlyIncreaseMap();
            increaseYearMap = buildYearlyIncreaseMap();
        }

        for (int i = 0, size = m_TimeAxisVector.size(); i < size; i++) {
            String strDate = m_TimeAxisVector.get(i).mDate;
            // Only eight-digit yyyyMMdd dates are looked up, by their yyyyMM month key; other axis
            // dates get INVALID_VALUE in every line, so all lines keep the time-axis length.
            if (8 != strDate.length()) {
                arrayIncome.add(DataConstants.INVALID_VALUE);
                if (AppConfig.mSupportMonthlyIncomeRatio) {
                    arrayIncRatio_M.add(DataConstants.INVALID_VALUE);
                    arrayIncRatio_Y.add(DataConstants.INVALID_VALUE);
                }
            } else {
                // An eight-character axis date keeps its first six characters, the yyyyMM part, as
                // the map key.
                String time_stamp = strDate.substring(0, 6);
                Double v = incomeMonthlyMap.get(time_stamp);
                if (null == v) {
                    arrayIncome.add(DataConstants.INVALID_VALUE);
                } else {
                    arrayIncome.add(v);
                }

                if (AppConfig.mSupportMonthlyIncomeRatio) {
                    Double v_monthly = increaseMonthlyMap.get(time_stamp);
                    if (null == v_monthly) {
                        arrayIncRatio_M.add(DataConstants.INVALID_VALUE);
                    } else {
                        arrayIncRatio_M.add(v_monthly);
                    }

                    Double v_yearly = increaseYearMap.get(time_stamp);
                    if (null == v_yearly) {
                        arrayIncRatio_Y.add(DataConstants.INVALID_VALUE);
                    } else {
                        arrayIncRatio_Y.add(v_yearly);
                    }
                }
            }
        }

        mbIsConvertReady = true;

        return true;
    }


    @Override
    public boolean isConvertReady() {
        if (!mbIsConvertReady) {
            return mbIsConvertReady;
        }
        // Reports ready only when conversion finished and mLastParam is null; a non-null
        // mLastParam reports false.
        return isParamUnset();
    }


    protected boolean isParamUnset() {
        return (null == mLastParam);
    }


    /**
     * 建立月營收Map。格式：（[yyyyMM],[月營收])
     */
    private HashMap<String, Double> buildMonthlyIncomeMap() {
        HashMap<String, Double> groups = new HashMap<String, Double>();
        DataPoint dataPoint;
        String date, sim_date;
        int i, total;

        for (i = 0, total = mTAItems.size(); i < total; i++) {
            dataPoint = mTAItems.get(i);
            date = Long.toString(dataPoint.date);

            //check date format
            if (8 == date.length()) {
                sim_date = date.substring(0, 6);
                groups.put(sim_date, dataPoint.values.get(INDEX_SOURCE_MONTHLY_INCOME).doubleValue());
            }
        }
        return groups;
    }


    /**
     * 建立月營收月增率Map。格式：（[yyyyMM],[月增率（%）])
     */
    private HashMap<String, Double> buildMonthlyIncreaseMap() {
        HashMap<String, Double> groups = new HashMap<String, Double>();
        DataPoint dataPoint;
        String date, sim_date;
        double b_income, f_income;
        int i, total;
        double increase_rate;

        // Each entry is compared with the next entry in mTAItems; the last entry has no successor,
        // so it adds nothing to this map.
        for (i = 0, total = mTAItems.size(); (i + 1) <= (total - 1); i++) {
            dataPoint = mTAItems.get(i);
            date = Long.toString(dataPoint.date);

            //check date format
            if (8 == date.length()) {
                sim_date = date.substring(0, 6);
                b_income = dataPoint.values.get(INDEX_SOURCE_MONTHLY_INCOME).doubleValue(); //calculated date item
                f_income = mTAItems.get((i + 1)).values.get(INDEX_SOURCE_MONTHLY_INCOME).doubleValue(); //formula row item
                increase_rate = 0; //初始值
                if (0.0 != f_income) {
                    // For example, income 110 against 100 gives 100*(110-100)/100 = 10.0; a zero
                    // base leaves the rate at 0.
                    increase_rate = 100.0 * (b_income - f_income) / f_income; //formula of increase ratio
                }
                groups.put(sim_date, increase_rate);

            }

        }
        return groups;
    }


    /**
     * 建立月營收年增率Map。格式：（[yyyyMM],[年增率（%）])
     */
    private HashMap<String, Double> buildYearlyIncreaseMap() {
        HashMap<String, Double> groups = new HashMap<String, Double>();
        DataPoint dataPoint;
        String date, sim_date;
        double b_income, f_income;
        int i, total;
        double increase_rate;

        // Each entry is compared with the entry twelve positions later, so the last twelve entries
        // add nothing to this map.
        for (i = 0, total = mTAItems.size(); (i + 12) <= (total - 1); i++) {
            dataPoint = mTAItems.get(i);
            date = Long.toString(dataPoint.date);

            //check date format
            if (8 == date.length()) {
                sim_date = date.substring(0, 6);
                b_income = dataPoint.values.get(INDEX_SOURCE_MONTHLY_INCOME).doubleValue(); //base
                f_income = mTAItems.get((i + 12)).values.get(INDEX_SOURCE_MONTHLY_INCOME).doubleValue(); //formula row item

                increase_rate = 0;//初始值
                if (0.0 != f_income) {
                    increase_rate = 100.0 * (b_income - f_income) / f_income; //formula of increase ratio
                }
                groups.put(sim_date, increase_rate);

            }
        }
        return groups;
    }


    /**
     * 傳出轉換過後的數值，_item 為 0 時乘上 10000 換算單位。
     *
     * @return 轉換後的數值，失敗回傳 ERROR_VALUE。
     */
    @Override
    public double getValueAt(int _index, int _item) {
        double value = super.getValueAt(_index, _item);

        //leave error values unchanged
        if (ERROR_VALUE.doubleValue() == value) {
            return ERROR_VALUE;
        }

        if (_item == 0) {
            value = value * 10000;
        }

        return value;
    }


    /**
     * this TA doesn't need to add extra items in front.
     */
    @Override
    protected boolean addEmptyFirstItems(final int _i) {
        // Returns true without inserting anything, so no leading items are added in front of the
        // lines.
        return true;
    }
}
