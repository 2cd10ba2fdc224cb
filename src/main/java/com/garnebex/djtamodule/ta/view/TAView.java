/*
 * Lays out one technical-analysis chart area. A shared DJTAView surface sits at the back, then a
 * centred main progress bar, one progress bar per supported sub chart, and a transparent full-size
 * ImageView on top. Chart work goes to a ChartController built by createChartDrawer, and handle,
 * applySymbolState and most getters delegate to it. The controller calls back through
 * ChartInteraction for layout, index mapping and range updates; index mapping and range updates go
 * on to the DJTADataProvider. The single static DJTAView moves between TAView instances: attaching
 * removes it from any parent and points it at this view.
 */
package com.garnebex.djtamodule.ta.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.base.res.ResourceTable;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djtamodule.tacoreview.svc.symbol.state.SymbolState;
import com.garnebex.djtamodule.tacoreview.ta.LookupListener;
import com.garnebex.djtamodule.ta.chart.ChartController;
import com.garnebex.djtamodule.ta.chart.ChartInteraction;
import com.garnebex.djtamodule.ta.param.ChartTabSettings;
import com.garnebex.djtamodule.ta.param.ChartVisibilityState;

import app.chart.ChartSettings;
import app.chart.PriceConverter;
import app.chart.render.ChartHandler;

/**
 * TA相關運算 繪圖專用
 */
public class TAView extends FrameLayout implements ChartInteraction, ChartHandler {

	/**
	 * Shared by every TAView instance and created from the first one's Context; only one TAView at
	 * a time can hold it as a child.
	 */
	protected static DJTAView sDJTAView;

	public interface IndicatorButtonClickListener {
		void onIndicatorButtonClick(int index);
	}

	public interface ChartDoubleTapListener {
		void onChartDoubleTap(ChartTabSettings targetTab);
	}

