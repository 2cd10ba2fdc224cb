/*
 * Builds and shows the options popup for a quote screen's toolbar, then handles the rows tapped in
 * it. onOptionClick reads the active quote list, the current group row and the quote type from the
 * quote mode host. It switches settings rows on or off in two passes: first by which list
 * controller is active, then by quote type, so the second pass can override the first. The popup
 * is then shown right-aligned to the tapped view. The nested listener is bound to that popup and
 * passes each row action on to the warrant controller, the symbol service or the mode host,
 * logging user events as it goes.
 */
package com.garnebex.djcoreapp.mode.quote2.toolbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.userlogger.UserLogConstants.PageId;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.controller.setting.quotefield.QuoteFieldEditParams;
import com.garnebex.djcoreapp.mode.quote.QuoteModeHost;
import com.garnebex.djcoreapp.mode.quote.toolbar.QuoteToolbar;
import com.garnebex.djcoretrade.group.GroupKey;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.view.quote.column.QuoteDataAccess;
import com.garnebex.djcoreview.view.quote.setting.QuoteSettingView;
import com.garnebex.djcoreview.widget.h.PopupView;
import com.garnebex.djcoreview.widget.h.PopupView.PopupAlignment;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djmodequote.SymbolQuoteListView;
import com.garnebex.djmodequote.WarrantQuoteViewController;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuoteSettingToolbar extends QuoteToolbar {

	private static final Logger logger = LoggerFactory.getLogger(QuoteSettingToolbar.class);
	/**
	 * Duration value given to ToastHelper.show for the favourite limit, add and remove toasts.
	 */
	private static final int TOAST_DURATION = 2000;

	public QuoteSettingToolbar(Context context, QuoteModeHost iQuoteUIControl, ModeHost iModeHost) {
		super(context, iQuoteUIControl, iModeHost);

	}

	@Override
	public void onMenuClick() {
		// The menu tap is not handled here; it goes to the quote mode as an app-defined event with
		// a string tag, and the mode decides what happens.
		mIQuoteMode.action(ModeEvent.AppDefined, this, null, "open_group_navigation_view");
	}

	@Override
	public void onOptionClick(View view) {

		// The group key and the symbol tree must both be present, or no popup is built at all; the
		// key is used only for this check.
		GroupKey dataGroupKey = mIQuoteMode.getQuoteGroup();
		SymbolTree symbolGroup = mIQuoteMode.getISymbolGroup();
		if (dataGroupKey == null || symbolGroup == null)
			return;

		PopupView popupView = new PopupView(mContext.getApplicationContext());
		popupView.setContainerLayout(LayoutRes.layout_widget_popupview_horizontal_no_border);
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(mContext)
				.inflate(LayoutRes.layout_option_quote_setting_view2, null);
		popupView.setContentView(contentView);
		popupView.setCancelable(false);
		popupView.setStyle(2);

		// set click behaviors
		QuoteSettingView2 qsv = (QuoteSettingView2) contentView.findViewById(IdRes.id_quote_setting_view);
		// The listener gets the popup so that its row handlers can close it.
		qsv.setOnRowClickListener(new QuoteSettingListener(popupView));
		SymbolQuoteListView quoteListView = mIQuoteMode.getActiveQuoteListViewController();

		// Identity comparison picks the branch. For the list returned by getTQuoteViewController,
		// the refresh, layout, odd, warrant condition, rename, save-as and both portfolio rows are
		// turned off.
		if(quoteListView == mIQuoteMode.getTQuoteViewController()){
			qsv.setRefreshRowEnable(false);
			qsv.setSingleRowEnable(false);
			qsv.setMultiRowEnable(false);
			qsv.setGridRowEnable(false);
			qsv.setOddRowEnable(false);
			qsv.setEditWarrantConditionRowEnable(false);
			qsv.setRenameRowEnable(false);
			qsv.setSaveAsRowEnable(false);
			qsv.setAddPortfolioRowEnable(false, false);
			qsv.setEditPortfolioRowEnable(false);
		
		} else if (quoteListView == mIQuoteMode.getWarrantQuoteViewController()) {

			// For the warrant list, the enable rules depend on the current group row's search
			// type; with no current row they are skipped and only the shared disables below apply.
			SymbolNode currentGroupRowData = mIQuoteMode.getCurrentGroupRowData();
			if (currentGroupRowData != null) {
				SearchType warrantType = currentGroupRowData.getGroupInfo().getSearchType();

				logger.info("warrant type:{}, {}, {}", warrantType, currentGroupRowData.getCode(), currentGroupRowData.getSymbol());
				// warrantType is only dereferenced here when present, so a SymbolNode whose item
				// has no search type reaches the else branch below.
				if (warrantType != null)
					warrantType.getVersionCode();
				// 尚未支援的功能先disable
				if (warrantType != null && warrantType != SearchType.Ranking) {
					// Ranking or a missing type takes the else branch and loses refresh, condition
					// edit, save-as and rename; SameBase and SameBroker lose only rename; other
					// types keep all four.
					switch (warrantType) {
					case SameBase:
					case SameBroker:
						qsv.setRenameRowEnable(false);
						break;
					default:
						break;
					}
				} else {
					qsv.setRefreshRowEnable(false);
					qsv.setEditWarrantConditionRowEnable(false);
					qsv.setSaveAsRowEnable(false);
					qsv.setRenameRowEnable(false);
				}
			}
			// For every warrant type, the layout rows and portfolio editing are off.
			qsv.setSingleRowEnable(false);
			qsv.setMultiRowEnable(false);
			qsv.setGridRowEnable(false);
			qsv.setOddRowEnable(false);

			qsv.setEditPortfolioRowEnable(false);

			List<String> dataList = mIQuoteMode.getCurrentAllSymbolId();
			// The first flag is always true here; the second is true only when the list holds at
			// least one symbol id, so a null or empty list gives (true, false).
			qsv.setAddPortfolioRowEnable(true, dataList != null && dataList.size() > 0);
		} else {
			qsv.setRefreshRowEnable(false);
			qsv.setEditWarrantConditionRowEnable(false);
			qsv.setRenameRowEnable(false);
			qsv.setSaveAsRowEnable(false);
			// The odd row needs both the trade feature flag and a visible sidebar.
			qsv.setOddRowEnable(TradeUtil.isFeatureEnabled() && mIQuoteMode.isSidebarVisible());
			// 編輯喜好設定功能按鈕在無商品數據前可先設為關閉

			QuoteDataAccess data = quoteListView.getSymbolIDList();
			// With no symbol ids yet, add-portfolio is set to (true, false); once ids exist, that
			// row is left as the view already has it.
			if (data == null || data.getSymbolIds().size() == 0) {
				// enable 編輯投資組合
				qsv.setAddPortfolioRowEnable(true, false);
			}
			// 單行, 多行, 格陣等styleKey
			if (mIQuoteMode.getStyleKey().equals("0") || mIQuoteMode.getStyleKey().equals("3") || mIQuoteMode.getStyleKey().equals("21")) {
				// Only style keys 0, 3 and 21 turn the field setting row on; any other key turns
				// it off.
				qsv.setFieldSettingRowEnable(true);
			} else {
				qsv.setFieldSettingRowEnable(false);
			}
		}

		// This pass runs after the controller branch, so it can turn off rows the first pass left
		// on.
		switch (mIQuoteMode.getQuoteType()) {
		case Portfolio: {
			// A row whose parent symbol is "PORTFOLIO" loses add-portfolio; any other row, or a
			// null one, loses edit-portfolio, so one of the two portfolio actions is always off.
			SymbolNode currentGroupRowData = mIQuoteMode.getCurrentGroupRowData();

			// getCurrentGroupRowData is null-checked in the Portfolio case, as in the
			// symbol-group case below.
			if (currentGroupRowData != null && currentGroupRowData.getParent() != null
					&& "PORTFOLIO".equals(currentGroupRowData.getParent().getSymbol())) {
				// 不可編輯投組
				qsv.setAddPortfolioRowEnable(false, false);
			} else {
				// 停用編輯投組按鈕
				qsv.setEditPortfolioRowEnable(false);
			}
			qsv.setAddFreqRowEnable(false); // 投組不可加到喜好
			break;

		}
		case SymbolGroup:
		case PopupSymbolGroup:
			qsv.setEditPortfolioRowEnable(false); // 停用編輯投組按鈕
			// 將符號在喜好群組中的狀況回傳給SettingView
			SymbolTree freqGroup = symbolGroup.findChild("FREQACT");
			SymbolNode currentGroupRowData = mIQuoteMode.getCurrentGroupRowData();
			if (freqGroup != null && currentGroupRowData != null) {
				String sid = currentGroupRowData.getGroupInfo().getId();
				// Membership is found by a descendant search for the row's group id. For example,
				// an id anywhere under FREQACT makes the row read "remove" and show as selected.
				boolean isFav = freqGroup.findDescendant(sid) != null;
				
				qsv.setAddFreqText((isFav) ? StringRes.string_quote_setting_remove_freq : StringRes.string_quote_setting_add_freq);
				qsv.setAddFreqSelected(isFav);
				qsv.setFavGroup(isFav);
			}
			break;

		default:
			break;
		}

		// The popup is shown only after every enable flag has been set.
		popupView.show(view, true, PopupAlignment.ALIGN_RIGHT);
	}

	/** 與 QuoteToolbar 的 PopupActionListener 有差異*/
	private class QuoteSettingListener extends PopupActionListener implements QuoteSettingView2.OnRowClickListener {
		/**
		 * Every handler below dismisses mPopWindow; the popup given here goes to the base
		 * listener.
		 */
		public QuoteSettingListener(PopupView popupView) {
			super(popupView);
		}

		@Override
		public void onRefresh() {
			// Refresh acts only when the warrant list is the active one; otherwise the tap just
			// closes the popup.
			SymbolQuoteListView currentQuoteView = mIQuoteMode.getActiveQuoteListViewController();
			WarrantQuoteViewController warrantQuoteView = mIQuoteMode.getWarrantQuoteViewController();

			if (currentQuoteView == warrantQuoteView) {
				warrantQuoteView.onRefreshClicked();
			}
			mPopWindow.dismiss();
		}

		@Override
		public void createConfirmDialog() {
			// As with refresh, the filter opens only for the active warrant list.
			SymbolQuoteListView currentQuoteView = mIQuoteMode.getActiveQuoteListViewController();
			WarrantQuoteViewController warrantQuoteView = mIQuoteMode.getWarrantQuoteViewController();
			if (currentQuoteView == warrantQuoteView) {
				warrantQuoteView.onFilterTapped();
			}
			mPopWindow.dismiss();
		}

		@Override
		public void onAddFavClick() {
			// The popup is dismissed before any check, so the early returns still close it.
			mPopWindow.dismiss();

			SymbolTree symbolGroup = mIQuoteMode.getISymbolGroup();
			if (symbolGroup == null) {
				return;
			}

			UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
			// The cap comes from the UIConfig held in the object store.
			int maxNumOfFav = uiConfig.getMaxFreqQuoteGroup();
			SymbolTree freqGroup = symbolGroup.findChild("FREQACT");
			if (freqGroup == null) {
				return;
			}
			// 加到喜好群組, 最多只能加 maxNumOfFav 個
			if (freqGroup.getChildCount() >= maxNumOfFav) {
				String prompt = ThemeManager.getInstance().getUIText(StringRes.string_QUO_QuoteFavItemMax);
				prompt = String.format(prompt, maxNumOfFav);
				ToastHelper.show(mContext, prompt, TOAST_DURATION);
			} else {
				// The loading view and the wait flag are set before the service call. The request
				// carries one id, the same group id that onOptionClick looked for under FREQACT.
				mIQuoteMode.setLoadingViewVisible(true);
				String[] dataGroupItems = { mIQuoteMode.getCurrentGroupRowData().getGroupInfo().getId() };

				mIModeHost.SymbolSvc().addFreqUseGroups(dataGroupItems);
				mIQuoteMode.setWaitForWebAPIResponse(true);

				// 顯示 Toast，將商品加入最愛。
				ToastHelper.show(mContext,
						String.format(mContext.getResources().getString(StringRes.string_quote_setting_add_freq_desc),
								mIQuoteMode.getCurrentGroupRowData().getCode()),
						TOAST_DURATION);
				// UserLog
				UserLogDispatcher.logEventWithTag(this, PageId.PAGE_QUOTE_EDIT_FAV.getValue(), "1");
			}
		}

		@Override
		public void onRemoveFavClick() {
			// Unlike adding, removal makes no FREQACT or size check before it sends the request.
			mPopWindow.dismiss();

			// 從喜好群組移除元件
			mIQuoteMode.setLoadingViewVisible(true);

			String[] dataGroupItems = { mIQuoteMode.getCurrentGroupRowData().getGroupInfo().getId() };

			mIModeHost.SymbolSvc().removeFreqUseGroups(dataGroupItems);
			mIQuoteMode.setWaitForWebAPIResponse(true);

			// 顯示 Toast，將商品從最愛移除。
			ToastHelper.show(mContext,
					String.format(mContext.getResources().getString(StringRes.string_quote_setting_remove_freq_desc),
							mIQuoteMode.getCurrentGroupRowData().getCode()),
					TOAST_DURATION);
			// UserLog
			UserLogDispatcher.logEventWithTag(this, PageId.PAGE_QUOTE_EDIT_FAV.getValue(), "2");

		}

		@Override
		public void onTitleQuoteClick() {
			// The field editor gets the title key plus the style key of the active list; the
			// getTQuoteViewController list has its own style key getter.
			QuoteFieldEditParams params = new QuoteFieldEditParams();
			params.titleKey = mIQuoteMode.getTitleKey();
			if (mIQuoteMode.getActiveQuoteListViewController() == mIQuoteMode.getTQuoteViewController() ){
				params.styleKey = (mIQuoteMode.getTQuoteStyleKey());				
			}else{
				params.styleKey = (mIQuoteMode.getStyleKey());
			}
			
			// The editor opens for any quote type, but only SymbolGroup and Portfolio log an
			// event.
			mIModeHost.onModeWindowNotify(this, ModeAction.OpenQuoteFieldEdit, null, params);

			if (mIQuoteMode.getQuoteType() == GroupType.SymbolGroup) {
				// UserLog
				UserLogDispatcher.logEventWithTag(this, PageId.PAGE_QUOTE_FIELD_SETTING.getValue(), "");
			} else if (mIQuoteMode.getQuoteType() == GroupType.Portfolio) {
				// UserLog
				UserLogDispatcher.logEventWithTag(this, PageId.PAGE_PORTFOLIO_FIELD_SETTING.getValue(), "");
			}
		}

		@Override
		public void onEditPortfolioClick() {
			// The base behaviour runs first, then the edit is logged with tag "1".
			super.onEditPortfolioClick();
			// UserLog
			UserLogDispatcher.logEventWithTag(this, PageId.PAGE_PORTFOLIO_EDIT_PORTFOLIO.getValue(), "1");
		}

		@Override
		public void onAddPortfolio() {
			super.onAddPortfolio();
			// UserLog
			UserLogDispatcher.logEventWithTag(this, PageId.PAGE_QUOTE_ADD_PORTFOLIO.getValue(), "");
		}

		@Override
		public void onRowModeSelected(QuoteSettingView.RowMode rowMode) {

			// SINGLE_ODD 在此直接設定 styleKey 並刷新
			if (rowMode == QuoteSettingView.RowMode.SINGLE_ODD) {
				// SINGLE_ODD is handled here in a fixed order: set style key 21 on the mode, save
				// it, then refresh the view. Every other mode goes to the base handler.
				mIQuoteMode.setStyleKey("21");
				saveStyleKey("21");
				refreshViewMode();
			} else
				super.onRowModeSelected(rowMode);

			// Only SINGLE, MULTI and GRID are logged, and only for Portfolio or SymbolGroup;
			// SINGLE_ODD and other quote types log nothing.
			if (mIQuoteMode.getQuoteType() == GroupType.Portfolio) {
				switch (rowMode) {
				case SINGLE:
					// 投資組合單行模式
					UserLogDispatcher.logEventWithTag(this, PageId.PAGE_PORTFOLIO_SINGLE_LINE.getValue(), "");
					break;
				case MULTI:
					// 投資組合多行模式
					UserLogDispatcher.logEventWithTag(this, PageId.PAGE_PORTFOLIO_MULTI_LINE.getValue(), "");
					break;
				case GRID:
					// 投資組合格陣模式
					UserLogDispatcher.logEventWithTag(this, PageId.PAGE_PORTFOLIO_GRID.getValue(), "");
					break;
				default:
					break;
				}
			} else if (mIQuoteMode.getQuoteType() == GroupType.SymbolGroup) {
				switch (rowMode) {
				case SINGLE:
					// 行情單行模式
					UserLogDispatcher.logEventWithTag(this, PageId.PAGE_QUOTE_SINGLE_LINE.getValue(), "");
					break;
				case MULTI:
					// 行情多行模式
					UserLogDispatcher.logEventWithTag(this, PageId.PAGE_QUOTE_MULTI_LINE.getValue(), "");
					break;
				case GRID:
					// 行情格陣模式
					UserLogDispatcher.logEventWithTag(this, PageId.PAGE_QUOTE_GRID.getValue(), "");
					break;
				default:
					break;
				}
			}
		}

	}

}
