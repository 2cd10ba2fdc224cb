/*
 * A SurfaceView that forwards chart commands to the TAView it is bound to. ChartHandler calls go
 * straight to mTAView.handle. Surface lifecycle callbacks become numeric commands: 1 on creation,
 * 64 on a size change (with holder, format, width and height), and 3 on destruction. While no
 * TAView is bound, the callbacks do nothing. The class also declares TADataProvider, the callback
 * TAView uses for paging and visible range changes.
 */
package com.garnebex.djchartmode.ta.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.chart.render.ChartHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJTAView extends SurfaceView implements SurfaceHolder.Callback, ChartHandler {
  private static final Logger logger = LoggerFactory.getLogger(DJTAView.class);

  /////////////////////////////////////////
  //            Variables
  /////////////////////////////////////////
  protected TAView				mTAView;
  protected boolean				mIsEnable	= false;

  protected Context mContext;
  protected boolean isInited; 

  /////////////////////////////////////////
  //	constructor
  /////////////////////////////////////////
  public DJTAView (Context context) {
    super (context);
    mContext = context;
    isInited = false;
    setupSurface ();
  }
  public DJTAView (Context context, AttributeSet attrs) {
    super (context, attrs);
    mContext = context;
    isInited = false;
    setupSurface();
  }
  private void setupSurface() {
    // Keeps the surface behind the window, so views drawn in the hosting layout can appear over
    // it.
    this.setZOrderOnTop(false);
    getHolder ().addCallback (this);
  }
  public void setTAView(TAView taView) {
    mTAView = taView;
  }
  public void setEnable(boolean isEnable) {
    // Enabling sends command 1 right away when a TAView is bound, before the flag is stored.
    if(isEnable)
      initializeTAView();

    mIsEnable = isEnable;
  }

  @Override
  public boolean handle(int cmd, Object[] params) {
    // Requires a bound TAView; with none bound, this call throws NullPointerException.
    return mTAView.handle(cmd, params);
  }

  private void initializeTAView() {
    if(null != mTAView) {
      // isInited records whether the TAView accepted command 1.
      isInited = handle(1, new Object[] {});
    }
  }
  /////////////////////////////////////////
  //Implements SurfaceHolder.Callback
  /////////////////////////////////////////
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format,
      int width, int height) {
    logger.debug("surfaceChanged(SurfaceHolder holder, int format, int width, int height)");
    if(null != mTAView)
      mTAView.handle(64, new Object[] {holder, format, width, height});
  }
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    logger.debug("surfaceCreated(SurfaceHolder holder)");
    if(null != mTAView) {
      isInited = mTAView.handle(1, new Object[] {});
    }
  }
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    logger.debug("surfaceDestroyed(SurfaceHolder holder)");
    if(null != mTAView)
      mTAView.handle(3, new Object[] {holder});
  }

  public interface TADataProvider {
    /**
     * 要求下一頁資料
     * @param x
     * @return
     */
    int requestNextPage(int x);

    /**
     * 更換可顯示的顯示量
     * @param newBarCount
     * @param mBarCount
     */
    void showRangeSizeChange(int newBarCount, int mBarCount);

  }
}
