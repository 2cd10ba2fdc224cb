/*
 * Builds the display Field for each cell of the billing quote rows. A cell can be plain or
 * multi-line text, text coloured from an XML style file, a numeric entry box, or an action button
 * that asks for confirmation in a message box before it submits an order. createColumnField and
 * createViewField first try buildViewField, which chooses by the schema name cached through
 * cacheFieldSchemaNames. When that gives nothing, they fall back to builders keyed by fid. A
 * setter must supply the QueryConfig and view listener before any of this runs, because the data
 * provider and each order handler are looked up from that config on every call. Order outcomes
 * come back through the OrderResultListener callbacks, which pick a message from the view ID and
 * from the mbPurchase flag set by the last subscription dialog.
 */
package com.garnebex.djmodebilling2.controller;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.FileStore;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.status.CancelStatus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.data.order2.OrderState;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews;
import com.garnebex.djcoreview.widget.i.SymbolField;
import com.garnebex.djcoreview.widget.i.TextField2;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.controller2.BillingViewListener;
import com.garnebex.djmodebilling2.view.adapter.BillingInfoAdapter;
import com.garnebex.djmodebilling2.widget.BillingStateButtonField;
import com.garnebex.djmodebilling2.widget.NumericEditField;
import com.garnebex.djmodebilling2.widget.TextChangeListener;
import com.garnebex.djmodebilling2.widget.TradeButtonField2;

import dj.xml.XmlUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Also serves as the order-result listener, so each order handler created in placeOrder or
 * cancelOrder reports back to this same instance.
 */
public class BillingFieldFactory implements BillingOrderHandler.OrderResultListener {

	/**SLF4J Logging*/
	private static final Logger logger = LoggerFactory.getLogger(BillingFieldFactory.class);

	/**
	 * Passed to the NumericEditField and TradeButtonField2 instances built here. Only
	 * setModelViewAndAdapter assigns it, so it stays null when only setModelAndViewController is
	 * called.
	 */
	protected BillingInfoAdapter mDataAdapter;
	/**
	 * Selects the data provider and order handler from the billing helper. Its mViewID also
	 * decides which success message onOrderResult shows.
	 */
	protected QueryConfig mModelConfig;
	/**
	 * Drives the loading indicator and the flag that lets only one error popup appear per
	 * submitted order.
	 */
	protected BillingViewListener mViewController;

	protected BillingModeBase mBillingHelper;
	protected Context mContext;
	protected StyleXmlParser mStyleXmlParser;
	/**
	 * Replaced by a fresh parse each time a style cell (fids 51000, 51001, 52600, 52601) is built.
	 * It stays null if parsing fails, and then getStyleGroup yields null.
	 */
	protected Map<String, StyleGroup> mStyleNodeMap;

	//交易結果狀態
	protected final String SUBSCRIPTION_STATUS_NOT_APPLY = "";
	/**
	 * The status values below are compared with the row's "status" value in the 50110 branch. A
	 * match on "-3" or "22" replaces the provider's description with a local string.
	 */
	protected final String SUBSCRIPTION_STATUS_OUT_OFF_APPLY_DATE = "-3";
	protected final String SUBSCRIPTION_STATUS_CANCEL_APPLY_SUCCESS = "22";
	protected final String SUBSCRIPTION_STATUS_APPLYING_NOW = "12";

	/**
	 * Starts as null and is put into the order map under "creditMima", together with the entered
	 * price, by the 51203 and 51901 confirmations.
	 */
	protected String mCreditMima = null;
	/**
	 * Shared by every row: it records whether the last confirmed subscription action was a
	 * purchase or a cancel, so the case-0 message in onOrderResult follows the most recent
	 * confirmation.
	 */
	protected boolean mbPurchase = false;
	/**
	 * Maps each fid to its simple schema id. buildViewField returns null for any fid missing here,
	 * which sends the caller on to the fid-keyed builders.
	 */
	protected SparseArray<String> mFieldSchemaNameArray = new SparseArray<String>();

	/**
	 * Takes the current activity as its Context and casts the shared billing helper to
	 * BillingModeBase. A helper of another type would throw ClassCastException here.
	 */
	public BillingFieldFactory(){
		mContext = FullScreenHelper.getActivity();
		mBillingHelper = (BillingModeBase)BillingConfigManager.getInstance().getBillingHelper();
		mStyleXmlParser = new StyleXmlParser();
	}

	public void setModelAndViewController(QueryConfig model, BillingViewListener viewListener){
		mModelConfig = model;
		mViewController = viewListener;
	}

	/**
	 * Use this form when the cells need the adapter: the numeric edit fields and quantity buttons
	 * receive mDataAdapter when they are created.
	 */
	public void setModelViewAndAdapter(QueryConfig model, BillingViewListener viewListener, BillingInfoAdapter adapter){
		mModelConfig = model;
		mViewController = viewListener;
		mDataAdapter = adapter;
	}

	/**
	 * Must run before buildViewField can match any schema. It walks every fid of every column and
	 * stores its simple id from the price cache. SparseArray.append falls back to put for keys
	 * that arrive out of order, so a repeated fid keeps the name seen last.
	 */
	public void cacheFieldSchemaNames(List<ColumnInfo> datas){
		for (int rowIdx = 0, rowCount = datas.size(); rowIdx < rowCount; rowIdx++) {
			ColumnInfo info = datas.get(rowIdx);
			for (int column = 0, n = info.mFieldArray.length; column < n; column++) {
				int fid = info.mFieldArray[column];
				mFieldSchemaNameArray.append(fid, mBillingHelper.getPriceCache().getField(fid).getSimpleId());
			}
		}
	}

