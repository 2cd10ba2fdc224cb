/*
 * Full-screen page showing the PVH mode for one symbol, with a title, a back button and controls
 * to step through a list of symbols. setSymbolInfo supplies the current symbol and a
 * comma-separated source list; start then sends the symbol to the mode, sets the title and
 * registers for key events, which destroy unregisters. The left and right title buttons and the
 * volume keys cycle through the source list, wrapping at both ends and skipping symbols the
 * listener reports as unavailable. Going back reports the symbol finally shown to the listener
 * before navigating away.
 */
package com.garnebex.djmodesymbol.pvh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.mode.layout.framelayout.DJFrameLayoutModeContainer;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.mode.DJPvhMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DJPvhFullPricePopupView extends DJFrameLayoutModeContainer implements KeyEventListener
{
	public interface SymbolChangedListener
	{
		void onSymbolChanged(String symbolID);
		boolean isSymbolAvailable(String symbolID);
	}

	protected String mSymbolID, mListID, mSymbolChangeSrc;
	protected DJPvhMode mPvhMode;
	protected AutoFitTextView mTitle;

	protected SymbolChangedListener mSymbolChangedListener;
	protected FrameLayout mBackButton;

	public DJPvhFullPricePopupView(Context ctx)
	{
		this(ctx, null);
	}

	public DJPvhFullPricePopupView(Context ctx, AttributeSet attrs)
	{
		this(ctx, attrs, 0);
	}

	public DJPvhFullPricePopupView(Context ctx, AttributeSet attrs, int defStyle)
	{
		super(ctx, attrs, defStyle);
		initViews();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	public void setSymbolInfo(String symbolID, String listID, String symbolChangeSrc)
	{
		this.mSymbolID = symbolID;
		this.mListID = listID;
		this.mSymbolChangeSrc = symbolChangeSrc;
	}

	protected void initViews()
	{
		LayoutInflater.from(getContext()).inflate(SymbolResources.LayoutRes.layout_mode_symbol_pvh_full_price_page, this, true);

		mTitle = (AutoFitTextView) findViewById(SymbolResources.IdRes.id_symbol_title_mode_symbol_name);
		mPvhMode = (DJPvhMode) findViewById(SymbolResources.IdRes.id_pvh_mode);
		mPvhMode.setShowBestPriceOnly(false);

		mBackButton = (FrameLayout) findViewById(SymbolResources.IdRes.id_mode_pvh_title_button_back);
		// The back button is optional in the layout, but the two arrow buttons are dereferenced
		// directly and must exist.
		if(mBackButton != null) mBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		// 往前商品
		findViewById(SymbolResources.IdRes.id_symbol_mode_title_bar_btn_to_left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchSymbol(false);
			}
		});
		// 往後商品
		findViewById(SymbolResources.IdRes.id_symbol_mode_title_bar_btn_to_right).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchSymbol(true);
			}
		});
	}

	public void setSymbolChangedListener(SymbolChangedListener symbolChangedListener)
	{
		this.mSymbolChangedListener = symbolChangedListener;
	}

	@Override
	public void start()
	{
		super.start();

		// 設定pvh要顯示商品碼
		ArrayList<String> symbolIdList = new ArrayList<String>();
		symbolIdList.add(mSymbolID);
		// The mode receives the symbol as a one-element list through the inherited action call.
		action(ModeEvent.ChangeSymbolID, this, symbolIdList, null);
		// The title uses the name the mode holds after the change.
		updateTitle();

		// Key events arrive only between start and destroy, where this listener is unregistered.
		EventBus.register("CALLBACK_KEYEVENT",this);
	}

	protected void updateTitle()
	{
		if(this.mPvhMode != null)
		{
			String title = mPvhMode.getSymbolName() + "-" + this.getContext().getString(SymbolResources.StringRes.string_SYM_PVH_Submode_Title);
			mTitle.setText(title);
		}
	}

	@Override
	public void destroy()
	{
		EventBus.unregister("CALLBACK_KEYEVENT",this);
		super.destroy();
	}

	@Override
	public boolean onBackPressed()
	{
		if(mSymbolChangedListener != null)
		{
			// The listener learns the last symbol shown, which may differ from the one passed to
			// setSymbolInfo after switching.
			mSymbolChangedListener.onSymbolChanged(mSymbolID);
		}
		boolean result = super.onBackPressed();

		// If no superclass handler consumed the back press, the host is asked to navigate back and
		// the press is reported as handled.
		if(!result && this.mPvhMode != null && mPvhMode.mHost != null)
		{
			mPvhMode.mHost.onModeWindowNotify(this, ModeAction.CommandID, null, CommandId.NAV_BACK);
			result = true;
		}

		return result;
	}

	protected void switchSymbol(boolean isToNext)
	{
		// An index of -1 tells getAdjacentSymbol to start from the current symbol's position.
		String targetSymbolID = getAdjacentSymbol(isToNext, -1);

		// This symbol is only one.
		if(DjHelper.isNullOrEmpty(targetSymbolID) || mSymbolID.equals(targetSymbolID)) return;

		mSymbolID = targetSymbolID;
		ArrayList<String> symbolIdList = new ArrayList<String>();
		symbolIdList.add(mSymbolID);
		action(ModeEvent.ChangeSymbolID, this, symbolIdList, null);
		updateTitle();
	}

	/**
	 * Returns null when there is no source, no current symbol or at most one entry, and returns an
	 * empty string when the current symbol is not in the list or no other symbol is reachable.
	 */
	protected String getAdjacentSymbol(boolean isToNext, int index)
	{
		if(DjHelper.isNullOrEmpty(mSymbolChangeSrc) || DjHelper.isNullOrEmpty(mSymbolID))
		{
			return null;
		}

		String[] source = mSymbolChangeSrc.split(",");
		if(source.length <= 1) return null;

		List<String> symbolList = Arrays.asList(source);

		// Recursive calls pass the position of the skipped symbol, so the search continues from
		// there rather than from the current symbol.
		int i = index >= 0 ? index : symbolList.indexOf(mSymbolID);

		String targetSymbolID = "";

		if(i != -1)
		{
			if(isToNext)
			{
				// Wraps around, e.g. in "A,B,C" the next symbol after C is A and the previous one
				// before A is C.
				i = (i == (symbolList.size() - 1)) ? 0 : (i + 1);
			}
			else
			{
				i = (i == 0) ? (symbolList.size() - 1) : (i - 1);
			}

			targetSymbolID = symbolList.get(i);
			// This ends the recursion when every other symbol is unavailable, e.g. current A with
			// B and C both unavailable steps B, C, A and then returns "".
			if(mSymbolID.equals(targetSymbolID)) return "";

			if(mSymbolChangedListener != null && !mSymbolChangedListener.isSymbolAvailable(targetSymbolID))
			{
				// Skips the unavailable symbol by searching again in the same direction from its
				// position.
				targetSymbolID = getAdjacentSymbol(isToNext, i);
			}
		}

		return targetSymbolID;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
			{
				// Both volume keys are consumed on key down so that only their key-up events act,
				// and the system does not handle them.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
			{
				// Volume up moves to the previous symbol and volume down moves to the next one.
				if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				{
					switchSymbol(false);
				}
				else
				{
					switchSymbol(true);
				}
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
}
