/*
 * Builds its theme values through ChartTheme2.create from the context and two text styles, then
 * copies them all into this instance.
 */
package app.chart.style;

import android.content.Context;

import com.garnebex.djcore.data.uiconfig.TextStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceChartStyle extends ChartTheme2{
	private static final Logger logger = LoggerFactory.getLogger(PriceChartStyle.class);
	protected Context				mContext;

	public PriceChartStyle(Context context,
			TextStyle textstyle , TextStyle currentStyle ) {
		mContext = context;

		ChartTheme2.create(context, textstyle, currentStyle).copyInto(this);
	}
}
