/*
 * A FrameLayout that hosts the technical analysis chart. It holds one DJTAView surface that all
 * TAView instances share through a static field, a progress bar for the main chart and for each
 * sub chart, and a transparent empty view on top. Drawing is delegated to a TAChartDrawer created
 * by initChartDrawer. ChartHandler commands are forwarded to that drawer, and viewport callbacks
 * are relayed to the TADataProvider. A styler or formatter set before the drawer exists is passed
 * to its constructor. Several methods call the drawer without a null check, so initChartDrawer
 * must run first.
 */
package com.garnebex.djchartmode.ta.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garnebex.res.AppResources;
import com.garnebex.djchartmode.ta.chart.ChartViewport;
import com.garnebex.djchartmode.ta.chart.TAChartDrawer;
import com.garnebex.djchartmode.ta.param.ChartTabConfig;
import com.garnebex.djchartmode.ta.param.ChartVisibility;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcoreview.svc.symbol.state.SymbolTAState;
import com.garnebex.djcoreview.ta.LookupDataUpdater;
import com.garnebex.djcoreview.widget.XProgressBar;

import app.chart.ChartSettings;
import app.chart.PriceConverter;
import app.chart.render.ChartHandler;

public class TAView extends FrameLayout implements ChartViewport, ChartHandler {
  /**
   * Created once and then moved into whichever TAView attaches it last. Each attach rebinds the
   * surface to that view.
   */
  protected static DJTAView sDJTAView;
  protected TAChartDrawer mChartDrawer;
  protected boolean mIsShowMainProgressbar 		= false;
  protected PriceConverter mChartFormatter;
  protected ChartSettings mChartStyler;
  protected DJTAView.TADataProvider mTADataProvider;
  protected XProgressBar mMainProgressbar;
  protected ImageView mEmptyView;

  protected int mMaxSupportSubChartCount = 1;						// 副圖數量
  protected XProgressBar mArraySubProgressbar[] 			= null;
  protected boolean mArrayIsShowSubProgressbar[] 	= null;

  /////////////////////////////////////////
  //	constructor
  /////////////////////////////////////////
  public TAView (Context context, AttributeSet attributes) {
    super(context, attributes);

    UIConfig mConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
    // This is the same UIConfig value ChartTabConfig reads, and it sizes both sub progress arrays.
    mMaxSupportSubChartCount = mConfig.getTaMaxSupportSubChartCount();

    setupViews(context);
  }

  //////////////////////////////////////////
  //          TAView setup                //
  //////////////////////////////////////////
  private void setupViews(Context context) {
    // Only the first TAView constructs the surface, using its own context.
    if(null == sDJTAView) {
      sDJTAView = new DJTAView(context);
    }

    // The surface is added first, at index 0, so every view added after it lies above it.
    attachDJTAView();

    mMainProgressbar = new XProgressBar(context);
    FrameLayout.LayoutParams mMainProgressBarWarp = new FrameLayout.LayoutParams(
        (int) this.getContext().getResources().getDimension(AppResources.dimen.dimen_progress_bar_normal),
        (int) this.getContext().getResources().getDimension(AppResources.dimen.dimen_progress_bar_normal));
    mMainProgressBarWarp.gravity = Gravity.CENTER;
    mMainProgressbar.setLayoutParams(mMainProgressBarWarp);
    addView(mMainProgressbar);

    // 繪製副圖需要副圖 Progress Bar
    mArraySubProgressbar = new XProgressBar[mMaxSupportSubChartCount];
    mArrayIsShowSubProgressbar = new boolean[mMaxSupportSubChartCount];
    for(int i = 0; i < mMaxSupportSubChartCount; i++) {
      mArraySubProgressbar[i] = new XProgressBar(context);
      FrameLayout.LayoutParams mSubProgressBarWarp = new FrameLayout.LayoutParams(
          (int) this.getContext().getResources().getDimension(AppResources.dimen.dimen_progress_bar_normal),
          (int) this.getContext().getResources().getDimension(AppResources.dimen.dimen_progress_bar_normal));
      mSubProgressBarWarp.gravity = Gravity.CENTER;
      mArraySubProgressbar[i].setLayoutParams(mSubProgressBarWarp);
      addView(mArraySubProgressbar[i]);
    }

    mEmptyView = new ImageView(context);
    FrameLayout.LayoutParams mEmptyViewWarp = new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    mEmptyView.setBackgroundColor(Color.argb(0, 0, 0, 0));
    mEmptyView.setScaleType(ImageView.ScaleType.FIT_XY);
    // Added last, so it sits on top. Its background has alpha 0, so it is fully transparent.
    addView(mEmptyView);
    mEmptyView.setLayoutParams(mEmptyViewWarp);

    // 預設不顯示
    mMainProgressbar.setVisibility(INVISIBLE);

    // 副圖初始不顯示
    for(int i = 0; i < mMaxSupportSubChartCount; i++) {
      mArraySubProgressbar[i].setVisibility(INVISIBLE);
    }
  }

