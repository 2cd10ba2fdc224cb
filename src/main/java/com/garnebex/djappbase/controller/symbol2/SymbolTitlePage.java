/*
 * Hosts a single SymbolPane and feeds it the page arguments as mode events. updateArguments
 * selects the active mode, resets the UI, applies any symbol change and passes the mode flag to
 * the active mode as a sub mode change. The animation callbacks forward start and end to the same
 * pane. On end, a shown page resends any pending symbol change and a hidden one is reset to
 * default. Every pane call goes through getPane(0) and is skipped, with an error logged, when that
 * pane is null.
 */
package com.garnebex.djappbase.controller.symbol2;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.AppResources.AppColor;
import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djappbase.pane.DJPaneBase;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.DataElem.EPane;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.theme.ThemeManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolTitlePage extends PageBase {
	private static final Logger logger = LoggerFactory.getLogger(SymbolTitlePage.class);
	/**
	 * Pending symbol change held as [symbolID, listID, changeSource] in that fixed order, or null
	 * when there is nothing to apply.
	 */
	protected ArrayList<Object> mChangeSymbolList = null;
	/**
	 * False from onAnimationStart until onAnimationEnd sets it to true.
	 */
	protected boolean mIsAnimationEnd = false;

	/**
	 * Ignores ePane and always builds a SymbolPane; updateArguments casts pane 0 to SymbolPane and
	 * relies on this.
	 */
	@Override
	protected DJPaneBase getCustomizedPane(EPane ePane) {
		return new SymbolPane(mContext);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View mainView = super.onCreateView(inflater, container);

		// Paints the page layout with the background of the theme colour color_CHA_BG after the
		// base view is built; this is skipped when no layout exists.
		ThemeManager uiTheme = ThemeManager.getInstance();
		int color_CHA_BG = uiTheme.getUiColor(AppColor.color_CHA_BG).background;
		if (mLayout != null)
			mLayout.setBackgroundColor(color_CHA_BG);
		return mainView;
	}

	@Override
	protected void updateArguments() {
		String symbolID, listID, changeSource="", modeFlag="";

		SymbolPane djPaneBase = (SymbolPane) getPane(0);
		if(djPaneBase==null) {
			logger.error("updateArguments djPaneBase is null");
			return;
		}

		// Index picks the pane's active mode before any event is dispatched, so the events below
		// reach that mode.
		if (mArguments.containsKey("Index"))
			djPaneBase.setActiveModeByModeID(mArguments.get("Index"));

		symbolID = mArguments.containsKey("SymbolID") ? mArguments.get("SymbolID") : "";
		listID = mArguments.containsKey("ListID") ? mArguments.get("ListID") : "";
		changeSource = mArguments.containsKey("SymbolChangeSource") ? mArguments.get("SymbolChangeSource") : "";

		djPaneBase=(SymbolPane)getPane(0);

		if (mArguments.containsKey("GroupSymbolIDs")) {
			djPaneBase.mDJSymbolTitleViewMode.setGroupSymbolIDs(mArguments.get("GroupSymbolIDs"));
		}
		// When all three values are absent or empty, no change is sent; otherwise all three are
		// kept, with any missing one stored as "".
		if (symbolID.isEmpty() && listID.isEmpty() && changeSource.isEmpty()) {
			mChangeSymbolList = null;
		} else {
			mChangeSymbolList = new ArrayList<Object>();
			mChangeSymbolList.add(symbolID);
			mChangeSymbolList.add(listID);
			mChangeSymbolList.add(changeSource);
		}

		// The reset goes first so that the symbol change is applied on top of a default UI.
		djPaneBase.dispatchAction(ModeEvent.ResetUIToDefault, this, null, null);

		if (mChangeSymbolList != null) {
			djPaneBase.dispatchAction(ModeEvent.ChangeSymbolID, this, mChangeSymbolList, null);
			// Cleared after sending so that onAnimationEnd does not send the same change again.
			mChangeSymbolList = null;
		}

		DalnoRoBase activeDalnoRo = djPaneBase.getActiveMode();

		// The sub mode event is sent even when ModeFlag is missing, with "" as the flag; it is
		// skipped only when no mode is active.
		modeFlag = mArguments.containsKey("ModeFlag") ? mArguments.get("ModeFlag") :"";
		if(activeDalnoRo!= null) {
			ArrayList<String> changeSubMode = new ArrayList<String>();
			changeSubMode.add(modeFlag);
			activeDalnoRo.action(ModeEvent.ChangeToSubMode, this, changeSubMode, mUserObj);
		}
	}

	@Override
	public String getBackButtonResource() {
		// Returns "" when there is no pane.
		final DJPaneBase djPaneBase=getPane(0);
		if(djPaneBase==null){
			return "";
		}

		return djPaneBase.getBackButtonResource();

	}

	@Override
	public void setBackButtonDrawable(Drawable drawable) {
		DJPaneBase djPaneBase=getPane(0);
		if(djPaneBase==null) {
			logger.error("setBackButtonDrawable djPaneBase is null");
			return;
		}
		djPaneBase.setBackButtonDrawable(drawable);
	}

	@Override
	public void onAnimationStart(boolean visibility) {
		super.onAnimationStart(visibility);
		mIsAnimationEnd = false;
		DJPaneBase djPaneBase=getPane(0);
		if(djPaneBase==null) {
			logger.error("onAnimationStart djPaneBase is null");
			return;
		}
		djPaneBase.dispatchAction(ModeEvent.AnimationStart, this, null, visibility);
	}

	@Override
	public void onAnimationEnd(boolean visibility) {
		super.onAnimationEnd(visibility);

		mIsAnimationEnd = true;
		DJPaneBase djPaneBase=getPane(0);
		if(djPaneBase==null) {
			logger.error("onAnimationEnd djPaneBase is null");
			return;
		}

		// A shown page resends any pending symbol change and a hidden page is reset. AnimationEnd
		// is dispatched after either branch, so the pane has the final state before it sees that
		// event.
		if (visibility == true) {
			if (mChangeSymbolList != null)
				djPaneBase.dispatchAction(ModeEvent.ChangeSymbolID, this, mChangeSymbolList, null);
		} else {
			djPaneBase.dispatchAction(ModeEvent.ResetUIToDefault, this, null, null);
		}
		djPaneBase.dispatchAction(ModeEvent.AnimationEnd, this, null, visibility);
	}

	@Override
	protected void terminate() {
		super.terminate();
	}
}
