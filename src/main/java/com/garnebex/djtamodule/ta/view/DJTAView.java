/*
 * Hosts the transparent drawing surface for technical-analysis charts and turns its surface
 * lifecycle into numbered handle calls on the attached TAView. Callbacks are registered with the
 * holder at construction. Create, change and destroy events each update the stored holder, then
 * forward to the TAView only when one is attached. Enabling through setEnable, or a newly created
 * surface, sends code 1 and keeps its boolean reply in isInited. The owner sets the TAView link
 * and may clear it to null, after which lifecycle events are only logged.
 */
package com.garnebex.djtamodule.ta.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.chart.render.ChartHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TA相關運算 繪圖專用
 * <p>
 * *****************提供外部畫圖相關使用方式*****************
 * <p>
 * setEnable(true):
 * 開始畫圖
 * <p>
 * setEnable(false):
 * 停止畫圖
 */
public class DJTAView extends SurfaceView implements SurfaceHolder.Callback, ChartHandler {
	private static final Logger logger = LoggerFactory.getLogger(DJTAView.class);

	public interface DJTADataProvider {
		//取得TA_index對應到檔案的index(tick看代表index要歸0)
		int get(int taIndex);
		//本次更新data時 起始index
		void update(int taIndex, int taSize);
	}

	/**
	 * Receiver of every forwarded handle call; handle needs it to be non-null, while initTA and
	 * the surface callbacks check it first.
	 */
	protected TAView mTAView;

	//是否運作棒棒部分畫圖
	protected boolean mIsEnable = false;
	private SurfaceHolder mSurfaceHolder = null;
	protected Context mContext;
	protected boolean isInited;

	public DJTAView(Context context) {
		super(context);
		mContext = context;
		isInited = false;
		init();
	}

	public DJTAView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		isInited = false;
		init();
	}

	private void init() {
		setZOrderOnTop(false);
		getHolder().addCallback(this);
	}

	public void setTAView(TAView finTAView) {
		mTAView = finTAView;
	}

	/**
	 * initTA runs before the flag is stored, so the init reply is already in isInited when
	 * enabling takes effect; disabling only clears the flag.
	 */
	public void setEnable(boolean finbEnable) {
		if (finbEnable) {
			initTA();
		}

		mIsEnable = finbEnable;
	}

	@Override
	public boolean handle(int code, Object[] objects) {
		return mTAView.handle(code, objects);
	}

	private void initTA() {
		if (mTAView != null) {
			isInited = handle(1, new Object[]{});
		}
	}

	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mSurfaceHolder = holder;
		logger.debug("surfaceChanged(SurfaceHolder holder, int format, int width, int height)");

		if (mTAView != null) {
			mTAView.handle(64, new Object[]{holder, format, width, height});
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		logger.debug("surfaceCreated(SurfaceHolder holder)");

		// Only forwarded while a TAView is attached, whatever isInited holds.
		if (mTAView != null) {
			isInited = mTAView.handle(1, new Object[]{});
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so getSurfaceHolder returns null until the next surfaceCreated or
		// surfaceChanged.
		mSurfaceHolder = null;
		logger.debug("surfaceDestroyed(SurfaceHolder holder)");

		if (mTAView != null) mTAView.handle(3, new Object[]{holder});
	}
}