	/**
	 * Looked up afresh on every call, so the result follows whatever mModelConfig is set at that
	 * moment. The config must be set first.
	 */
	public BillingDataProvider getBillingAccessor() {
		return mBillingHelper.getModelDataProvider(mModelConfig);
	}

	public Field createField(String itemQuoteID, BillingColumnType columnType, int fid, int... Idx) {
		return getBillingAccessor().getField(itemQuoteID, columnType, fid, Idx);
	}

	/**
	 * The schema-based builder is tried first, using the column view at iIdx. Only when it returns
	 * null does the fid switch in buildColumnField run.
	 */
	public Field createColumnField(String itemQuoteID, QuoteRowViews.Holder holder, BillingColumnType columnType,
			int fid, int iIdx, int... Idx) {
		Field field = null;
		field = buildViewField(itemQuoteID, columnType, holder.mColumnList.get(iIdx), fid, Idx);
		if( field == null ) {
			field = buildColumnField(itemQuoteID, columnType, holder, fid, iIdx, Idx);
		}
		return field;
	}
	/**
	 * Starts from the field already on the column. A button or edit box left there from an earlier
	 * bind is kept with its listeners, and only its tags are refreshed. Every branch reading
	 * Idx[0] needs at least one index; an empty varargs array would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	protected Field buildColumnField(String itemQuoteID, BillingColumnType columnType, QuoteRowViews.Holder holder, final int fid, final int iIdx, int... Idx)
	{
		Field field = null;
		field = holder.mColumnList.get(iIdx).getField();

		// Used only by the style branches. RIGHT is the default that the alignment switch leaves
		// in place for right-aligned columns.
		int align = Gravity.RIGHT;
		switch( fid )
		{
		case 50102:
		{
			//依狀態取得字色
			int color = getStyleColor(itemQuoteID, columnType, fid, Idx);
			MultipleLineTextField mltField = new MultipleLineTextField();

			// getStyleColor returns -1 when none of its flags equals 1, and then the field keeps
			// its default colour.
			if( color >= 0 ) {
				mltField.setOptionalColor(color);
			}
			mltField.copyFrom(new TextField(getBillingAccessor().getText(itemQuoteID, columnType, fid, Idx)));
			holder.mColumnList.get(iIdx).setField(mltField);
			return mltField;
		}
		case 50110:
		{
			//依狀態取得字色
			int color = getStyleColor(itemQuoteID, columnType, fid, Idx);

			// The status is read as a raw value, while the description comes from the formatted
			// text of the same row.
			String saStatus = getBillingAccessor().getValue(itemQuoteID, columnType, "status", Idx);
			String saStatusDesc = getBillingAccessor().getText(itemQuoteID, columnType, fid, Idx);
			MultipleLineTextField mltField = new MultipleLineTextField();

			if(saStatus.contentEquals(SUBSCRIPTION_STATUS_OUT_OFF_APPLY_DATE)) saStatusDesc = mContext.getResources().getString(BillingResources.string.trade_billing_st_subscription_status_out_of_date);
			else if(saStatus.contentEquals(SUBSCRIPTION_STATUS_CANCEL_APPLY_SUCCESS)) saStatusDesc = mContext.getResources().getString(BillingResources.string.trade_billing_st_subscription_status_cancel_success);

			if( color >= 0 ) {
				mltField.setOptionalColor(color);
			}
			mltField.copyFrom(new TextField(saStatusDesc));
			holder.mColumnList.get(iIdx).setField(mltField);
			return mltField;
		}
		case 50111:
		case 50123:
		{
			//依狀態取得字色
			int color = getStyleColor(itemQuoteID, columnType, fid, Idx);

			// Both flags come from the row at Idx[0]. When both are 0 the cell shows empty text
			// instead of a button.
			int canOrder = getBillingAccessor().getInt(itemQuoteID, columnType, "canOrder", Idx[0]);
			int canDelete = getBillingAccessor().getInt(itemQuoteID, columnType, "canDelete", Idx[0]);

			if( canOrder == 0 && canDelete == 0 )
			{
				field = new TextField("");
				holder.mColumnList.get(iIdx).setField(field);
				return field;
			}

			// A new button gets its label, listener and colour only here. A reused button keeps
			// those from when it was built.
			if (!(field instanceof BillingStateButtonField)) {
				// The purchase label is chosen only when canOrder is exactly 1. Any other value,
				// for example 2, shows the cancel label.
				String strText = ( 1 == canOrder ) ?
						mContext.getResources().getString(BillingResources.string.trade_billing_st_subscription_purchase) :
							mContext.getResources().getString(BillingResources.string.trade_billing_st_subscription_cancel);

						BillingStateButtonField actionButton = new BillingStateButtonField(mContext);
						field = actionButton;

						actionButton.setDisplayName(strText);
						actionButton.setClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String msgTitle = mContext.getResources().getString(BillingResources.string.trade_billing_st_subscription_dialog_title);
								// Unlike the label, this test and the one in the result callback
								// treat any nonzero canOrder as a purchase.
								String msgContext = canOrder != 0 ?
										mContext.getResources().getString(BillingResources.string.trade_billing_st_subscription_dialog_purchase) :
											mContext.getResources().getString(BillingResources.string.trade_billing_st_subscription_dialog_cancel);

										final MessageBox box = MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false);
										box.setType(MessageBox.MessageType.MB_OKCANCEL)
										.setTitleWithSeparator(msgTitle, Gravity.CENTER, false)
										.setMessage(msgContext, Gravity.CENTER)
										.setButtonText(MessageBox.ButtonType.OK, BillingResources.string.messageBoxConfirm)
										.setButtonText(MessageBox.ButtonType.CANCEL, BillingResources.string.messageBoxCancel)
										.buildAndShow()
										.setResultCallback(new MessageBox.ResultCallback() {
											@Override
											public void onResult(MessageBox.DialogResult result, Object extra) {
												if( result == MessageBox.DialogResult.IDOK){
													// mbPurchase is set before the order is sent so that
													// onOrderResult, case 0, can tell a purchase success
													// from a cancel success. Purchase goes through
													// placeOrder and cancel through cancelOrder, which
													// calls modifyOrder; neither passes an order map.
													if( canOrder != 0 ) {
														//執行申購交易
														mbPurchase = true;
														placeOrder(Idx[0], null);
													}else {
														//執行解約交易
														mbPurchase = false;
														cancelOrder(Idx[0], null);
													}
												}
											}
										});
							}
						});

						if( color >= 0 ) {
							actionButton.setOptionalColor(color);
						}
			}


			holder.mColumnList.get(iIdx).setField(field);
			return field;
		}
		// These fids only need the provider's text wrapped in a multi-line field, with no colour
		// or action.
		case 50200:
		case 50900:
		case 50933:
		case 51101:
		case 51107:
		case 51301:
		case 51303:
		case 51305:
		case 51503:
		case 52001:
		case 52003:
		case 52005:
		{
			MultipleLineTextField mltField = new MultipleLineTextField();
			mltField.copyFrom(new TextField(getBillingAccessor().getText(itemQuoteID, columnType, fid, Idx)));

			holder.mColumnList.get(iIdx).setField(mltField);
			return mltField;
		}

		// For Style
		case 51000:
		case 52600:
		{
			int Idx_StyleId;

			// The style id is read from a companion fid: 52600 reads 52602 and 51000 reads 51002.
			Idx_StyleId = fid == 52600 ? 52602 : 51002;
			// The style file is read and parsed again for each such cell. When it is missing or
			// unreadable the map becomes null, buildStyledText returns null, and the plain-text
			// branch below is used.
			mStyleNodeMap = mStyleXmlParser.parseStyles();
			String strMsg = getBillingAccessor().getText(itemQuoteID, columnType, fid, Idx);
			String strStyleID = getBillingAccessor().getText(itemQuoteID, columnType, Idx_StyleId, Idx);

			TextField2 field2 = buildStyledText(strMsg, strStyleID);
			if( field2 != null )
			{
				// LEFT maps to Gravity.LEFT, RIGHT keeps the initial Gravity.RIGHT, and any other
				// alignment becomes CENTER. Vertical centring is then ORed in, so a LEFT column
				// gets Gravity.LEFT | Gravity.CENTER_VERTICAL.
				switch (holder.mColumnList.get(iIdx).getHAlignment()) {
				case LEFT:	align = Gravity.LEFT; 	 break;
				case RIGHT: break;
				default: align = Gravity.CENTER; break;
				}
				align = align | Gravity.CENTER_VERTICAL;
				field2.setGravity(align);

				holder.mColumnList.get(iIdx).setField(field2);
				return field2;

			}else {
				MultipleLineTextField field3 = new MultipleLineTextField();
				field3.copyFrom(new TextField(strMsg));
				holder.mColumnList.get(iIdx).setField(field3);
				return field3;
			}
		}
		case 51001:
		case 52601:
		{
			int Idx_StyleId;

			// Same as the 51000/52600 branch except the companion fids (52603 and 51003), and the
			// message comes from the field's raw value rather than its formatted text.
			Idx_StyleId = fid == 52601 ? 52603 : 51003;
			mStyleNodeMap = mStyleXmlParser.parseStyles();
			String strMsg = getBillingAccessor().getField(itemQuoteID, columnType, fid, Idx).value;
			String strStyleID = getBillingAccessor().getText(itemQuoteID, columnType, Idx_StyleId, Idx);

			TextField2 field2 = buildStyledText(strMsg, strStyleID);
			if( field2 != null )
			{
				switch (holder.mColumnList.get(iIdx).getHAlignment()) {
				case LEFT:	align = Gravity.LEFT; 	 break;
				case RIGHT: break;
				default: align = Gravity.CENTER; break;
				}
				align = align | Gravity.CENTER_VERTICAL;
				field2.setGravity(align);

				holder.mColumnList.get(iIdx).setField(field2);
				return field2;

			}else {
				MultipleLineTextField field3 = new MultipleLineTextField();
				field3.copyFrom(new TextField(strMsg));
				holder.mColumnList.get(iIdx).setField(field3);
				return field3;
			}
		}
		case 51202:
		{
			//if can not order then dont using column
			BillingModeBase helper = mBillingHelper;
			// The cell is shown only when canOrderOnView is true, which here means a non-null
			// column view and a row "canApply" value of exactly 1. A missing helper hides it too.
			// The empty field is returned without being stored on the column.
			boolean canOrderOnView = helper != null ?
					canOrderOnView(itemQuoteID, helper.getCurrentAccount(), columnType, holder.mColumnList.get(iIdx), Idx) : false;
					if( !(canOrderOnView) ) {
						return new TextField("");
					}

					if( !(field instanceof NumericEditField) )
					{
						NumericEditField editTextField = new NumericEditField(mContext);
						field = editTextField;
						editTextField.setDataAdapter(mDataAdapter);
						// Runs on each edit. It looks up both the edit field and the state button
						// through the root view's tags, so it works in whichever order this cell
						// and the 51203/51901 button cell are built, and it does nothing until the
						// button has been tagged. The button is enabled only while the text is
						// non-empty.
						editTextField.setTextChangeListener(new TextChangeListener(){

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								NumericEditText numericEditText = ((NumericEditField)holder.mRootView.getTag(BillingResources.id.id_billing_online_credit_edittext_field)).getEditText();
								BillingStateButtonField stateButton = (BillingStateButtonField)holder.mRootView.getTag(BillingResources.id.id_billing_online_credit_state_button_field);
								if( stateButton == null || numericEditText == null ) return;

								if( !numericEditText.getText().toString().equals("") ){
									stateButton.setButtonEnabled(true);
								}else {
									stateButton.setButtonEnabled(false);
								}
							}
						});
					}
					holder.mColumnList.get(iIdx).setField(field);

					NumericEditField numericEdit = (NumericEditField)field;
					// Set on every bind, including reused fields, so the keyboard allows only
					// digits and a decimal point.
					numericEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

					// Lets the button's confirmation handler in the same row find this edit field
					// through the root view.
					holder.mRootView.setTag(BillingResources.id.id_billing_online_credit_edittext_field, field);
					// The tags carry the row's root view, the fid, the anchor field and the row
					// index Idx[0] on the edit view.
					numericEdit.setEditTag(BillingResources.id.id_quote_tag_hit_cell, holder.mRootView);
					numericEdit.setEditTag(BillingResources.id.id_quote_tag_fid, fid);
					numericEdit.setEditTag(BillingResources.id.id_quote_tag_anchor_view, field);
					numericEdit.setEditTag(BillingResources.id.id_quote_tag_data_index, Idx[0]);
					return field;
		}
		case 51203:
		{
			//if can not order then dont using column
			BillingModeBase helper = mBillingHelper;
			// Gated by the row's "canApply" value being exactly 1 and by a non-null column view.
			// Otherwise the empty field is returned without being stored.
			boolean canApplyOnView = helper != null ?
					canApplyOnView(itemQuoteID, helper.getCurrentAccount(), columnType, holder.mColumnList.get(iIdx), Idx) : false;
					if( !(canApplyOnView) ) {
						return new TextField("");
					}

					if( !(field instanceof BillingStateButtonField) )
					{
						BillingStateButtonField actionButton = new BillingStateButtonField(mContext);
						field = actionButton;

						actionButton.setDisplayName(mContext.getResources().getString(BillingResources.string.string_trade_billing_margin_withdrawing_action_btn));
						actionButton.setClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								// Clicks do nothing while the button is disabled. The text
								// listener on the row's edit field enables it once text has been
								// entered.
								if( actionButton.isButtonEnabled() ){
									final MessageBox billingConfirm_msgbox = MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false);
									billingConfirm_msgbox.setType(MessageBox.MessageType.MB_YESNO)
									.setTitleWithSeparator(mContext.getResources().getString(BillingResources.string.string_trade_billing_margin_withdrawing_msgbox_title),
											Gravity.CENTER, false)
											.setMessage(mContext.getResources().getString(BillingResources.string.string_trade_billing_margin_withdrawing_msgbox_msg),
													Gravity.CENTER)
													.setButtonText(MessageBox.ButtonType.OK, BillingResources.string.messageBoxConfirm)
													.setButtonText(MessageBox.ButtonType.CANCEL, BillingResources.string.messageBoxCancel)
													.buildAndShow()
													.setResultCallback(new MessageBox.ResultCallback(){
														@Override
														public void onResult(MessageBox.DialogResult result, Object extra) {
															// This dialog is of type MB_YESNO, so acceptance
															// arrives as IDYES.
															if( result == MessageBox.DialogResult.IDYES)
															{
																// Assumes the same row also built a 51202 or 51900
																// edit cell, since the edit field is found only
																// through this root-view tag.
																NumericEditField numericEdit = (NumericEditField)holder.mRootView.getTag(BillingResources.id.id_billing_online_credit_edittext_field);
																double dPrice = numericEdit.getDoubleValue();
																HashMap<String, String> mod = new HashMap<String, String>();
																// The double is turned into a string, so an entry of
																// 1500 is sent as "1500.0".
																mod.put("price", String.valueOf(dPrice));
																mod.put("creditMima", mCreditMima);

																placeOrder(Idx[0], mod);
																// The entry is cleared and the keyboard closed after
																// the order has been handed to placeOrder.
																numericEdit.clear();
																numericEdit.closeKeyboard();
															}
														}
													});
								}
							}

						});
					}

					holder.mColumnList.get(iIdx).setField(field);

					// Stored on the root view so the edit field's text listener can enable or
					// disable this button.
					holder.mRootView.setTag(BillingResources.id.id_billing_online_credit_state_button_field, field);
					BillingStateButtonField actionButton = (BillingStateButtonField)field;
					actionButton.setButtonTag(BillingResources.id.id_quote_tag_hit_cell, holder.mRootView);
					actionButton.setButtonTag(BillingResources.id.id_quote_tag_fid, fid);
					actionButton.setButtonTag(BillingResources.id.id_quote_tag_anchor_view, field);
					actionButton.setButtonTag(BillingResources.id.id_quote_tag_data_index, Idx[0]);
					return field;
		}
		// Works like 51203, except that the dialog is MB_OKCANCEL and accepts IDOK, and the label
		// is set after the listener.
		case 51901:
		{
			//if can not order then dont using column
			BillingModeBase helper = mBillingHelper;
			boolean canApplyOnView = helper != null ?
					canApplyOnView(itemQuoteID, helper.getCurrentAccount(), columnType, holder.mColumnList.get(iIdx), Idx) : false;
					if( !(canApplyOnView) ) {
						return new TextField("");
					}

					if( !(field instanceof BillingStateButtonField) )
					{
						BillingStateButtonField actionButton = new BillingStateButtonField(mContext);
						field = actionButton;

						actionButton.setClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								if( actionButton.isButtonEnabled() ){
									final MessageBox billingConfirm_msgbox = MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false);
									billingConfirm_msgbox.setType(MessageBox.MessageType.MB_OKCANCEL).
									setTitleWithSeparator(mContext.getResources().getString(BillingResources.string.string_trade_billing_margin_withdrawing_msgbox_title),
											Gravity.CENTER, false)
											.setMessage(mContext.getResources().getString(BillingResources.string.string_trade_billing_margin_withdrawing_msgbox_msg),
													Gravity.CENTER)
													.setButtonText(MessageBox.ButtonType.OK, BillingResources.string.messageBoxConfirm)
													.setButtonText(MessageBox.ButtonType.CANCEL, BillingResources.string.messageBoxCancel)
													.buildAndShow()
													.setResultCallback(new MessageBox.ResultCallback() {
														@Override
														public void onResult(MessageBox.DialogResult result, Object extra) {
															// With MB_OKCANCEL, acceptance arrives as IDOK
															// rather than IDYES.
															if( result == MessageBox.DialogResult.IDOK )
															{
																NumericEditField numericEdit = (NumericEditField)holder.mRootView.getTag(BillingResources.id.id_billing_online_credit_edittext_field);
																// Reads the value through getDoubleValue, as
																// 51203 does.
																double dPrice = numericEdit.getDoubleValue();
																HashMap<String, String> mod = new HashMap<String, String>();
																mod.put("price", String.valueOf(dPrice));
																mod.put("creditMima", mCreditMima);

																placeOrder(Idx[0], mod);
																numericEdit.clear();
																numericEdit.closeKeyboard();
															}
														}
													});
								}
							}
						});
						actionButton.setDisplayName(mContext.getResources().getString(BillingResources.string.string_trade_billing_margin_withdrawing_action_btn));
					}
					holder.mColumnList.get(iIdx).setField(field);

					holder.mRootView.setTag(BillingResources.id.id_billing_online_credit_state_button_field, field);
					BillingStateButtonField actionButton = (BillingStateButtonField)field;
					actionButton.setButtonTag(BillingResources.id.id_quote_tag_hit_cell, holder.mRootView);
					actionButton.setButtonTag(BillingResources.id.id_quote_tag_fid, fid);
					actionButton.setButtonTag(BillingResources.id.id_quote_tag_anchor_view, field);
					actionButton.setButtonTag(BillingResources.id.id_quote_tag_data_index, Idx[0]);
					return field;
		}
		// Works like 51202, except that the adapter is attached after the text listener instead of
		// before it.
		case 51900:
		{
			//if can not order then dont using column
			BillingModeBase helper = mBillingHelper;
			boolean canOrderOnView = helper != null ?
					canOrderOnView(itemQuoteID, helper.getCurrentAccount(), columnType, holder.mColumnList.get(iIdx), Idx) : false;
					if( !(canOrderOnView) ) {
						return new TextField("");
					}

					if( !(field instanceof NumericEditField) )
					{
						// A new edit field gets its text listener and adapter only here; a reused
						// one keeps them.
						NumericEditField editTextField = new NumericEditField(mContext);
						field = editTextField;
						editTextField.setTextChangeListener(new TextChangeListener(){

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								NumericEditText numericEditText = ((NumericEditField)holder.mRootView.getTag(BillingResources.id.id_billing_online_credit_edittext_field)).getEditText();
								BillingStateButtonField stateButton = (BillingStateButtonField)holder.mRootView.getTag(BillingResources.id.id_billing_online_credit_state_button_field);
								if( stateButton == null || numericEditText == null ) return;

								if( !numericEditText.getText().toString().equals("") ){
									stateButton.setButtonEnabled(true);
								}else {
									stateButton.setButtonEnabled(false);
								}
							}
						});
						editTextField.setDataAdapter(mDataAdapter);
					}

					holder.mColumnList.get(iIdx).setField(field);

					NumericEditField numericEdit = (NumericEditField)field;
					numericEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

					holder.mRootView.setTag(BillingResources.id.id_billing_online_credit_edittext_field, field);
					numericEdit.setEditTag(BillingResources.id.id_quote_tag_hit_cell, holder.mRootView);
					numericEdit.setEditTag(BillingResources.id.id_quote_tag_fid, fid);
					numericEdit.setEditTag(BillingResources.id.id_quote_tag_anchor_view, field);
					numericEdit.setEditTag(BillingResources.id.id_quote_tag_data_index, Idx[0]);
					return field;
		}
		// Shown only when the row's "canModify" value is above 0. On OK the order goes out with a
		// null map, so no price is attached.
		case 51300:
		case 52000:
		{
			//if can not order then dont using column
			if((getBillingAccessor().getInt(itemQuoteID, columnType, "canModify", Idx[0])) <= 0) {
				return new TextField("");
			}

			if( !(field instanceof BillingStateButtonField) )
			{
				BillingStateButtonField actionButton = new BillingStateButtonField(mContext);
				field = actionButton;

				actionButton.setDisplayName(mContext.getResources().getString(BillingResources.string.string_trade_billing_intraday_cancel_btn));
				actionButton.setClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
						.setType(MessageBox.MessageType.MB_OKCANCEL)
						.setTitleWithSeparator(mContext.getResources().getString(BillingResources.string.string_trade_billing_intraday_msgbox_title), Gravity.CENTER, false)
						.setMessage(mContext.getResources().getString(BillingResources.string.string_trade_billing_intraday_msgbox_msg), Gravity.CENTER)
						.setButtonText(MessageBox.ButtonType.OK, BillingResources.string.messageBoxConfirm)
						.setButtonText(MessageBox.ButtonType.CANCEL, BillingResources.string.messageBoxCancel)
						.buildAndShow()
						.setResultCallback(new MessageBox.ResultCallback() {
							@Override
							public void onResult(MessageBox.DialogResult result, Object extra) {
								if( result == MessageBox.DialogResult.IDOK)
								{
									placeOrder(Idx[0], null);
								}
							}
						});
					}
				});
			}

			holder.mColumnList.get(iIdx).setField(field);

			holder.mRootView.setTag(BillingResources.id.id_billing_online_credit_state_button_field, field);
			BillingStateButtonField actionButton = (BillingStateButtonField)field;
			actionButton.setButtonTag(BillingResources.id.id_quote_tag_hit_cell, holder.mRootView);
			actionButton.setButtonTag(BillingResources.id.id_quote_tag_fid, fid);
			actionButton.setButtonTag(BillingResources.id.id_quote_tag_anchor_view, field);
			actionButton.setButtonTag(BillingResources.id.id_quote_tag_data_index, Idx[0]);
			return field;
		}
		}

		// Reached for any fid not handled above, which lets the caller know no column field was
		// built.
		return null;
	}
	/**
	 * Same two-stage lookup as createColumnField, but for a standalone view. The fallback covers
	 * only fids 50900, 50933 and 51503.
	 */
	public Field createViewField(String itemQuoteID, FieldTextView view, int fid, BillingColumnType columnType, int... itemIdx) {
		Field field = buildViewField(itemQuoteID, columnType, view, fid, itemIdx);
		if( field == null ) {
			field = buildMultiLineField(itemQuoteID, columnType, view, fid, itemIdx);
		}
		return field;
	}