  protected void positionProgressBars (int x, int y, int subX[], int subY[]) {
    final int _x = x;
    final int _y = y;
    final int _subX[] = subX;
    final int _subY[] = subY;
    // Posted so it runs on the view's message queue after current work. The bar sizes it reads
    // come from getWidth and getHeight.
    post (new Runnable() {
      @Override
      public void run () {
        int mainW = mMainProgressbar.getWidth ();
        int mainH = mMainProgressbar.getHeight ();
        int mainCenterX, mainCenterY;
        int subCenterX, subCenterY;

        FrameLayout.LayoutParams mainParam = (FrameLayout.LayoutParams) mMainProgressbar
            .getLayoutParams ();

        mainParam.gravity = Gravity.TOP;
        // Centres the bar on the point. Example: x 300 with a width of 40 gives a left margin of
        // 280.
        mainCenterX = _x - (mainW / 2);
        mainParam.leftMargin = mainCenterX;
        mainCenterY = _y - (mainH / 2);
        mainParam.topMargin = mainCenterY;
        mMainProgressbar.setLayoutParams (mainParam);

        // 更新副圖的座標資訊
        FrameLayout.LayoutParams subParam = null;
        for(int i = 0; i < mMaxSupportSubChartCount; i++) {
          // A zero on either axis leaves that sub bar where it was. Sub bars are centred using the
          // main bar's size, and subX and subY need at least mMaxSupportSubChartCount entries.
          if (0 != _subX[i] && 0 != _subY[i]) {
            subParam = (FrameLayout.LayoutParams) mArraySubProgressbar[i]
                .getLayoutParams ();

            subCenterX = _subX[i] - (mainW / 2);
            subParam.leftMargin = subCenterX;
            subCenterY = _subY[i] - (mainH / 2);
            subParam.topMargin = subCenterY;
            subParam.gravity = Gravity.TOP;

            mArraySubProgressbar[i]
                .setLayoutParams (subParam);

            mMainProgressbar.requestLayout ();
          }
        }
      }
    });
  }

  private void updateProgressVisibility() {
    boolean mShowSub = false;
    if(null != mArrayIsShowSubProgressbar) {
      for(int i = 0; i < mArrayIsShowSubProgressbar.length; i++) {
        if(mArrayIsShowSubProgressbar[i]) {
          mShowSub = true;
          break;
        }
      }
    }

    // Sends command 80 with false only when every bar is hidden. If any bar is showing, it sends
    // true.
    if(!mIsShowMainProgressbar && !mShowSub) {
      handle(80, new Object[] { false });
    } else {
      handle(80, new Object[] { true });
    }
  }
  public void setMainProgressVisible(boolean isVisible) {
    mIsShowMainProgressbar = isVisible;

    if(isVisible)
      mMainProgressbar.setVisibility(View.VISIBLE);
    else
      mMainProgressbar.setVisibility(View.INVISIBLE);

    updateProgressVisibility();
  }
  public void setSubProgressVisible(int mIdx, boolean isVisible) {
    // mIdx is not range-checked, so an out-of-range index throws ArrayIndexOutOfBoundsException.
    mArrayIsShowSubProgressbar[mIdx] = isVisible;

    if(isVisible)
      mArraySubProgressbar[mIdx].setVisibility(View.VISIBLE);
    else
      mArraySubProgressbar[mIdx].setVisibility(View.INVISIBLE);

    updateProgressVisibility();
  }
  public boolean isMainProgressShown() {
    return mIsShowMainProgressbar;
  }
  public boolean isSubProgressShown(int mIdx) {
    if(0 <= mIdx && mIdx < mArrayIsShowSubProgressbar.length)
      return mArrayIsShowSubProgressbar[mIdx];
    else
      return false;
  }

