/*
 * Shows a message list filtered by message category, a search keyword and a long/short direction.
 * On construction it builds the categories the user may see, splitting paid ones into a locked
 * list for users without paid membership. The selection is kept in a static set, so it survives
 * across instances until clearSelection() resets it. Each change of category or direction is
 * turned into push-message types plus a filter code and handed to the MessageListView, which runs
 * the query. The owner forwards resume, pause, stop and destroy calls so the list view and
 * keyboard watcher start and stop with it.
 */
package com.garnebex.djcoreapp.controller.message.list;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djappbase.page.PageTransition;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.model.BsFlag;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.data.pushmsg.model.xml.MsgTypeDef;
import com.garnebex.djcore.data.pushmsg.model.xml.SubMsgType;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.message.PushMsgListener;
import com.garnebex.djcoreapp.controller.alert.list.PushMsgUtil;
import com.garnebex.djcoreapp.controller.messagetype.SelectMessageTypeView;
import com.garnebex.djcoreview.util.ShadowTextWatcher;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SymbolMessagePage implements SelectMessageTypeView.ResultListener {

	private static final int FILTER_LONG_FLAG = 0x01;
	private static final int FILTER_SHORT_FLAG = 0x02;

	/**
	 * Shared by every instance; null means the next constructor selects every loaded page.
	 */
	private static Set<MessageCenterPage> mSelectedSet;

	private Context mContext;
	private ModeHost mModeHost;

	private View mContentView;
	private List<MessageCenterPage> mPageList;
	/**
	 * Pages the user may see in the type popup but cannot select without paid membership.
	 */
	private List<MessageCenterPage> mNoAuthPageList;

	/** 類別選單 */
	private View mSwitchTypeLayout;
	private TextView mTypeNameTextView;

	/** 題目搜尋 */
	private EditText mSearchEditText;
	private ImageView mSearchImageView;

	/** 作多過濾 */
	private TextView mFilterLongTextView;
	/** 作空過濾 */
	private TextView mFilterShortTextView;
	/**
	 * Bit field with 0 for no filter, 1 for long and 2 for short; the click handlers clear the
	 * other bit first, so it never holds 3.
	 */
	private int mLongShortFlag = 0x0000;

	private LinearLayout mSubPageContainer;
	private MessageListView mMsgListView;
	private PushMsgListener mUnreadListener;
	private SoftKeyboardHelper mKeyboardWatcher;

	public SymbolMessagePage(Context context, ModeHost modeHost) {
		this.mContext = context;
		this.mModeHost = modeHost;
		// Must run before initViews, because the views read mPageList and mSelectedSet.
		initState();

		this.mContentView = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.layout_symbol_message_page,
				null);

		// 鍵盤監聽
		this.mKeyboardWatcher = new SoftKeyboardHelper(mContentView, null) {
			@Override
			protected int calcKeyboardHeight(int pageHeight, Rect rect) {
				// Keyboard height is the space below the visible frame, e.g. a page of 1920 with a
				// visible bottom of 1100 gives 820.
				return pageHeight - rect.bottom;
			}
		};

		initViews();
	}

	// 清除狀態
	public static void clearSelection() {
		mSelectedSet = null;
	}

	private void initState() {
		loadPageList();

		if (mSelectedSet == null) {
			// Defaults to every loaded page when no earlier selection exists.
			mSelectedSet = new HashSet<>(mPageList);
		}
		logPageSelection(mSelectedSet, mPageList);
	}

	private void loadPageList() {
		mPageList = new ArrayList<>();
		mNoAuthPageList = new ArrayList<>();

		// Decides whether paid-only pages go to mPageList or mNoAuthPageList.
		boolean isAuthorizedUser = TradeAuthManager.getInstance2().getUserInfo().getAdviserAuthLevel().isPayedMember();
		List<MsgTypeDef> msgTypeDefList = new ArrayList<>(PushMsgRegistry.getInstance().getMsgTypes());
		for (MsgTypeDef def : msgTypeDefList) {
			// Sub-types are skipped here, so only top-level definitions become pages.
			if (def instanceof SubMsgType)
				continue;

			// A def with mEnableFlag "3.1" is kept even when isVisible() is false; any other
			// disabled def is skipped.
			if (!def.mEnableFlag.equals("3.1") && !def.isVisible()) {
				continue;
			}
			MessageCenterPage type = findPageType(def);
			// Skips definitions with no matching page and pages already added, so each page
			// appears once.
			if (type == null || mPageList.contains(type))
				continue;

			if (!type.isNeedPaidAuth() || isAuthorizedUser) {
				mPageList.add(type);
			} else {
				mNoAuthPageList.add(type);
			}
		}
	}

	private MessageCenterPage findPageType(MsgTypeDef def) {
		for (MessageCenterPage type : MessageCenterPage.values()) {
			// A page matches on its push type name; SC_Alert pages must also match the
			// definition's enable flag, so SC_Alert definitions with different flags map to
			// different pages.
			if (type.getPushMsgType().getName().equals(def.mType)) {
				if (PushMsgType.SC_Alert != type.getPushMsgType())
					return type;

				if (type.getFilterFlag().equals(def.mEnableFlag)) {
					return type;
				}
			}
		}
		return null;
	}

	private void initViews() {
		initTypeSwitch();
		initSearch();
		// The list view is built last, but the listeners registered before it only read
		// mMsgListView when an event fires.
		initFilters();
		initMessageList();
	}

	private String buildTypeNameText(Context context, Set<MessageCenterPage> set) {
		// Counts alone decide "all": a selection as large as mPageList shows the all-categories
		// text.
		if (set.size() == mPageList.size()) {
			return context.getString(AppResources.StringRes.string_message_center_page_all);
		} else {
			// Names follow mPageList order, not set order, e.g. two of three pages selected gives
			// "A、B".
			List<String> names = new ArrayList<>();
			for (MessageCenterPage type : mPageList) {
				if (set.contains(type)) {
					names.add(PushMsgUtil.getMessageText(type));
				}
			}
			return TextUtils.join("、", names);
		}
	}

	private void initTypeSwitch() {
		mSwitchTypeLayout = mContentView.findViewById(AppResources.IdRes.symbol_message_page_switchTypeLayout);
		mSwitchTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTypePopup();
			}
		});
		mTypeNameTextView = (TextView) mContentView.findViewById(AppResources.IdRes.symbol_message_page_typeNameTextView);
		mTypeNameTextView.setText(buildTypeNameText(mContext, mSelectedSet));
	}

	private void openTypePopup() {
		// The popup gets a copy, so its edits reach mSelectedSet only through onResult.
		SelectMessageTypeView popupView = new SelectMessageTypeView(mContext, new HashSet<>(mSelectedSet), mPageList,
				mNoAuthPageList);
		popupView.setResultListener(this);

		List<Integer> params = new ArrayList<>();
		// The transition is passed as its ordinal in the params list.
		params.add(PageTransition.in_right_out_right.ordinal());
		mModeHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, params, popupView.getContentView());
	}

	@Override
	public void onResult(Set<MessageCenterPage> selectedSet) {
		// Updated in place because the set is static and shared with any other instance.
		mSelectedSet.clear();
		mSelectedSet.addAll(selectedSet);

		mTypeNameTextView.setText(buildTypeNameText(mContext, mSelectedSet));
		// Re-queries with the new types while keeping the current long/short direction.
		mMsgListView.queryMessages(getSelectedMessageTypes(mSelectedSet), getTypeFilterCode(mSelectedSet),
				getFilterType());
		logPageSelection(mSelectedSet, mPageList);
	}

	private void logPageSelection(Set<MessageCenterPage> set, List<MessageCenterPage> pageList) {
		// A full selection logs one tag "1"; otherwise each selected page logs its own logger id.
		if (set.size() == pageList.size()) {
			UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_MESSAGE_CENTER.getValue(), "1");
		} else {
			for (MessageCenterPage page : set) {
				UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_MESSAGE_CENTER.getValue(),
						page.getLoggerId());
			}
		}
	}

	private void initSearch() {
		mSearchEditText = (EditText) mContentView.findViewById(AppResources.IdRes.symbol_message_page_searchEditText);
		mSearchImageView = (ImageView) mContentView.findViewById(AppResources.IdRes.symbol_message_page_searchImageView);

		mSearchEditText.addTextChangedListener(new ShadowTextWatcher(mSearchEditText));
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString();
				// The search icon shows only while the field is empty.
				mSearchImageView.setVisibility(DjHelper.isNullOrEmpty(keyword) ? View.VISIBLE : View.GONE);
				mMsgListView.setSearchKeyword(keyword);
			}
		});
		mSearchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the field hides the soft keyboard when it is already open.
				if (mKeyboardWatcher.isKeyboardOpened()) {
					mKeyboardWatcher.setKeyboardVisible(false);
				}
			}
		});
	}

	private void initFilters() {
		mFilterLongTextView = (TextView) mContentView.findViewById(AppResources.IdRes.symbol_message_page_filterLongTextView);
		mFilterLongTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BsFlag flag = BsFlag.N;

				// Clears the short bit so both directions are never active together.
				if (mFilterShortTextView.isSelected()) {
					mLongShortFlag -= FILTER_SHORT_FLAG;
					mFilterShortTextView.setSelected(false);
				}
				// Toggles long: from 0 a tap gives 1 and queries B; a second tap gives 0 and
				// queries N.
				if (isLongFilter()) {
					mLongShortFlag -= FILTER_LONG_FLAG;
					mFilterLongTextView.setSelected(false);
				} else {
					mLongShortFlag += FILTER_LONG_FLAG;
					mFilterLongTextView.setSelected(true);
					flag = BsFlag.B;
				}

				// getSelectedMessageTypes reads the updated flag, so adviser types narrow to the
				// long child.
				mMsgListView.queryMessages(getSelectedMessageTypes(mSelectedSet), getTypeFilterCode(mSelectedSet), flag);
			}
		});
		mFilterShortTextView = (TextView) mContentView.findViewById(AppResources.IdRes.symbol_message_page_filterShortTextView);
		mFilterShortTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BsFlag flag = BsFlag.N;

				// Mirrors the long handler, e.g. from 1 a tap here gives 0 then 2 and queries S.
				if (mFilterLongTextView.isSelected()) {
					mLongShortFlag -= FILTER_LONG_FLAG;
					mFilterLongTextView.setSelected(false);
				}
				if (isShortFilter()) {
					mLongShortFlag -= FILTER_SHORT_FLAG;
					mFilterShortTextView.setSelected(false);
				} else {
					mLongShortFlag += FILTER_SHORT_FLAG;
					mFilterShortTextView.setSelected(true);
					flag = BsFlag.S;
				}

				mMsgListView.queryMessages(getSelectedMessageTypes(mSelectedSet), getTypeFilterCode(mSelectedSet), flag);
			}
		});
	}

	private void initMessageList() {
		PushMsgType[] msgTypes = getSelectedMessageTypes(mSelectedSet);

		// The selected types become children of one parent type with an empty name, so the list
		// view queries them together.
		PushMsgType parentType = new PushMsgType("", PushMsgType.PushMsgEnum.SC_Variable);
		parentType.setChildren(msgTypes);
		mMsgListView = createMsgListView(mContext, parentType, getTypeFilterCode(mSelectedSet), mModeHost);
		mMsgListView.setUnreadUIListener(mUnreadListener);
		mSubPageContainer = (LinearLayout) mContentView.findViewById(AppResources.IdRes.symbol_message_page_subPageContainer);
		mSubPageContainer.addView(mMsgListView.getView());
		mSubPageContainer.requestLayout();
	}

	private String getTypeFilterCode(Set<MessageCenterPage> set) {
		boolean isContainSymbolAlert = set.contains(MessageCenterPage.SYMBOL_ALERT);
		boolean isContainPurchase = set.contains(MessageCenterPage.PURCHASE_EVENT);
		// Both or neither of SYMBOL_ALERT and PURCHASE_EVENT selected gives no filter code;
		// exactly one gives that page's flag.
		if (isContainSymbolAlert == isContainPurchase) {
			return "";
		} else if (isContainSymbolAlert) {
			return MessageCenterPage.SYMBOL_ALERT.getFilterFlag();
		} else if (isContainPurchase) {
			return MessageCenterPage.PURCHASE_EVENT.getFilterFlag();
		} else {
			return "";
		}
	}

	private PushMsgType[] getSelectedMessageTypes(Set<MessageCenterPage> set) {
		// A set, so child types shared by several pages are added once.
		Set<PushMsgType> typeSet = new HashSet<>();
		for (MessageCenterPage type : set) {
			if (type.getPushMsgType().hasChildren()) {
				// Adviser pages narrow to the long or short child when that filter is on, else
				// expand to all children.
				if (PushMsgType.SC_Investment_Adviser == type.getPushMsgType()) {
					if (isLongFilter()) {
						typeSet.add(PushMsgType.SC_Investment_Adviser_Long);
					} else if (isShortFilter()) {
						typeSet.add(PushMsgType.SC_Investment_Adviser_Short);
					} else {
						typeSet.addAll(Arrays.asList(type.getPushMsgType().getChildren()));
					}
				} else {
					typeSet.addAll(Arrays.asList(type.getPushMsgType().getChildren()));
				}
			} else {
				// Pages without children contribute their own type.
				typeSet.add(type.getPushMsgType());
			}
		}
		return typeSet.toArray(new PushMsgType[0]);
	}

	private BsFlag getFilterType() {
		// Maps the bit field to B for long, S for short and N for neither.
		return isLongFilter() ? BsFlag.B : (isShortFilter() ? BsFlag.S : BsFlag.N);
	}

	private boolean isLongFilter() {
		return ((mLongShortFlag & FILTER_LONG_FLAG) == FILTER_LONG_FLAG);
	}

	private boolean isShortFilter() {
		return ((mLongShortFlag & FILTER_SHORT_FLAG) == FILTER_SHORT_FLAG);
	}

	/**
	 * Overridable so a subclass can supply its own list view.
	 */
	protected MessageListView createMsgListView(Context context, PushMsgType parentType, String typeFlag,
			ModeHost modeHost) {
		return new MessageListView(context, parentType, typeFlag, modeHost);
	}

	public void setSearchText(String text) {
		mSearchEditText.setText(text);
	}

	public void setSearchKeyword(String keyword) {
		mSearchEditText.setText(keyword);
	}

	public void applyMessageType(PushMsgType type) {
		// Replaces the selection with every page mapped to the given type.
		Set<MessageCenterPage> selectedSet = MessageCenterPage.getPagesByType(type);

		// set.size() == 0 means type is not found
		if (!selectedSet.isEmpty()) {
			onResult(selectedSet);
		}
	}

	public void selectPage(MessageCenterPage type) {
		// Narrows the selection to one page and re-queries through onResult.
		Set<MessageCenterPage> set = new HashSet<>();
		set.add(type);
		onResult(set);
	}

	public View getView() {
		return mContentView;
	}

	public void onDestroy() {
		mMsgListView.release();
	}

	public void onResume() {
		// Keyboard listening runs only while the page is resumed.
		mKeyboardWatcher.setListening(true);
		mMsgListView.onResume();
	}

	public void onPause() {
		mKeyboardWatcher.setListening(false);
		mMsgListView.onPause();
	}

	public void onStop() {
		mMsgListView.onStop();
		// The keyboard watcher is released on stop; the list view is released in onDestroy.
		mKeyboardWatcher.release();
	}

	public void refresh() {
		mMsgListView.refresh();
	}

}