	/**
	 * Returns null both when the fid has no cached schema and when its schema matches none of the
	 * groups below, in which case the caller's fallback runs.
	 */
	protected Field buildViewField(String itemQuoteID, BillingColumnType columnType, final FieldTextView view, int fid, int... itemIdx) {
		Field field = null;
		String schema = mFieldSchemaNameArray.get(fid);
		if(schema == null) return null;
		String text = getBillingAccessor().getText(itemQuoteID, columnType, fid, itemIdx);

		// Symbol names get fixed name and id colours. The field is also tagged on the view for the
		// symbol popup menu.
		if(schema.equals("commName1Desc") || schema.equals("commName2Desc") || schema.equals("commNameDesc")) {
			SymbolField symbolField = new SymbolField(mContext, text);
			symbolField.setNameColor(ViewUtils.getColor(mContext, BillingResources.color.color_default_white));
			symbolField.setIdColor(ViewUtils.getColor(mContext, BillingResources.color.color_default_FFB3B3B3));
			field = symbolField;
			view.setField(field);
			view.setTag(BillingResources.id.id_billing_symbol_menu_popup_field, field);
			symbolField.setAlignment(view.getHAlignment());
		} else if(schema.equals("orderTypeDesc") || schema.equals("orderType1Desc") || schema.equals("orderType2Desc")) {
			field = new MultipleLineTextField();
			((MultipleLineTextField)field).copyFrom(new TextField(text));
			view.setField(field);
		} else if(schema.equals("orderKindDesc") || schema.equals("orderKind1Desc") || schema.equals("orderKind2Desc")) {
			field = new MultipleLineTextField();
			((MultipleLineTextField)field).copyFrom(new TextField(text));
			view.setField(field);
		} else if(schema.equals("qtyDesc") || schema.equals("tqtyBDesc") || schema.equals("tqtySDesc") || schema.equals("qty1Desc") || schema.equals("qty2Desc")) {
			// Only the presence of "qtyOffset" is checked here; its amount is compared below.
			boolean isExistQtyOffset = getBillingAccessor().findValue(itemQuoteID, columnType, "qtyOffset", itemIdx) != null ? true : false;

			field = getBillingAccessor().getField(itemQuoteID, columnType, fid, itemIdx);

			// 有可用數量時以按鈕顯示
			if( isExistQtyOffset && (getBillingAccessor().getDecimal(itemQuoteID, columnType, "qtyOffset", itemIdx)).compareTo(new BigDecimal(0)) > 0  ) {
				TradeButtonField2 tradeButtonField = new TradeButtonField2(mContext);
				field = tradeButtonField;
				// The label is the raw value under the schema name, not the formatted text.
				tradeButtonField.setDisplayName(getBillingAccessor().getValue(itemQuoteID, columnType, schema, itemIdx));
				tradeButtonField.setDataAdapter(mDataAdapter);
				view.setHAlignment(HorizontalAlignment.CENTER);
				view.setField(field);

				view.setTag(BillingResources.id.id_billing_order_trade_button_field, field);
				tradeButtonField.setButtonTag(BillingResources.id.id_billing_order_trade_button_field, field);
				tradeButtonField.setButtonTag(BillingResources.id.id_quote_tag_hit_cell, view);
				tradeButtonField.setButtonTag(BillingResources.id.id_quote_tag_fid, fid);
				// The anchor tag points at the inner button rather than the field wrapper.
				tradeButtonField.setButtonTag(BillingResources.id.id_quote_tag_anchor_view, tradeButtonField.getButton());
				tradeButtonField.setButtonTag(BillingResources.id.id_quote_tag_data_index, itemIdx[0]);
			}else {
				if( isExistQtyOffset ) view.setHAlignment(HorizontalAlignment.RIGHT);
				view.setField(field);
			}
		}
		return field;
	}

