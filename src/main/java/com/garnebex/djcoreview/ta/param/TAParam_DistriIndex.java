/*
 * Holds one integer period for a two-line indicator, with a default of 20. The period round-trips
 * through a one-element string array via toValues and fromValues. Equality and copy both depend
 * only on that period.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_DistriIndex extends TAParam {

		private final static int LINECOUNT = 2;
		public TechnicalIndicator m_TAType = TechnicalIndicator.DistriIndex;
		
		public int mDay;
		
		public TAParam_DistriIndex()
		{
			super();
			
			mDay = 20;
		}
		
		/**
		 * Used by copy() so the duplicate carries the same mDay without sharing any state.
		 */
		public TAParam_DistriIndex(TAParam_DistriIndex param)
		{
			super();
			
			mDay = param.mDay;
		}
		
		@Override
		public boolean fromValues(Object[] values) {
			if (values.length != 1)
				return false;
			
			mDay = Integer.valueOf((String)values[0]);
			
			return true;
		}

		@Override
		public Object[] toValues() {
			Object[] values = new Object[] {
					String.valueOf(mDay)	
				};
			
			return values;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof TAParam_DistriIndex))
				return false;
			TAParam_DistriIndex param = (TAParam_DistriIndex)obj;

			return mDay == param.mDay;
		}
		
		@Override
		public TAParam copy() {
			return new TAParam_DistriIndex(this);
		}

		@Override
		public TechnicalIndicator getTAType() {
			return m_TAType;
		}

		@Override
		public int getLineCount() {
			return LINECOUNT;
		}
		
		@Override
		public int getLineMappingIndex(int index) {
			return index;
		}
		
		@Override
		public boolean isLineEnable(int lineIndex) {
			if (lineIndex < 0 || lineIndex >= LINECOUNT)
				return false;
			
			return true;
		}
		
}
