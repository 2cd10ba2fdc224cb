/*
 * Lays out a fixed number of bar slots evenly across a horizontal pixel span and maps slot indexes
 * or stored TimeOfDay values to x coordinates. setBounds fixes the span and the bar gap, and
 * setCount or reset sizes the slot vector and sets the slot width to span / (count + 1), so slot i
 * sits at startX + width * (i + 1) with one width of margin at each end. Callers fill slots with
 * setTimeValue. getSampledValues then picks the values where chosen calendar fields change, and
 * formatTime renders a value by chart type and point kind.
 */
package com.garnebex.djtamodule.ta.chart.bar;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcore.util.tradetime.TimeOfDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class BarLayout {

	/**
	 * Point kinds passed as checkType to formatTime; each selects its own table of date patterns.
	 */
	public final static int START_POINT = 1;
	public final static int BOLD_POINT = 2;
	public final static int THIN_POINT = 3;

	//MIN_BAR_SIZE define the minimum size of a bar in the screen
	protected int MIN_BAR_SIZE = 3;
	protected int mCurrentCount;
	protected float mCurrentBarWidth;
	protected int mStartX, mEndX;
	protected int mBarGap;
	/**
	 * One slot per bar, indexed like the x positions; slots never given a value stay null after
	 * setSize.
	 */
	public Vector<TimeOfDay> mTimeValueArray = new Vector<>();

	public BarLayout() {
	}

	public void setBounds(int startX, int endX) {
		mStartX = startX;
		mEndX = endX;
		// Width depends only on the span and mCurrentCount, so bounds may be set before or after
		// setCount and the width is brought up to date either way.
		updateBarWidth();
		// gap between bars is one density-scaled pixel
		mBarGap = (int)Math.ceil(DensityUtils.scaleByDensity(1.0F, ThemeManager.getInstance().getDisplayMetrics().densityDpi));
	}

	protected void updateBarWidth() {
		// Example: startX 0, endX 1000 and a count of 9 give a slot width of 100.
		mCurrentBarWidth = ((float)(mEndX - mStartX)) / (mCurrentCount+1);
	}

	/**
	 * Limits the requested count to the number of bars that fit between the bounds.
	 * @param maxCount
	 * @return the smaller of maxCount and the number of fitting bars
	 */
	public int getVisibleBarCount(int maxCount) {
		int dpi = ThemeManager.getInstance().getDisplayMetrics().densityDpi;
		int onePixelInStandScreen = (int)Math.ceil(DensityUtils.scaleByDensity(1.0F, dpi));
		//max bar count between the bounds
		int maxCountStandBar = (int)((mEndX - mStartX) / (float)(onePixelInStandScreen + mBarGap) - 1);
        return maxCountStandBar > maxCount ? maxCount : maxCountStandBar;
	}

	public int getBarWidth() {
		// Truncates the slot width and subtracts the gap, but never returns less than 1; a width
		// of 10.7 with a gap of 2 gives 8.
		int barWidth = (int)mCurrentBarWidth - mBarGap;
		return barWidth > 0 ? barWidth : 1;
	}

	public void reset(int count) {
		mTimeValueArray.clear();

		setCount(count);
	}

	public void setCount(int count) {
		// setSize pads with null or drops trailing slots, so after reset every slot is null.
		mTimeValueArray.setSize(count);
		mCurrentCount = count;
		mCurrentBarWidth= (float)(mEndX - mStartX) / (count+1);
	}

	public void setTimeValue(int idx, TimeOfDay value) {
		mTimeValueArray.set(idx, value);
	}

	/**
	 *
	 * @param timeOfday
	 * @return the x coordinate of the value, or -1 if it is not in the layout
	 */
	public int getXOfTimeValue(TimeOfDay timeOfday) {
		// Matching uses equals, and with duplicate values the first slot wins.
		if(mTimeValueArray.contains(timeOfday)) {
			int idx = mTimeValueArray.indexOf(timeOfday);
			return (int) (mStartX + mCurrentBarWidth*(idx+1));
		}
		return -1;
	}

	public int getXAt(int idx) {
		// An index at or past the slot count gives -1.
		if(idx < mTimeValueArray.size())
			return (int) (mStartX + mCurrentBarWidth*(idx+1));
		return -1;
	}

	public ArrayList<TimeOfDay> getSampledValues(int dataPeriod, boolean isIntraday) {
		ArrayList<TimeOfDay> result = new ArrayList<TimeOfDay>();
		// calendar fields compared between neighbouring values to pick the sampled ones
		int earlierCalendar = Calendar.DATE;
	    int laterCalendar = Calendar.MONTH;

	    // Intraday periods 1–6 compare DATE and MONTH, while 7–12 compare only YEAR. Daily periods
	    // 7, 8, 10 and 11 compare only MONTH. Any other period returns an empty list.
	    if (isIntraday) {
	    	switch (dataPeriod) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					break;
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					earlierCalendar = Calendar.YEAR;
					laterCalendar = Calendar.YEAR;
					break;
					default:
						return result;
				}
	    } else {
			if (dataPeriod != 7 && dataPeriod != 8 && dataPeriod != 10 && dataPeriod != 11) {
				return result;
			}
			earlierCalendar = Calendar.MONTH;
		}

	    int size = mTimeValueArray.size();
	    if(size>0){
	    	Calendar c1 = Calendar.getInstance();
	    	Calendar c2 = Calendar.getInstance();
	    	// The first non-null slot becomes the reference and is not itself added to the result.
	    	int index = findFirstValidIndex();
	    	if (index != -1) {
                c1.setTime(mTimeValueArray.get(index).getDate());
                for(int i=index+1; i<size; i++){
                    TimeOfDay vt = mTimeValueArray.get(i);
                    // Null slots are skipped and do not move the reference.
                    if(vt !=null){
                        c2.setTime(vt.getDate());

                        // a value is taken when either field moves forward or the earlier field changes
                        if(c2.get(earlierCalendar) > c1.get(earlierCalendar) || c2.get(laterCalendar) > c1.get(laterCalendar)){
                            result.add(vt); //new timeofday
                            c1.setTime(vt.getDate());
                        } else if (c2.get(earlierCalendar) != c1.get(earlierCalendar)){
                            result.add(vt); //new timeofday
                            c1.setTime(vt.getDate());
                        }
                    }
                }
            }
			}
	    return result;
	}

	private int findFirstValidIndex() {
		int index = -1;
		for (int i = 0; i < mTimeValueArray.size(); i++) {
			TimeOfDay tod = mTimeValueArray.get(i);
			if (tod != null) {
				index = i;
				break;
			}
		}

		return index;
	}

	public static String formatTime(int chartType, int checkType, TimeOfDay date) {
		// This pattern stays in use only for START_POINT with chart types 7, 8, 10 and 11. Every
		// other unlisted chart type or point kind switches to an empty pattern.
		String format = "yyyy/MM/dd";
		if (checkType == START_POINT) {
			switch (chartType) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					format = "MM/dd HH:mm";
					break;
				case 7:
				case 8:
				case 10:
				case 11:
					break;
				case 9:
				case 12:
					format = "yyyy/MM";
					break;
          default:
            format = "";
            break;
			}

		} else if (checkType == BOLD_POINT) {
			switch (chartType) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					format = "MM/dd";
					break;
				case 7:
				case 10:
				case 11:
					format = "yyyy/MM";
					break;
				case 8:
				case 9:
				case 12:
					format = "yyyy";
					break;
          default:
            format = "";
            break;
			}

		} else if (checkType == THIN_POINT) {
			switch (chartType) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					format = "HH";
					break;
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					format = "MM";
					break;
          default:
            format = "";
            break;
			}
		} else {
			format = "";
		}
		// date must be non-null, since its getDate result is formatted directly.
		return DateUtils.getFormat(format).format(date.getDate());
	}

	public void clear() {
		mTimeValueArray.clear();
	}


}