	protected Field buildMultiLineField(String itemQuoteID, BillingColumnType columnType, FieldTextView view, int fid, int... itemIdx) {
		// This starting value is never returned. Each matched fid gets a new field, and all others
		// give null.
		Field field = view.getField();

		switch ( fid ) {
		case 50900:
		case 50933:
		case 51503:{
			field = new MultipleLineTextField();
			((MultipleLineTextField)field).copyFrom(new TextField(getBillingAccessor().getText(itemQuoteID, columnType, fid, itemIdx)));
			view.setField(field);
			return field;
		}
		default:
			break;
		}

		return null;
	}


	/**
	 * Priority order is canOrder, then canDelete, then isWinTheLot, and each flag must be exactly
	 * 1. For example, canOrder 0, canDelete 1 and isWinTheLot 1 give the CANDELETE colour. When no
	 * flag is 1 it returns -1.
	 */
	protected int getStyleColor(String itemQuoteID, BillingColumnType columnType, int fid, int... Idx)
	{
		int canOrder = getBillingAccessor().getInt(itemQuoteID, columnType, "canOrder", Idx[0]);
		int canDelete = getBillingAccessor().getInt(itemQuoteID, columnType, "canDelete", Idx[0]);
		int win_the_lot = getBillingAccessor().getInt(itemQuoteID, columnType, "isWinTheLot", Idx[0]);

		if( 1 == canOrder ) {
			return BillingResources.color.color_BILLING_SUBSCRIPTION_FIELDTEXT_CANORDER;
		}else if( 1 == canDelete ) {
			return BillingResources.color.color_BILLING_SUBSCRIPTION_FIELDTEXT_CANDELETE;
		}else if( 1 == win_the_lot ) {
			return BillingResources.color.color_BILLING_SUBSCRIPTION_FIELDTEXT_WIN_THE_LOT;
		}

		return -1;
	}

