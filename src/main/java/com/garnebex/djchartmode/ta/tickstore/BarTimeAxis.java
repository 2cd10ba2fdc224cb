/*
 * Maps a set number of bar slots onto a horizontal pixel range and keeps one time per slot, so
 * callers can turn an index or a time into an x coordinate and choose which times get axis labels.
 * setRange fixes the span and the 1dp gap, setCount or resetCount sizes the slots, and
 * setTimeValue fills them; x positions depend on all three. getSampledValues keeps a time whenever
 * a chosen calendar field changes, and formatTimeLabel turns a kept time into label text.
 */
package com.garnebex.djchartmode.ta.tickstore;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcore.util.tradetime.TimeOfDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

/**
 * 時間圖
 *
 * @note 1. (mEndX - mStartX) 必須大於0
 * @note 2. 在繪圖前，必須先呼叫 setCount() 以設定總數
 */
public class BarTimeAxis {
    /**
     * Label kinds read by formatTimeLabel; any other value gives an empty pattern.
     */
    public static final int START_POINT = 1;
    public static final int BOLD_POINT = 2;
    public static final int THIN_POINT = 3;

    /* 圖寬 */
    protected int mStartX;
    /**
     * Slot width comes from mEndX - mStartX, so a zero span makes every bar fall back to the
     * 1-pixel minimum in getBarWidth.
     */
    protected int mEndX;
    /* K棒間的空隙 */
    protected int mBarGap;

    /* 當前K棒寬 */
    protected float mCurrentBarWidth;
    /* 當前K棒數 */
    protected int mCurrentCount;

    /* K棒最小寬 */
    protected int MIN_BAR_SIZE = 3;

    /* 時間陣列 */
    public Vector<TimeOfDay> mTimeValueArray;

    public BarTimeAxis() {
        mTimeValueArray = new Vector<TimeOfDay>();
    }

    /*
     * 設定圖寬
     * @param start 起始點
     * @param end 終點
     */
    public void setRange(int start, int end) {
        mStartX = start;
        mEndX = end;

        // The gap is set only here, so it stays 0 until setRange runs.
        updateBarWidth();

        // K棒間隙為1dp，依DPI換算
        mBarGap = (int) Math.ceil(DensityUtils.scaleByDensity(1.0F, ThemeManager.getInstance().getDisplayMetrics().densityDpi));
    }

    /*設定棒寬*/
    protected void updateBarWidth() {
        // Dividing by count + 1 leaves one spare slot across the ends: a 0..100 range with 4 bars
        // gives width 20 and bars at x 20, 40, 60 and 80.
        mCurrentBarWidth = (float) (mEndX - mStartX) / (mCurrentCount + 1);
    }

    /*計算可以顯示最大幾根*/
    public int clampCount(int maxCount) {
        //使用最小棒寬(1dp)
        int minBarWidth = (int) Math.ceil(DensityUtils.scaleByDensity(1.0F, ThemeManager.getInstance().getDisplayMetrics().densityDpi));
        // Bars of minimum width plus gap that fit, less one spare slot; a 300-pixel span with both
        // at 2 pixels gives 300 / 4 - 1 = 74. The gap is the one from the last setRange.
        int cnt = (int) ((float) (mEndX - mStartX) / (minBarWidth + mBarGap) - 1.0f);
        if (cnt > maxCount) {
            return maxCount;
        } else {
            return cnt;
        }
    }

    /*得到K棒寬*/
    public int getBarWidth() {
        // The slot width is truncated before the gap is taken off, e.g. 20.7 with a 2-pixel gap
        // draws 18; zero or less becomes 1.
        int width = (int) mCurrentBarWidth - mBarGap;
        return (width <= 0) ? 1 : width;
    }

    /*依總數重新設定*/
    public void resetCount(int count) {
        // Clearing first leaves every slot null, while setCount alone keeps existing times inside
        // the new size.
        mTimeValueArray.clear();
        setCount(count);
    }

    /*設定總數，需在繪圖前設定*/
    public void setCount(int count) {
        mTimeValueArray.setSize(count);
        mCurrentCount = count;
        mCurrentBarWidth = (float) (mEndX - mStartX) / (count + 1);
    }

    /**
     * 設定時間
     *
     * @param index 索引值
     * @param value 時間
     */
    public void setTimeValue(int index, TimeOfDay value) {
        // Vector.set throws ArrayIndexOutOfBoundsException when index is not below the count set
        // earlier.
        mTimeValueArray.set(index, value);
    }

    /**
     * 取得時值得x軸端
     *
     * @param time 指定的時值
     * @return x軸座標，找不到時為-1
     */
    public int getXOfValue(TimeOfDay time) {
        // Matching uses equals and takes the first equal slot.
        if (mTimeValueArray.contains(time)) {
            int index = mTimeValueArray.indexOf(time);

            return (int) (mStartX + mCurrentBarWidth * (index + 1));
        } else {
            return -1;
        }
    }

    /**
     * 取得索引值在x軸端
     *
     * @param index 索引值
     * @return x軸座標，超出範圍時為-1
     */
    public int getXAt(int index) {
        // The bound is the vector size, not mCurrentCount, so after clear() every index gives -1
        // until a count is set again.
        if (index < mTimeValueArray.size()) {
            return (int) (mStartX + mCurrentBarWidth * (index + 1));
        } else {
            return -1;
        }
    }