	protected ChartSettings                mChartStyler;
	protected PriceConverter               mChartFormatter;
	protected DJTAView.DJTADataProvider    mTADataProvider;
	protected ChartController              mChartDrawer;
	protected boolean                      mIsShowMainProgressbar   = false;
	protected XProgressBar                 mMainProgressbar;
	/**
	 * Field initializers run before the constructor body, so this UIConfig count is already set
	 * when setup sizes the sub chart arrays.
	 */
	protected int                          mMaxSupportSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).getTaMaxSupportSubChartCount();
	protected XProgressBar[]               mArraySubProgressbar     = null;
	/**
	 * Shown state per sub chart, kept apart from the views' visibility, which is changed later on
	 * the main thread.
	 */
	protected boolean[]                    mArrayIsShowSubProgressbar = null;
	protected ImageView                    mEmptyView;
	protected boolean                      mEnableFloatingLookupWindow = false;

	public TAView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context) {
		if(null == sDJTAView) {
			sDJTAView = new DJTAView(context);
		}
		// Added at index 0, so the surface stays behind every view added below.
		attachDJTAView();

		//主圖進度條設定
		mMainProgressbar = new XProgressBar(context);
		int ta_progress_bar_normal = (int) getContext().getResources().getDimension(ResourceTable.Dimens.dimen_progress_bar_normal);
		LayoutParams progressbar_param = new LayoutParams(ta_progress_bar_normal, ta_progress_bar_normal);
		progressbar_param.gravity = Gravity.CENTER;
		mMainProgressbar.setLayoutParams(progressbar_param);
		addView(mMainProgressbar);

		//副圖進度條設定
		mArraySubProgressbar = new XProgressBar[mMaxSupportSubChartCount];
		mArrayIsShowSubProgressbar = new boolean[mMaxSupportSubChartCount];

        for(int i = 0; i < mMaxSupportSubChartCount; ++i) {
            mArraySubProgressbar[i] = new XProgressBar(context);

            int dimen_progress_bar_normal = (int) getContext().getResources().getDimension(ResourceTable.Dimens.dimen_progress_bar_normal);
            LayoutParams subprogressbar_param = new LayoutParams(dimen_progress_bar_normal, dimen_progress_bar_normal);
            subprogressbar_param.gravity = Gravity.CENTER;
            mArraySubProgressbar[i].setLayoutParams(subprogressbar_param);
            addView(mArraySubProgressbar[i]);
        }

		//Empty view
		mEmptyView = new ImageView(context);
		LayoutParams emptyViewParams =
			new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Fully transparent background, so the top view covers the chart without hiding it.
		mEmptyView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		mEmptyView.setScaleType(ScaleType.FIT_XY);
		addView(mEmptyView);
		mEmptyView.setLayoutParams(emptyViewParams);

		// All progress bars start hidden; setMainProgressbarShown and setSubProgressbarShown
		// reveal them.
		mMainProgressbar.setVisibility(View.INVISIBLE);
		for(int i = 0; i < mMaxSupportSubChartCount; ++i) {
			mArraySubProgressbar[i].setVisibility(View.INVISIBLE);
		}
	}

	protected void positionProgressbars(final int mainScaledX, final int mainScaledY, final int[] subScaledX, final int[] subScaledY) {
		// Posted so it runs after layout, when getWidth and getHeight hold measured sizes.
		post(new Runnable() {
			@Override
			public void run() {
				int width = mMainProgressbar.getWidth();
				int height = mMainProgressbar.getHeight();
				LayoutParams progressbar_param = (LayoutParams) mMainProgressbar.getLayoutParams();
				// With gravity TOP instead of CENTER, the margins place the bar from the top-left.
				// Subtracting half the size centres it on the given point, e.g. x 200 with width
				// 40 gives leftMargin 180.
				progressbar_param.gravity = Gravity.TOP;
				progressbar_param.leftMargin = mainScaledX - width / 2;
				progressbar_param.topMargin  = mainScaledY - height / 2;
				mMainProgressbar.setLayoutParams(progressbar_param);

				for (int i = 0; i < mMaxSupportSubChartCount; i++) {
					// A zero in either coordinate skips that sub chart, leaving its bar's layout
					// as it was.
					if(subScaledX[i] == 0 || subScaledY[i] == 0) {
						continue;
					}
					LayoutParams subprogressbar_param = (LayoutParams) mArraySubProgressbar[i].getLayoutParams();
					subprogressbar_param.leftMargin = subScaledX[i] - width / 2;
					subprogressbar_param.topMargin  = subScaledY[i] - height / 2;
					subprogressbar_param.gravity = Gravity.TOP;
					mArraySubProgressbar[i].setLayoutParams(subprogressbar_param);
					mMainProgressbar.requestLayout();
				}
			}
		});
	}

	/**
	 * Tells the chart controller, as code 80, whether any progress bar is meant to be shown: true
	 * if the main flag or any sub flag is set.
	 */
	private void updateIndicatorState() {
		//檢查是否有任何subchart progressbar顯示中
		boolean finbShowAnyProgressbar = false;
		if(mArrayIsShowSubProgressbar != null) {
			for(int i = 0; i < mArrayIsShowSubProgressbar.length; ++i) {
				if(mArrayIsShowSubProgressbar[i]) {
					finbShowAnyProgressbar = true;
					break;
				}
			}
		}

		//主圖有顯示, 或副圖有任何一個顯示 傳入true
		//否則傳入false
		if (mIsShowMainProgressbar || finbShowAnyProgressbar)
		{
			handle(80, new Object[]{true});
		} else {
			handle(80, new Object[]{false});
		}
	}

	public void setMainProgressbarShown(final boolean finbShow) {
		// The flag is set at once on the calling thread while the visibility change is posted to
		// the main thread, so updateIndicatorState below already sees the new value.
		mIsShowMainProgressbar = finbShow;
		MainThread.post(new Runnable() {

			@Override
			public void run() {
				if (finbShow) {
					mMainProgressbar.setVisibility(View.VISIBLE);
				} else {
					mMainProgressbar.setVisibility(View.INVISIBLE);
				}
			}
		});
		updateIndicatorState();
	}

	public void setSubProgressbarShown(final int finIndex, final boolean finbShow) {
		// finIndex must be between 0 and mMaxSupportSubChartCount - 1; out of range throws here,
		// while isSubProgressbarShown returns false instead.
		mArrayIsShowSubProgressbar[finIndex] = finbShow;
		MainThread.post(new Runnable() {

			@Override
			public void run() {
				if (finbShow) {
					mArraySubProgressbar[finIndex].setVisibility(View.VISIBLE);
				} else {
					mArraySubProgressbar[finIndex].setVisibility(View.INVISIBLE);
				}
			}
		});
		updateIndicatorState();
	}

	public boolean isMainProgressbarShown() {
		return mIsShowMainProgressbar;
	}

	public boolean isSubProgressbarShown(int finIndex) {
		if(finIndex < 0 || finIndex >= mArrayIsShowSubProgressbar.length) {
			return false;
		}

		return mArrayIsShowSubProgressbar[finIndex];
	}

	/**
	 * 是否運作TA相關運算跟繪圖
	 */
    public void setEnable(boolean finbEnable) {
		// Enabling also runs the DJTAView init call. Disabling detaches the surface, and removing
		// a SurfaceView from its window destroys the surface, firing surfaceDestroyed.
		if(null != sDJTAView) {
			sDJTAView.setEnable(finbEnable);
		}

        if (finbEnable) {
			if(!isDJTAViewAttached(sDJTAView)) {
				attachDJTAView();
			}
        } else {
			if(isDJTAViewAttached(sDJTAView)) {
				detachDJTAView();
			}
        }
    }

	private boolean isDJTAViewAttached(View finDJTAView) {
		boolean isAttached = false;
		for(int i = 0; i < getChildCount(); ++i) {
			if(getChildAt(i) == sDJTAView) {
				isAttached = true;
				break;
			}
		}

		return isAttached;
	}

	private void attachDJTAView() {
		if(null != sDJTAView) {
			// Removed from whatever parent holds it, possibly another TAView, before being added
			// here.
			detachDJTAView();

			//把Holder設定透明
			TAView.LayoutParams layoutParam =
				new TAView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			sDJTAView.setLayoutParams(layoutParam);
			sDJTAView.setFocusable(false);
			addView(sDJTAView, 0, layoutParam);
			sDJTAView.getHolder().setFormat(PixelFormat.TRANSPARENT);
			sDJTAView.setTAView(this);

			if (mChartDrawer != null) {
				mChartDrawer.restoreTouchListener();
			}
		}
	}

	private void detachDJTAView() {
		if(null != sDJTAView && null != sDJTAView.getParent()) {
			((ViewGroup) sDJTAView.getParent()).removeView(sDJTAView);
		}
	}

	/**
	 * Stored for createChartDrawer and forwarded when a controller exists, so styler and formatter
	 * may be set before or after the controller is built.
	 */
	public void setChartStyler(ChartSettings finStyler) {
		mChartStyler = finStyler;
		if (mChartDrawer != null) {
			mChartDrawer.setDrawerConfig(finStyler);
		}
	}

	public void setChartFormatter(PriceConverter finChartFormatter) {
		mChartFormatter = finChartFormatter;
		if (mChartDrawer != null) {
			mChartDrawer.setFormatter(finChartFormatter);
		}
	}

	public void setTADataProvider(DJTAView.DJTADataProvider finProvider) {
		mTADataProvider = finProvider;
	}

	public void createChartDrawer(int chartW, int chartH, int volumeH) {
		mChartDrawer = new ChartController(getContext(), sDJTAView, this, mChartStyler, mChartFormatter, chartW, chartH, volumeH);
	}

	public void applySymbolState(SymbolState localSymbolSate, StockDetail stockDetail, int dataIndex,
								 ChartVisibilityState localDisplayState) {
		// Needs createChartDrawer to have run; the arguments go to the controller as code 112 in
		// this order.
		mChartDrawer.handle(112, new Object[] {localSymbolSate, stockDetail, dataIndex, localDisplayState});
	}

	@Override
	public void applyLayout(int chartCursorScaleHalfWidth, int chartCursorScaleHalfHeight, int[] subChartPos, int[] volChartPos) {
		// Sub chart positions serve as the x values and volume chart positions as the y values,
		// matched by index.
		positionProgressbars(chartCursorScaleHalfWidth, chartCursorScaleHalfHeight, subChartPos, volChartPos);
	}

	@Override
	public int indexAt(int dataIndex) {
		// Both index calls need a provider; reset sets it to null until setTADataProvider is
		// called again.
		return mTADataProvider.get(dataIndex);
	}

	@Override
	public void setRange(int startIndex, int stopIndex) {
		mTADataProvider.update(startIndex, stopIndex);
	}

	@Override
	public void setScrollable(boolean scrollable) {
		// True stops ancestors from intercepting touches so the chart can take drags; false lets
		// them intercept again.
		requestDisallowInterceptTouchEvent(scrollable);
	}

	@Override
	public boolean handle(int handleID, Object[] handleMsg) {
		// Every numbered command, including those from DJTAView and updateIndicatorState, ends
		// here and needs the controller to exist.
		return mChartDrawer.handle(handleID, handleMsg);
	}

	public void setOnIndicatorButtonClickListener(IndicatorButtonClickListener listener) {
		// Listeners are dropped if the controller does not exist yet, so set them after
		// createChartDrawer.
		if (mChartDrawer != null) {
			mChartDrawer.setViewListener(listener);
		}
	}

	public void setTAChartDoubleTapListener(ChartDoubleTapListener listener) {
		if (mChartDrawer != null) {
			mChartDrawer.setDoubleTapListener(listener);
		}
	}

	public void reset() {
		mTADataProvider = null;
		if (mChartDrawer != null) {
			mChartDrawer.release4();
		}

		// Unlinks the shared surface only if it is detached or still in this view; if another
		// TAView has taken it, that view's link is left alone.
		if(null != sDJTAView
				&& (null == sDJTAView.getParent() || this == sDJTAView.getParent())) {
			sDJTAView.setTAView(null);
		}
	}

	public void setLookupWindowCallback(LookupListener lookupListener) {
		mChartDrawer.setLookupWindowCallback(lookupListener);
	}

	public boolean isChartDrawing() {
		return mChartDrawer.isHolding();
	}

	public void refreshChart(){
		mChartDrawer.setCursor(0, 0);
	}

	public void setChartDrawing(boolean finbDrawing) {
		mChartDrawer.setAutoScale(finbDrawing);
	}

	public void setMainChartDrawIndicatorArea(boolean finbDraw) {
		// Without a controller these return early, with 0 for the position getters.
		if(mChartDrawer == null){
			return;
		}
		mChartDrawer.setShowVolume(finbDraw);
	}

	public int getMainChartExpandButtonDisplayYPos() {
		if(mChartDrawer == null){
			return 0;
		}
		return mChartDrawer.getOriginalIndicatorHeight();
	}

	public int getMainChartIndicatorYPos() {
		if(mChartDrawer == null){
			return 0;
		}
		return mChartDrawer.getMainChartOffsetY();
	}
}