	/**
	 * True only when the row's "canApply" value is exactly 1. A value of 2 or 0 gives false.
	 */
	protected boolean canApply(String itemQuoteID, TradeAccount account, BillingColumnType columnType, int... Idx) {
		int iCanApplyValue = getBillingAccessor().getInt(itemQuoteID, columnType, "canApply", Idx[0]);
		return iCanApplyValue == 1 ? true : false;
	}

	protected boolean canApplyOnView(String itemQuoteID, TradeAccount account, BillingColumnType columnType, View view, int... Idx) {
		if( view == null ) return false;
		return canApply(itemQuoteID, account, columnType, Idx);
	}

	/**
	 * Delegates to canApply exactly as canApplyOnView does, so both gates read the row's
	 * "canApply" value.
	 */
	protected boolean canOrderOnView(String itemQuoteID, TradeAccount account, BillingColumnType columnType, View view, int... Idx) {
		if( view == null ) return false;
		return canApply(itemQuoteID, account, columnType, Idx);
	}

	/**
	 * Each call creates a new order handler with this instance as its listener. Clearing the popup
	 * flag first lets one error message show for this order. When the handler returns false the
	 * loading indicator is hidden at once.
	 */
	protected void placeOrder(final int itemZeroIdx, final HashMap<String, String> mod) {
		mViewController.showLoading(true);
		mViewController.setPopupErrMsg(false);
		final BillingOrderHandler modelAgent = mBillingHelper.createTradeFieldModel(mModelConfig);
		modelAgent.setOrderResultListener(this);
		boolean result = modelAgent.placeOrder(itemZeroIdx, mod);
		if(result != true) mViewController.showLoading(false);
	}