  /**
   * The flag goes to the surface first, which sends command 1 when enabling. The surface is then
   * attached to or detached from this layout.
   */
  public void setEnable(boolean isEnable) {
    if(null != sDJTAView)
      sDJTAView.setEnable(isEnable);

    if(isEnable) {
      if(!isDJTAViewAttached(sDJTAView)) {
        attachDJTAView();
      }
    } else {
      if(isDJTAViewAttached(sDJTAView)) {
        detachDJTAView();
      }
    }
  }

  /**
   * Searches only this layout's direct children, and always for the shared surface.
   */
  private boolean isDJTAViewAttached(View mView) {
    boolean isFound = false;
    int count = getChildCount();
    View v;
    for(int i = 0; i < count; i++) {
      v = getChildAt(i);
      if(v == sDJTAView) {
        isFound = true;
        break;
      }
    }

    return isFound;
  }

  private void attachDJTAView() {
    if(null != sDJTAView) {
      // Removes the surface from any previous parent, which may be another TAView, because a view
      // can have only one parent.
      detachDJTAView();
      FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      sDJTAView.setLayoutParams(param);
      sDJTAView.setFocusable(false);
      addView(sDJTAView, 0, param);
      // The transparent format lets what lies behind the surface show wherever the chart draws
      // nothing.
      sDJTAView.getHolder ().setFormat (PixelFormat.TRANSPARENT);
      sDJTAView.setTAView(this);
      if(null != mChartDrawer) {
        // Re-registers the drawer's touch handling once the surface is back in a layout.
        mChartDrawer.restoreTouchListener();
      }
    }
  }
  private void detachDJTAView() {
    if(null != sDJTAView) {
      if(null != sDJTAView.getParent())
        ((ViewGroup) sDJTAView.getParent()).removeView(sDJTAView);
    }
  }

  /**
   * 設定技術分析圖形顯示參數
   * @param styler
   */
  public void setChartStyler(ChartSettings styler) {
    this.mChartStyler = styler;
    if(mChartDrawer != null) {
      mChartDrawer.setStyler(styler);
    }
  }

  /**
   * 設定圖形格式化器
   * @param formatter
   */
  public void setChartFormatter(PriceConverter formatter) {
    this.mChartFormatter = formatter;
    if(mChartDrawer != null) {
      mChartDrawer.setFormatter(formatter);
    }
  }

  /**
   * 設定TA資料提供者
   * @param mProvider
   */
  public void setTADataProvider(DJTAView.TADataProvider mProvider) {
    this.mTADataProvider = mProvider;
  }

  /**
   * 建立技術分析繪制器
   * @param mBarCount
   * @param mVisibleCount
   * @param mIdx
   */
  public void initChartDrawer(int mBarCount, int mVisibleCount, int mIdx) {
    // Each call replaces the drawer. It uses whatever styler and formatter are set at that moment,
    // with the shared surface as its target and this view as its viewport.
    mChartDrawer = new TAChartDrawer(getContext(),
        sDJTAView,
        this,
        mChartStyler,
        mChartFormatter,
        mBarCount,
        mVisibleCount,
        mIdx);
  }

  /**
   * 股票代號變更
   * @param mSymbolTAState 代號TAState
   * @param detail 商品基本資料
   * @param dataFrequency 資料頻率
   * @param chartVisibility 圖行顯示屬性
   */
  public void notifySymbolChanged(SymbolTAState mSymbolTAState, StockDetail detail,
      int dataFrequency, ChartVisibility chartVisibility) {
    // Sends command 112 with the symbol state, detail, frequency and visibility.
    mChartDrawer.handle (112, new Object[] {
        mSymbolTAState, detail, dataFrequency, chartVisibility });
  }

