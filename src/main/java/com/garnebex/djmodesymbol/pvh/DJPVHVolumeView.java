/*
 * Combines the histogram canvas, the price label layout and the volume label layout inflated from
 * one layout resource into a single price-volume panel for one symbol. setSymbolKey stores the key
 * and asks the calculator to compute. When the calculator calls onResult, which the constructor
 * registers, the task is passed to all three children, but only if it belongs to the current
 * symbol. clearData empties all three children. hasVolumeFields reports whether the symbol has any
 * volume to show, from PVH items first and then from quote fields.
 */
package com.garnebex.djmodesymbol.pvh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.PvhData;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.pvh.calc.PvhCallback;
import com.garnebex.djmodesymbol.pvh.calc.PvhCalculatorExt;
import com.garnebex.djmodesymbol.pvh.calc.PvhTask;

public class DJPVHVolumeView extends FrameLayout implements PvhCallback
{
	protected DJPVHVolumeListView mPVHTableListView;
	protected FrameLayout mPriceHolderLayout, mVolumeHolderLayout;
	protected PvhPriceLayout mVolumePriceHolder;
	protected PvhVolumeLayout mVolumeTextHolder;

	protected boolean mPvhUpdate = false;
	protected boolean mIsFirstUpdate = true;
	protected PvhTask mPvhResultRunnable = null;
	protected String mSymbolID = "";
	protected SymbolKey mISymbolKey = null;
	protected PvhCalculatorExt mDataWrapper = new PvhCalculatorExt();
	protected LinearLayout mNoDataView = null;

	public DJPVHVolumeView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DJPVHVolumeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews();
        // Registers this view as the calculator's result callback before any calculation can be
        // requested.
        mDataWrapper.setPvhDataUpdateFinish(this);
    }

	public void setAdapter(PvhListAdapter adapter)
	{
	}

    /**
     * Only stores the task and redraws this container; the child views are updated through
     * onResult.
     */
    public void setData(PvhTask pvhData)
    {
        mPvhResultRunnable = pvhData;
        postInvalidate();
    }

	protected void initViews()
	{
		LayoutInflater.from(getContext()).inflate(SymbolResources.LayoutRes.layout_mode_symbol_pvh_view_volume, this, true);

		// PvhListView初始化
		mPVHTableListView = (DJPVHVolumeListView) findViewById(SymbolResources.IdRes.id_mode_symbol_pvh_table);
		// 初始化輔助線的底層容器元件
		mPriceHolderLayout = (FrameLayout) findViewById(SymbolResources.IdRes.id_mode_symbol_pvh_volume_price_holder);
		mVolumeHolderLayout = (FrameLayout) findViewById(SymbolResources.IdRes.id_mode_symbol_pvh_volume_text_container);
		mVolumePriceHolder = new PvhPriceLayout(getContext(), mPriceHolderLayout);
		mVolumeTextHolder = new PvhVolumeLayout(getContext(), mVolumeHolderLayout);
		// 沒量資料時顯示
		mNoDataView = (LinearLayout) findViewById(SymbolResources.IdRes.id_mode_symbol_pvh_volume_nodataview);
	}

	protected boolean isValidField(MarketData md, int fieldId)
	{
		// A field is valid only when its string value is neither blank nor "0".
		String s = (String) md.getValue(fieldId);
		if (QuoteFormatUtil.isBlankValue(s)) return false;
        return !s.equals("0");
    }

	/**
	 * Reads the item count from the PVH view that getPvhData hands out; closePvhData gives it
	 * back.
	 */
	public boolean hasSymbolVolume()
	{
		if (mISymbolKey == null) return false;

		PvhData pvhData = mISymbolKey.getPvhData();
		int bullCount = pvhData.getItems().size();
		mISymbolKey.closePvhData(pvhData);
		return (bullCount > 0);
	}

	public boolean hasVolumeFields()
	{
		if (mISymbolKey == null) return false;

		// PVH items take precedence; quote fields are consulted only when there are none.
		if (hasSymbolVolume()) return true;

		MarketData md = mISymbolKey.getMarketData();

		if (md == null) return false;

		// Refreshes the market data before its fields are checked.
		mISymbolKey.updateQuote(md);
		// Returns true as soon as any one of the listed quote fields holds a non-blank, non-zero
		// value.
		if (isValidField(md, 17)) return true;
		if (isValidField(md, 18)) return true;
		if (isValidField(md, 19)) return true;
		if (isValidField(md, 20)) return true;
		if (isValidField(md, 21)) return true;
		if (isValidField(md, 231)) return true;
		if (isValidField(md, 232)) return true;
		if (isValidField(md, 233)) return true;
		if (isValidField(md, 234)) return true;
		if (isValidField(md, 235)) return true;
		if (isValidField(md, 27)) return true;
		if (isValidField(md, 28)) return true;
		if (isValidField(md, 29)) return true;
		if (isValidField(md, 30)) return true;
		if (isValidField(md, 31)) return true;
		if (isValidField(md, 241)) return true;
		if (isValidField(md, 242)) return true;
		if (isValidField(md, 243)) return true;
		if (isValidField(md, 244)) return true;
		return (isValidField(md, 245));
	}

	public void setSymbolKey(SymbolKey mISymbolKey)
	{
		// Compares by reference: a new key clears the children and the flags, while the same key
		// only requests the calculation again.
		if (mISymbolKey != this.mISymbolKey)
		{
			clearData();
			mPvhUpdate = false;
			mIsFirstUpdate = true;
			this.mISymbolKey = mISymbolKey;
		}

		// A null key leaves the children empty and requests nothing.
		if (mISymbolKey == null) { return; }

		mDataWrapper.requestCalculation(mISymbolKey);
	}

	public void clearData()
	{
		mPvhUpdate = false;
		mIsFirstUpdate = true;
		mVolumePriceHolder.updatePrices(null);
		mVolumeTextHolder.updateVolumes(null);
		mPVHTableListView.setPvhResult(null);
	}

	@Override
	public void onResult(PvhTask result)
	{
		if (mISymbolKey == null) return;
		// Drops results for any symbol other than the current key, such as a result that arrives
		// late after a symbol change.
		if (!mISymbolKey.isSameSymbol(result.mSymbolID)) return;

		mVolumePriceHolder.updatePrices(result);
		mVolumeTextHolder.updateVolumes(result);
		mPVHTableListView.setPvhResult(result);
	}

	@Override
	protected void onLayout(boolean isChanged, int left, int top, int right, int bottom)
	{
		super.onLayout(isChanged, left, top, right, bottom);
		// Price labels are repositioned after every layout pass so that they follow the panel's
		// new size.
		if (this.mVolumePriceHolder != null) mVolumePriceHolder.positionLabels();
	}
}