	/**
	 * Same sequence as placeOrder, but the handler's modifyOrder is called.
	 */
	protected void cancelOrder(final int itemZeroIdx, final HashMap<String, String> mod) {
		mViewController.showLoading(true);
		mViewController.setPopupErrMsg(false);
		final BillingOrderHandler modelAgent = mBillingHelper.createTradeFieldModel(mModelConfig);
		modelAgent.setOrderResultListener(this);
		boolean result = modelAgent.modifyOrder(itemZeroIdx, mod);
		if(result != true) mViewController.showLoading(false);
	}

	/**
	 * Acts only when the state is OK. The view ID picks the message: 1005 uses mbPurchase to
	 * choose between the purchase and cancel texts, 2052 and 3052 share one text, and 2053 and
	 * 3053 share another. Any other view ID maps to -1 and shows nothing.
	 */
	@Override
	public void onOrderResult(final String itemQuoteID, boolean isLocal, OrderResponse response) {
		logger.debug("onOrderResult {} is {}.", mModelConfig.mViewID, response.stateMsg);
		if(response.state == OrderState.OK) {
			int id = -1;
			switch (mModelConfig.mViewID) {
			case "BILLING_2052": id = 1; break;
			case "BILLING_3052": id = 3; break;
			case "BILLING_2053": id = 2; break;
			case "BILLING_1005": id = 0; break;
			case "BILLING_3053": id = 4; break;
			}

			switch (id) {
			case 0: {
				if( mbPurchase ) {
					MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(),
							FullScreenHelper.getActivity().getString(BillingResources.string.string_billing_subscription_ready_msg), true);
				}else {
					MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(),
							FullScreenHelper.getActivity().getString(BillingResources.string.string_billing_subscription_cancel_ready_msg), true);
				}
				break;
			}
			case 1:{
				MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(),
						FullScreenHelper.getActivity().getString(BillingResources.string.string_billing_withdraw_send_ok), true);
				break;
			}
			case 2:
			case 4:{
				MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(),
						FullScreenHelper.getActivity().getString(BillingResources.string.string_billing_withdraw_cancel_ok), true);
				break;
			}
			case 3: MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(),
					FullScreenHelper.getActivity().getString(BillingResources.string.string_billing_withdraw_send_ok), true);
			break;
			}
		}
	}

	@Override
	public void onOrderError(CancelStatus status) {
		logger.debug("onOrderCancel = {}", status);
	}

	@Override
	public void onOrderCompleted(String title, String message) {
		logger.error("onOrderError code = {}, msg = {}", title, message);
		if( mViewController.isPopupErrMsgShown() == false )
		{
			mViewController.setPopupErrMsg(true);
			final String errMsg = String.format("%s(%s)", message, title);
			MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), errMsg, true);
		}
	}

	/**
	 * Returns the group stored under GLOBAL_ID for any argument. It is null until parseStyles has
	 * succeeded at least once.
	 */
	public StyleGroup getStyleGroup(String strServiceId) {
		if(mStyleNodeMap != null){
			return mStyleNodeMap.get(StyleXmlParser.GLOBAL_ID);
		}
		return null;
	}

	/**
	 * A style group: its id and the StyleInfo entries keyed by style id.
	 */
	public class StyleGroup {
		public String id;
		public Map<String, StyleInfo> styleMap;
	}
	/**
	 * A style entry: its id and its colour string, later passed to Color.parseColor.
	 */
	public class StyleInfo {
		public String id;
		public String frontColor;
	}
	private class StyleXmlParser{
		static final String GLOBAL_ID = "";
		static final String NODE_SERVICES = "Services";
		static final String NODE_MODEL = "Model";
		static final String NODE_STYLE = "Style";
		static final String ATTR_ID = "id";
		static final String ATTR_FRONTCOLOR = "frontColor";

		/**
		 * Reads the file named by NODE_STYLE from the current account's FileStore and decodes it
		 * with the platform default charset. Any exception, such as a missing account, unreadable
		 * XML or a missing attribute, is swallowed and gives null, as does a null FileStore.
		 */
		public Map<String, StyleGroup> parseStyles(){
			try {
				FileStore fileStore = AppContextHolder.getFileStore(mBillingHelper.getCurrentAccount().getTSID());
				if (fileStore != null) {
					byte[] bytes = fileStore.readFileContent(NODE_STYLE);
					String xmlData = new String(bytes);
					return parseStyleElements(XmlUtil.parseXml(xmlData).getDocumentElement());
				}
			} catch (Exception e) {}
			return null;
		}

		/**
		 * Only direct children of the root are examined. Services nodes become groups keyed by
		 * their id, and Style nodes at this level go into a global group created on first use. A
		 * later entry with the same id replaces an earlier one.
		 */
		private Map<String, StyleGroup> parseStyleElements(Element docEl) throws Exception{
			Map<String, StyleGroup> styleNodeMap = new HashMap<String, StyleGroup>();
			NodeList nodeList = docEl.getChildNodes();
			for (int idx = 0; idx<nodeList.getLength(); idx++){
				Node ttNode = nodeList.item(idx);
				if (ttNode.getNodeName().equalsIgnoreCase(NODE_SERVICES)){
					StyleGroup group = parseServiceNode(ttNode);
					if (group != null){
						styleNodeMap.put(group.id, group);
					}
				}
				else if (ttNode.getNodeName().equalsIgnoreCase(NODE_STYLE)){
					StyleGroup group = styleNodeMap.get(StyleXmlParser.GLOBAL_ID);
					if (group == null){
						group = new StyleGroup();
						group.styleMap = new HashMap<String, StyleInfo>();
						group.id = StyleXmlParser.GLOBAL_ID;
						styleNodeMap.put(StyleXmlParser.GLOBAL_ID, group);
					}
					StyleInfo info = parseStyleNode(ttNode);
					group.styleMap.put(info.id, info);
				}
			}
			return styleNodeMap;
		}

		// <Services id="...">  <Model> <Style>
		private StyleGroup parseServiceNode(Node node) throws Exception {
			// The id attribute is required; without it getNodeValue is called on null and the
			// exception aborts the whole parse. Only Style nodes nested inside Model are
			// collected.
			StyleGroup group = new StyleGroup();
			group.styleMap = new HashMap<String, StyleInfo>();
			Node idNode = node.getAttributes().getNamedItem(StyleXmlParser.ATTR_ID);
			group.id = idNode.getNodeValue();

			NodeList nodeList = node.getChildNodes();
			for (int idx = 0; idx<nodeList.getLength(); idx++){
				Node ttNode = nodeList.item(idx);
				if (ttNode.getNodeName().equalsIgnoreCase(NODE_MODEL)) {
					NodeList chnodeList = ttNode.getChildNodes();
					for (int idx2 = 0; idx2 < chnodeList.getLength(); idx2++){
						Node styleNode = chnodeList.item(idx2);
						if (styleNode.getNodeName().equalsIgnoreCase(NODE_STYLE)) {
							StyleInfo info = parseStyleNode(styleNode);
							group.styleMap.put(info.id, info);
						}
					}
				}
			}
			return group;
		}

		// <Style id="..." frontColor="..." />
		private StyleInfo parseStyleNode(Node node) throws Exception {
			// Both the id and frontColor attributes are required. A missing one throws, which
			// parseStyles turns into a null map.
			StyleInfo info = new StyleInfo();

			Node idNode = node.getAttributes().getNamedItem(StyleXmlParser.ATTR_ID);
			info.id = idNode.getNodeValue();

			Node fcNode = node.getAttributes().getNamedItem(StyleXmlParser.ATTR_FRONTCOLOR);
			info.frontColor = fcNode.getNodeValue();

			return info;
		}
	}

	/**
	 * Returns null when no style group is loaded, so the callers fall back to plain multi-line
	 * text. If the style id has no entry, or its colour string cannot be parsed, the exception
	 * path below colours the text with the theme's field foreground instead.
	 */
	protected TextField2 buildStyledText(String strMsg, String strStyleID){
		StyleGroup group = getStyleGroup(strStyleID);
		TextField2 field = null;
		if( group==null )
			return field;
		try{
			field = new TextField2(mContext, strMsg);
			// Sizing comes from a fixed resource string, with room for two lines and UI font 2.
			field.setEstimateWidth(mContext.getResources().getString(BillingResources.string.estWidthText_Text_4));
			field.setLineNum(2.0f);
			field.setUIFont(2);

			StyleInfo info = group.styleMap.get(strStyleID);
			field.setTextColor(Color.parseColor(info.frontColor));
		}catch(Exception e){
			// 樣式色碼無效時改用主題前景色
			ThemeManager tm = ThemeManager.getInstance();
			if( tm != null && field != null )
				field.setTextColor(tm.getFieldColor(0).foreground);
		}
		return field;
	}
}