  /**
   * 更新版面配置，主要是對於 XProgressBar 進行處理
   */
  @Override
  public void onLayoutChanged (int mMainLineY, int mMainExpandButtonX,
      int[] subLineY, int[] subExpandButtonX) {
    // 更新 Loading bar
    positionProgressBars (mMainLineY, mMainExpandButtonX, subLineY,
        subExpandButtonX);
  }

  @Override
  public int getPosition (int x) {
    // Returns the provider's result directly. It needs a provider, and release sets the provider
    // to null.
    return mTADataProvider.requestNextPage (x);
  }

  @Override
  public void setVisibleRange (int newBarCount, int mBarCount) {
    mTADataProvider.showRangeSizeChange (newBarCount, mBarCount);
  }

  @Override
  public void setScrollable (boolean enable) {
    // Passing true asks parent containers not to intercept touch events, so the chart receives
    // drags.
    requestDisallowInterceptTouchEvent (enable);
  }

  @Override
  public boolean handle (int cmd, Object[] params) {
    // DJTAView calls this too, so surface lifecycle commands reach the drawer through here.
    return mChartDrawer.handle (cmd, params);
  }

  /**
   * 點下技術指標文字, 包含主圖與副圖時
   * @param listener
   */
  public void setOnIndicatorButtonClickListener(IndicatorClickListener listener) {
    if(null != mChartDrawer)
      mChartDrawer.setDrawListener(listener);
  }

  /**
   * 點兩下技術分析圖形時
   * @param listener
   */
  public void setTAChartDoubleTapListener(TAChartDoubleTapListener listener) {
    if(null != mChartDrawer)
      mChartDrawer.setLayoutListener(listener);
  }

  /**
   * 資源釋放
   */
  public void release() {
    mTADataProvider = null;
    if(null != mChartDrawer)
      mChartDrawer.release ();
    // Unbinds the shared surface only when it is detached or held by this layout. Releasing one
    // TAView therefore does not cut off another TAView that now holds the surface.
    if(null != sDJTAView
        && (null == sDJTAView.getParent() || this == sDJTAView.getParent()))
      sDJTAView.setTAView(null);
  }

  public void setLookupWindowCallback(LookupDataUpdater mCallback) {
    mChartDrawer.setLookupCallback(mCallback);
  }

  /**
   * 圖型是否已初始完成
   * @return
   */
  public boolean isChartDrawerReady() {
    // Reports the drawer's isAnimating result.
    return mChartDrawer.isAnimating();
  }

  /**
   * 重設繪圖器的游標中心位置
   */
  public void resetChart() {
    // Resets the drawer's cursor to (0, 0).
    mChartDrawer.resetCursor(0, 0);
  }

  /**
   * 設定繪圖器的格線顯示
   * @param enable 是否顯示
   */
  public void setChartDrawerEnabled(boolean enable) {
    mChartDrawer.setGridVisible(enable);
  }

  /**
   * 設定主圖是否顯示技術指標繪圖區
   * @param mIsVisible
   */
  public void setMainChartDrawIndicatorArea(boolean mIsVisible) {
    if(null == mChartDrawer)
      return;
    mChartDrawer.setMainGridVisible(mIsVisible);
  }

  /**
   * 主圖展開按鈕顯示的 Y 位置
   * @return
   */
  public int getMainChartExpandButtonDisplayYPos() {
    // Returns 0 when no drawer exists.
    if(null == mChartDrawer)
      return 0;
    return mChartDrawer.getOriginalIndicatorHeight ();
  }

  public int getMainChartIndicatorYPos() {
    if(null == mChartDrawer)
      return 0;
    // Returns 0 when no drawer exists. Otherwise it returns the drawer's getMainVisibleCount
    // value.
    return mChartDrawer.getMainVisibleCount ();
  }

  ///////////////////// Define interface //////////////////////
  /**
   * 點下技術指標文字監聽器
   */
  public interface IndicatorClickListener {
    /**
     * 點下技術指標文字觸發此事件
     * @param cmd 為指標代號
     */
    void onIndicatorClick(int cmd);
  }

  /**
   * 點下技術分析顯示區域兩下監聽器
   */
  public interface TAChartDoubleTapListener {
    /**
     * 點下技術分析顯示區域兩下觸發此事件
     */
    void onDoubleTap(ChartTabConfig settingMode);
  }
}