    /**
     * 取時間抽樣資料
     *
     * @param timeDiffUnit 資料時間差距單位
     * @param isIntraday   時間制度
     */
    public ArrayList<TimeOfDay> getSampledValues(int timeDiffUnit, boolean isIntraday) {
        ArrayList<TimeOfDay> result = new ArrayList<TimeOfDay>();
        int cur, prev;

        // Defaults serve non-intraday units 1 to 4: sample when the hour changes or the day of
        // year rises.
        cur = Calendar.HOUR_OF_DAY;
        prev = Calendar.DAY_OF_YEAR;

        // Intraday 1 to 6 samples on date or month, intraday 7 to 12 on year, non-intraday 7, 8,
        // 10 and 11 on month; other units return an empty list without scanning.
        if (isIntraday) {
            switch (timeDiffUnit) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    cur = Calendar.DATE;
                    prev = Calendar.MONTH;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    cur = Calendar.YEAR;
                    prev = Calendar.YEAR;
                    break;
                default:
                    return result;
            }
        } else {
            switch (timeDiffUnit) {
                case 1:
                case 2:
                case 3:
                case 4:
                    break;
                case 7:
                case 8:
                case 10:
                case 11:
                    cur = Calendar.MONTH;
                    prev = Calendar.MONTH;
                    break;
                default:
                    return result;
            }
        }
        processAddToList(result, cur, prev);

        return result;
    }

    /**
     * 從時間陣列中取得合理的time
     *
     * @param cur  要搜尋的-合理時間單位
     * @param prev 要搜尋的-受合理時間單位牽動的連動時間單位
     */
    private void processAddToList(ArrayList<TimeOfDay> result, int cur, int prev) {
        Calendar nextTime, preTime;
        TimeOfDay nextTimeobj, preTimeObj;
        int i, len = mTimeValueArray.size();
        if (len > 0) {
            nextTime = Calendar.getInstance();
            preTime = Calendar.getInstance();

            // set the first time as previous time
            int start = findFirstValidIndex();
            if (start == -1) {
                return;
            }
            // The first non-null slot is always kept and becomes the reference time.
            preTimeObj = mTimeValueArray.get(start);
            result.add(preTimeObj);
            preTime.setTime(preTimeObj.getDate());

            for (i = start + 1; i < len; i++) {
                nextTimeobj = mTimeValueArray.get(i);
                if (nextTimeobj != null) {
                    // With the else branch, a slot is kept when its cur field differs from the
                    // reference or its prev field is greater; with DATE and MONTH, Jan 5 then Feb
                    // 5 is kept because the month rose. The reference moves only to kept times, so
                    // each slot is compared with the last sampled time, not its neighbour.
                    nextTime.setTime(nextTimeobj.getDate());
                    // collect nearest/recent time
                    if (nextTime.get(cur) > preTime.get(cur)
                            || nextTime.get(prev) > preTime.get(prev)) {
                        result.add(nextTimeobj);
                        preTime.setTime(nextTimeobj.getDate());
                    } else if (nextTime.get(cur) != preTime.get(cur)) {
                        // add time from timevalueArray to list
                        result.add(nextTimeobj);
                        preTime.setTime(nextTimeobj.getDate());
                    }
                }
            }
        }
    }

    /**
     * Index of the first non-null slot, or -1 when all are null or there are none.
     */
    private int findFirstValidIndex() {
        TimeOfDay time;
        for (int i = 0; i < mTimeValueArray.size(); i++) {
            time = mTimeValueArray.get(i);
            if (time != null) {
                return i;
            }
        }
        return -1;
    }



    //自訂格式
    public static String formatTimeLabel(final int timeDiffUnit, final int type, final TimeOfDay time) {
        // Unlisted unit and type pairs fall through to an empty pattern; START_POINT with units 7, 8,
        // 10 and 11 keeps the full date.
        String pattern = "yyyy/MM/dd";

        // E.g. BOLD_POINT with unit 8 gives "yyyy", THIN_POINT with unit 3 gives "HH"; time must
        // be non-null since its date is always read.
        if (type == START_POINT) {
            switch (timeDiffUnit) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    pattern = "MM/dd HH:mm";
                    break;
                case 7:
                case 8:
                case 10:
                case 11:
                    break;
                case 9:
                case 12:
                    pattern = "yyyy/MM";
                    break;
                default:
                    pattern = "";
                    break;
            }
        } else if (type == BOLD_POINT) {
            switch (timeDiffUnit) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    pattern = "MM/dd";
                    break;
                case 7:
                case 10:
                case 11:
                    pattern = "yyyy/MM";
                    break;
                case 8:
                case 9:
                case 12:
                    pattern = "yyyy";
                    break;
                default:
                    pattern = "";
                    break;
            }
        } else if (type == THIN_POINT) {
            switch (timeDiffUnit) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    pattern = "HH";
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    pattern = "MM";
                    break;
                default:
                    pattern = "";
                    break;
            }
        } else {
            pattern = "";
        }

        return DateUtils.getFormat(pattern).format(time.getDate());
    }

    public void clear() {
        // Only the times go; mCurrentCount and slot width stay until setCount or resetCount.
        mTimeValueArray.clear();
    }
}
