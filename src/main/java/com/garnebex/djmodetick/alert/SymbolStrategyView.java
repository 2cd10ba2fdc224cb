/*
 * Shows a strategy-alert panel for one symbol, with a record-list tab, a monitor tab and an edit
 * page for alert conditions. The alert controller from the host's SymbolSvc creates the record
 * list, the monitor panel and the condition setting view, and this class places each of them into
 * its own container. The view tree is built only when release() runs, so getView returns null
 * until then. In the add flow, the add button opens the setting view in edit mode, the setting
 * view's onEnabledChanged callback arms the submit button, and submitting passes the condition to
 * the controller and leaves edit mode. The monitor panel reports back through AlertListener, and
 * mDefaultAlertMonitorState decides whether an enabled delete button enters delete mode or opens
 * the delete confirmation.
 */
package com.garnebex.djmodetick.alert;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.alert.AlertController;
import com.garnebex.djcore.data.alert.AlertCallback;
import com.garnebex.djcore.data.alert.AlertItemView;
import com.garnebex.djcore.data.alert.AlertListener;
import com.garnebex.djcore.data.alert.AlertPanelView;
import com.garnebex.djcore.data.alert.AlertSettingView;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.util.SafeClickListener;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetick.TickResourceIds;
import com.garnebex.djmodetick.related.FilterFlag;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 商品功能 - 策略提醒
 */
public class SymbolStrategyView extends SymbolModeBase implements AlertListener {
	private static final Logger logger = LoggerFactory.getLogger(SymbolStrategyView.class);

	/**
	 * Inflated root, assigned only in initView and returned as is by getView, so it stays null
	 * until release() has run.
	 */
	protected View mView;
	
	/**
	 * Host that supplies SymbolSvc, which holds the alert controller and alert config, and that
	 * receives the RemoveUnreadSensor notification.
	 */
	private ModeHost mModeHost;
	private AlertItemView mIAlertListView;
	private AlertPanelView mIAlertMonitorView;
	private AlertSettingView mIAlertConditionSettingView;
	private UIFontTextView mUIFontTextView_Title;
	private RelativeLayout mRelativeLayout_StrategyContent;
	private TextView mTextView_TypeRecorder;
	private TextView mTextView_TypeMonitor;
	private RelativeLayout mRelativeLayout_Recorder;
	private RelativeLayout mRelativeLayout_Monitor;
	private XButton mXButton_MonitorAdd;
	private XButton mXButton_MonitorDelete;
	private RelativeLayout mRelativeLayout_MonitorEdit;
	private XButton mXButton_MonitorEditCancel;
	private XButton mXButton_MonitorEditClear;
	private XButton mXButton_MonitorEditSubmit;
    /**
     * Read only by initView, so changing it after the view is built has no effect on the title.
     */
    private boolean mShowTitle = true;
    /**
     * Picks the enabled look and handler in setDeleteButtonState: true gives bg_2 and a tap that
     * calls disableMonitor, false gives bg_1 and a tap that opens the confirmation dialog.
     * showMonitorList sets it to true and disableMonitor sets it to false.
     */
    private boolean mDefaultAlertMonitorState = true;

    /**
     * Set to null by tearDown through releaseSymbolInfo and replaced by setSymbolInfo when a
     * matching SymbolInfo event arrives; openAddCondition reads its code, name and market fields.
     */
    protected StockDetail mSymbolInfo;
	/**
	 * Code given to the alert controller when the list and panel views are created, and the id
	 * that removeUnreadSensor sends to the host.
	 */
	protected String mSymbolId;
	
	/**
	 * Builds no views; it only stores its arguments and reads the symbol info from the key, which
	 * must already be non-null because getCode is called on it directly.
	 */
	public SymbolStrategyView(Context context, SymbolKey symbolKey, UIConfig uiConfig,boolean showTitle,ModeHost parent) {
		super(context, symbolKey, uiConfig);
		this.mShowTitle = showTitle;
		this.mModeHost = parent;
		// Created here so that the Quote branch of onDataUpdate has a handler to post to before
		// any view exists.
		this.mHandler = new MessageHandler(this, mMessageID);
        mSymbolInfo = mSymbolKey.getSymbolInfo();
        mSymbolId =mSymbolKey.getSymbolInfo().getCode();
	}

	/**
	 * Order matters here: switchTab runs before mIAlertListView exists, so its null check skips
	 * the list refresh, and the monitor panel must be created before refreshMonitorButton calls
	 * getPosition on it.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mView = inflater.inflate(TickResourceIds.LayoutIds.layout_tick_strategy_2, null);

		this.mUIFontTextView_Title = (UIFontTextView) this.mView.findViewById(TickResourceIds.IdKeys.id_symbol_strategy_title);
		// Title visibility is fixed at build time; setEditMode later changes only the title text.
		if (mShowTitle) {
			this.mUIFontTextView_Title.setVisibility(View.VISIBLE);
		} else {
			this.mUIFontTextView_Title.setVisibility(View.GONE);
		}

		this.mRelativeLayout_StrategyContent = (RelativeLayout) this.mView.findViewById(TickResourceIds.IdKeys.id_symbol_strategy_content);
		
		this.mTextView_TypeRecorder = (TextView) this.mView.findViewById(TickResourceIds.IdKeys.id_symbol_strategy_type_recorder);
		this.mTextView_TypeMonitor = (TextView) this.mView.findViewById(TickResourceIds.IdKeys.id_symbol_strategy_type_monitor);
		
		// Both tabs share switchTab, which tells them apart by comparing the clicked view by
		// reference.
		this.mTextView_TypeRecorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SymbolStrategyView.this.switchTab(view);
			}
		});
		this.mTextView_TypeMonitor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SymbolStrategyView.this.switchTab(view);
			}
		});
		
		this.mRelativeLayout_Recorder = (RelativeLayout) this.mView.findViewById(TickResourceIds.IdKeys.id_symbol_strategy_recorder);
		this.mRelativeLayout_Monitor = (RelativeLayout) this.mView.findViewById(TickResourceIds.IdKeys.id_symbol_strategy_monitor);
		this.mRelativeLayout_MonitorEdit = (RelativeLayout) this.mView.findViewById(TickResourceIds.IdKeys.id_symbol_strategy_monitor_edit);

		// 預設為紀錄表
		this.switchTab(this.mTextView_TypeRecorder);
		// MATCH_PARENT in both directions, so each hosted view fills its container.
		RelativeLayout.LayoutParams fillParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// 紀錄表
		this.mIAlertListView = this.mModeHost.SymbolSvc().getAlertController().createItemView(this.mContext,this.mModeHost, mSymbolId);
		this.mIAlertListView.setEnabled(true);
		this.mRelativeLayout_Recorder.addView(this.mIAlertListView.getRootView(), fillParent);
		
		// 監視表
		this.mIAlertMonitorView = this.mModeHost.SymbolSvc().getAlertController().createPanelView(this.mContext,this.mModeHost.SymbolSvc(), mSymbolId);
		// The panel starts hidden and disabled, with this class as its listener, so its save,
		// status and cancel callbacks reach onAlertSaved, onStatusChanged and onCancel.
		this.mIAlertMonitorView.setVisible(false);
		this.mIAlertMonitorView.setAlertListener(this);
		this.mIAlertMonitorView.setEnabled(false);
		RelativeLayout relativeLayout_MonitorItemViewContainer = (RelativeLayout) this.mView.findViewById(TickResourceIds.IdKeys.id_symbol_strategy_monitor_view_container);
		relativeLayout_MonitorItemViewContainer.addView(this.mIAlertMonitorView.getRootView(), fillParent);
		
		// 新增按鈕
		this.mXButton_MonitorAdd = (XButton) this.mView.findViewById(TickResourceIds.IdKeys.id_symbol_strategy_monitor_add);
		// The button's own background is also passed as its pressed drawable.
		this.mXButton_MonitorAdd.setPressedDrawable(this.mXButton_MonitorAdd.getBackground(), true, false);
		this.mXButton_MonitorAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SymbolStrategyView.this.openAddCondition();
			}
		});
		this.mXButton_MonitorDelete = (XButton) this.mView.findViewById(TickResourceIds.IdKeys.id_symbol_strategy_monitor_delete);
		// This first handler lasts only until refreshMonitorButton below, which replaces it
		// through setDeleteButtonState.
		this.mXButton_MonitorDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SymbolStrategyView.this.disableMonitor();
			}
		});
		// With the panel at position 0 the delete button starts disabled; otherwise it is enabled
		// in the default state, where a tap calls disableMonitor.
		this.refreshMonitorButton();
		
		// 編輯頁
		this.mIAlertConditionSettingView = this.mModeHost.SymbolSvc().getAlertController().createSettingView(this.mContext);
		this.mIAlertConditionSettingView.setModeWindowHost(this.mModeHost);
		this.mIAlertConditionSettingView.setChangeSymbol(false);

		// Only onEnabledChanged acts: it arms or disarms the submit button as the setting view
		// reports. The other callbacks are ignored.
		this.mIAlertConditionSettingView.setAlertConditionSettingViewListener(new AlertCallback() {
			@Override
			public void onMessage(String message) {

			}

			@Override
			public void onValueChanged(String value) {

			}

			@Override
			public void onEnabledChanged(boolean isEdit) {
				SymbolStrategyView.this.setSubmitButtonState(isEdit);
			}

			@Override
			public void onDataLoaded(SymbolInfo symbolDetail) {

			}
		});

		RelativeLayout relativeLayout_MonitorConditionSettingViewContainer = (RelativeLayout) this.mView.findViewById(TickResourceIds.IdKeys.id_symbol_strategy_monitor_edit_view_container);
		relativeLayout_MonitorConditionSettingViewContainer.addView(this.mIAlertConditionSettingView.getView(), fillParent);
		
		this.mXButton_MonitorEditCancel = (XButton) this.mView.findViewById(TickResourceIds.IdKeys.id_symbol_strategy_monitor_edit_cancel);
		this.mXButton_MonitorEditCancel.setPressedDrawable(this.mXButton_MonitorEditCancel.getBackground(), true, false);
		this.mXButton_MonitorEditCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel just returns to the content view; nothing is submitted and the delete
				// button is left as it was.
				SymbolStrategyView.this.setEditMode(false);
			}
		});
		
		this.mXButton_MonitorEditClear = (XButton) this.mView.findViewById(TickResourceIds.IdKeys.id_symbol_strategy_monitor_edit_clear);
		this.mXButton_MonitorEditClear.setPressedDrawable(this.mXButton_MonitorEditClear.getBackground(), true, false);
		this.mXButton_MonitorEditClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clear calls refreshView on the setting view and stays in edit mode.
				SymbolStrategyView.this.mIAlertConditionSettingView.refreshView();
			}
		});
		
		// No listener is set here; the submit button gets its look and handler only from
		// setSubmitButtonState.
		this.mXButton_MonitorEditSubmit = (XButton) this.mView.findViewById(TickResourceIds.IdKeys.id_symbol_strategy_monitor_edit_submit);
	}

	/**
	 * If the setting view yields no condition, this returns while still in edit mode so the user
	 * can keep editing. If there is no controller, the add is skipped but edit mode is still
	 * closed.
	 */
	protected void submitCondition() {
		Cond cond = this.mIAlertConditionSettingView.getAlertUserSubscribe();
		if (cond == null) {
			return;
		}
		AlertController alertController = this.mModeHost.SymbolSvc().getAlertController();
		if (alertController != null) {
			alertController.addAlert(cond);
		}
		this.setEditMode(false);
	}
	
	/**
	 * Uses the panel's getPosition, where onStatusChanged uses getItemCount: zero gives a disabled
	 * delete button, any other value an enabled one.
	 */
	private void refreshMonitorButton() {
		if (this.mIAlertMonitorView.getPosition() == 0) {
			this.setDeleteButtonState(false);
		} else {
			this.setDeleteButtonState(true);
		}
	}
	
	/**
	 * Any other view is ignored. The recorder branch refreshes the list only once it exists, and
	 * the monitor branch calls showMonitorList(false), which puts the delete button back in its
	 * default state.
	 */
	private void switchTab(View view) {
		if (view == this.mTextView_TypeRecorder) {
			this.mTextView_TypeRecorder.setSelected(true);
			this.mTextView_TypeMonitor.setSelected(false);
			this.mRelativeLayout_Recorder.setVisibility(View.VISIBLE);
			this.mRelativeLayout_Monitor.setVisibility(View.GONE);

			if(this.mIAlertListView != null)
				this.mIAlertListView.refreshContent();
		} else if (view == this.mTextView_TypeMonitor) {
			this.mTextView_TypeRecorder.setSelected(false);
			this.mTextView_TypeMonitor.setSelected(true);
			this.mRelativeLayout_Recorder.setVisibility(View.GONE);
			this.mRelativeLayout_Monitor.setVisibility(View.VISIBLE);

			this.showMonitorList(false);
		}
	}
	
	/**
	 * The message is built as part one, then the item count, then part two; with 3 items it reads
	 * msg_1 + "3" + msg_2.
	 */
	private void confirmDeleteMonitor() {
		final Context context = this.mContext;
		String message = context.getString(TickResourceIds.StringKeys.strategy_alert_monitor_delete_msg_1)
                + mIAlertMonitorView.getItemCount()
                + context.getString(TickResourceIds.StringKeys.strategy_alert_monitor_delete_msg_2);

		MessageBox.MessageBoxFactory
				.create(context, true)
				.setType(MessageBox.MessageType.MB_YESNO)
				.setTitle(TickResourceIds.StringKeys.messageWarning)
				.setMessage(message)
				.setButtonText(MessageBox.ButtonType.YES, TickResourceIds.StringKeys.strategy_alert_monitor_delete)
				.setButtonText(MessageBox.ButtonType.NO, TickResourceIds.StringKeys.messageBoxCancel)
				.buildAndShow()
				.setResultCallback(new MessageBox.ResultCallback() {
			@Override
			public void onResult(MessageBox.DialogResult dialogResult, Object o) {
				// YES calls showMonitorList(true), which passes true to the panel's setChecked and
				// restores the default button state.
				if (dialogResult == MessageBox.DialogResult.IDYES) {
					SymbolStrategyView.this.showMonitorList(true);
				} else if(dialogResult == MessageBox.DialogResult.IDNO) {
					// NO keeps delete mode, with mDefaultAlertMonitorState still false, and
					// rebinds the button so the next tap reopens this dialog. Any other result
					// leaves the button unchanged.
					SymbolStrategyView.this.mXButton_MonitorDelete.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            confirmDeleteMonitor();

                        }
					});
				}
			}
		});

	}
	
	/**
	 * Sets the enabled default look directly, then refreshMonitorButton may turn it back to
	 * disabled when the panel is at position 0.
	 */
	private void showMonitorList(boolean isMonitorDeleted) {
		mDefaultAlertMonitorState = true;
		this.mXButton_MonitorAdd.setVisibility(View.VISIBLE);
		this.mXButton_MonitorDelete.setTextColorKey(TickResourceIds.ColorKeys.strategy_button_text_1);
		this.mXButton_MonitorDelete.setBackgroundResource(TickResourceIds.DrawableIds.strategy_button_bg_2);
		this.mXButton_MonitorDelete.setPressedDrawable(this.mXButton_MonitorDelete.getBackground(), true, false);
		this.mXButton_MonitorDelete.setClickable(true);
		this.mXButton_MonitorDelete.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				disableMonitor();
			}
		});

		this.mIAlertMonitorView.setChecked(isMonitorDeleted);
		this.refreshMonitorButton();
	}
	
	/**
	 * Enters delete mode: the add button is hidden and delete is disabled. Because the state flag
	 * is now false, the next enabled state, set by onStatusChanged when the panel has items,
	 * routes a tap to confirmDeleteMonitor.
	 */
	private void disableMonitor() {
		this.mDefaultAlertMonitorState = false;
		this.mXButton_MonitorAdd.setVisibility(View.GONE);
		this.setDeleteButtonState(false);

		this.mIAlertMonitorView.hide();
	}
	
	/**
	 * Disabled look: text_2, bg_2, no pressed drawable, and a no-op listener that replaces any
	 * earlier handler, so a tap reaches neither disableMonitor nor the dialog.
	 */
	private void setDeleteButtonState(boolean isEnabled) {
		if (isEnabled == false) {
			this.mXButton_MonitorDelete.setTextColorKey(TickResourceIds.ColorKeys.strategy_button_text_2);
			this.mXButton_MonitorDelete.setBackgroundResource(TickResourceIds.DrawableIds.strategy_button_bg_2);
			this.mXButton_MonitorDelete.setPressedDrawable(null, true, false);
			this.mXButton_MonitorDelete.setClickable(false);
			this.mXButton_MonitorDelete.setOnClickListener(
                    new SafeClickListener() {
						@Override
						public void onSafeClick(View v) {

						}
					}
			);
		} else {
			if(mDefaultAlertMonitorState) {
				this.mXButton_MonitorDelete.setTextColorKey(TickResourceIds.ColorKeys.strategy_button_text_1);
				this.mXButton_MonitorDelete.setBackgroundResource(TickResourceIds.DrawableIds.strategy_button_bg_2);
				this.mXButton_MonitorDelete.setPressedDrawable(this.mXButton_MonitorDelete.getBackground(), true, false);
				this.mXButton_MonitorDelete.setClickable(true);
				this.mXButton_MonitorDelete.setOnClickListener(
						new SafeClickListener() {
							@Override
							public void onSafeClick(View v) {
								disableMonitor();
							}
						}
				);
			} else {
				// Delete-mode look: bg_1 marks that a tap will ask for confirmation, not enter
				// delete mode.
				this.mXButton_MonitorDelete.setTextColorKey(TickResourceIds.ColorKeys.strategy_button_text_1);
				this.mXButton_MonitorDelete.setBackgroundResource(TickResourceIds.DrawableIds.strategy_button_bg_1);
				this.mXButton_MonitorDelete.setPressedDrawable(this.mXButton_MonitorDelete.getBackground(), true, false);
				this.mXButton_MonitorDelete.setClickable(true);
				this.mXButton_MonitorDelete.setOnClickListener(
						new SafeClickListener() {
							@Override
							public void onSafeClick(View v) {
								confirmDeleteMonitor();
							}
						}
				);
			}
		}
	}
	
	/**
	 * Opens the setting view for a new condition on the current symbol. The null condition marks
	 * it as an add, and the button text is set to match. This throws if tearDown() has cleared
	 * mSymbolInfo.
	 */
	private void openAddCondition() {
        mIAlertConditionSettingView.showAlertSetting(mModeHost.SymbolSvc().getAlertConfig(), null, mSymbolInfo.getCode(), mSymbolInfo.getName(), mSymbolInfo.getMarketType(), mSymbolInfo.getSubSymbolType(), mSymbolInfo.getMarket());
		this.mXButton_MonitorEditSubmit.setText(TickResourceIds.StringKeys.strategy_alert_monitor_edit_button_submit);
		this.setEditMode(true);
	}
	
	/**
	 * When no detail is given, the defaults stay in place: ST_NONE, -1 and a null exchange. The
	 * market type comes from getMarketType, the sub type from getSubType and the exchange from
	 * getExchangeID. Submit is enabled straight away, unlike a new add.
	 */
	private void editMonitor(Cond cond, String name, String trend, SymbolInfo symbolDetail) {
		MarketType marketType = MarketType.ST_NONE;
		int isTWMarket = -1;
		Exchange exchange = null;
		if (symbolDetail != null) {
			int status = symbolDetail.getMarketType();
			marketType = MarketType.fromValue(status);
			isTWMarket = symbolDetail.getSubType();
			int digitalType = symbolDetail.getExchangeID();
			exchange = Exchange.fromValue(digitalType);
		}

        // The name and trend reported by the panel take the places where openAddCondition passes
        // the symbol's code and name.
        mIAlertConditionSettingView.showAlertSetting(mModeHost.SymbolSvc().getAlertConfig(), cond, name, trend, marketType, isTWMarket, exchange);
		this.mXButton_MonitorEditSubmit.setText(TickResourceIds.StringKeys.strategy_alert_monitor_edit_button_edit);
		this.setEditMode(true);
		this.setSubmitButtonState(true);
	}
	
	/**
	 * Only the title text and the content and edit containers change, so the tab selection and the
	 * monitor button state survive a round trip through edit mode.
	 */
	private void setEditMode(boolean isEdit) {
		if (isEdit) {
			this.mUIFontTextView_Title.setText(TickResourceIds.StringKeys.strategy_title_2);
			this.mRelativeLayout_StrategyContent.setVisibility(View.GONE);
			this.mRelativeLayout_MonitorEdit.setVisibility(View.VISIBLE);
		} else {
			this.mUIFontTextView_Title.setText(TickResourceIds.StringKeys.strategy_title_1);
			this.mRelativeLayout_StrategyContent.setVisibility(View.VISIBLE);
			this.mRelativeLayout_MonitorEdit.setVisibility(View.GONE);
		}
	}

    /**
     * false dims the button, disables it and installs a no-op listener; true enables it and binds
     * the tap to submitCondition.
     */
    private void setSubmitButtonState(boolean isEdit) {
        if (!isEdit) {
            this.mXButton_MonitorEditSubmit.setTextColorKey(TickResourceIds.ColorKeys.strategy_button_text_2);
            this.mXButton_MonitorEditSubmit.setBackgroundResource(TickResourceIds.DrawableIds.strategy_button_bg_2);
            this.mXButton_MonitorEditSubmit.setPressedDrawable(null, true, false);
            this.mXButton_MonitorEditSubmit.setEnabled(false);
            this.mXButton_MonitorEditSubmit.setOnClickListener(
                    new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {

                        }
                    }
            );
        } else {
            this.mXButton_MonitorEditSubmit.setTextColorKey(TickResourceIds.ColorKeys.strategy_button_text_1);
            this.mXButton_MonitorEditSubmit.setBackgroundResource(TickResourceIds.DrawableIds.strategy_button_bg_1);
            this.mXButton_MonitorEditSubmit.setPressedDrawable(this.mXButton_MonitorEditSubmit.getBackground(), true, false);
            this.mXButton_MonitorEditSubmit.setEnabled(true);
            this.mXButton_MonitorEditSubmit.setOnClickListener(
                    new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            submitCondition();
                        }
                    }
            );
        }
    }

    /**
     * Only the detail is cleared; mSymbolId is kept, so removeUnreadSensor still has an id
     * afterwards.
     */
    private void releaseSymbolInfo() {
        mSymbolInfo = null;
    }

	/**
	 * A null detail is ignored and the previous one is kept. The id is updated as well, but views
	 * created earlier keep the id they were built with.
	 */
	private void setSymbolInfo(StockDetail symbolInfo) {
		if (symbolInfo == null) {
			return;
		}

		mSymbolInfo = symbolInfo;
		mSymbolId = mSymbolInfo.getCode();

	}

    /**
     * Sends nothing for a null or empty id; otherwise the host gets a one-element list with the
     * current id.
     */
    private void removeUnreadSensor() {
        if (mSymbolId != null && !mSymbolId.isEmpty()) {
            ArrayList<String> removeSymbolIds = new ArrayList<String>();
            removeSymbolIds.add(mSymbolId);
            this.mModeHost.onModeWindowNotify(this, ModeAction.RemoveUnreadSensor, removeSymbolIds, null);
        }
    }
    /**
     * Runs when the view becomes visible: it clears this symbol's unread marker and clears the
     * record list.
     */
    private void resumeView() {
        this.removeUnreadSensor();
        if(this.mIAlertListView != null)
            this.mIAlertListView.clear();
    }

    /**
     * Runs when the view is hidden; it only hides the record list's detail.
     */
    private void pauseView() {
        if(this.mIAlertListView != null)
            this.mIAlertListView.hideDetail();
    }

	/**
	 * Every message is consumed without touching the view, so a Quote event leads only to this log
	 * line.
	 */
	@Override
	protected boolean processMessage(Message msg)
	{
		logger.debug("onMessage");
		return true;
	}


	/**
	 * The view tree is built here. If the first initView throws, the error is logged and initView
	 * is called once more, and an exception from that second call propagates.
	 */
	@Override
	public void release() {
		try {
			this.initView();
		} catch (Exception e) {
			logger.error("{}", e.getLocalizedMessage());
			this.initView();
		}
	}

	@Override
	public View getView() {
		return this.mView;
	}

	@Override
	protected void onVisibilityChanged(boolean isVisible) {
		logger.debug("onViewVisible, isVisible={}", isVisible);
		if (isVisible) {
			this.resumeView();
		} else {
			this.pauseView();
		}
	}

	/**
	 * Clears the symbol detail, stops and drops the handler, resets the panel and clears the list;
	 * the view references themselves are kept.
	 */
	@Override
	public void tearDown() {
		this.releaseSymbolInfo();
        if (this.mHandler != null) {
            this.mHandler.clearHandler();
			this.mHandler = null;
        }

		if(this.mIAlertMonitorView != null)
			this.mIAlertMonitorView.reset();
		
		if(this.mIAlertListView != null)
			this.mIAlertListView.clear();
	}



	/**
	 * Events are ignored while the view is hidden, and data is assumed to be a DataEvent.
	 */
	@Override
	public void onDataUpdate(SymbolKey key, Object data) {
		if (!this.isVisible()) {
			return;
		}
        logger.debug("onDataReady, symbolKey={} {}", key,  data);

		DataEvent dataEvent = (DataEvent) data;
		switch (dataEvent.mKind) {
		case SymbolInfo: {
			logger.debug("onDataReady, SymbolInfo");
			@SuppressWarnings("unchecked")
			Pair2<String, Object> pair = (Pair2<String, Object>) dataEvent.mTypeObj;
			// pair.first is a comma-separated list of ids; for "A,B" with the key matching B, the
			// key is refreshed and B's info adopted, and the loop stops at the first match.
			String symbols = pair.first;
			for (String id : symbols.split(",")) {
				if(this.mSymbolKey.matchesSymbol(id)) {
					logger.debug("onDataReady, SymbolInfo {}", id);
					mSymbolKey.refresh();
					setSymbolInfo(mSymbolKey.getSymbolInfo());
					break;
				}
			}
		}
		break;

		case Quote: {
			logger.debug("onDataReady, Quote");
			String id = (String) dataEvent.mTypeObj;
			if (mSymbolKey != null && this.mSymbolKey.matchesSymbol(id)) {
				// 觸發畫面更新
				this.mHandler.removeDefaultMessages();
				this.mHandler.sendMessage((Object) null);
			}
		}
		break;
		default:
			break;
		}
	}

	/**
	 * "0" selects the record tab and "1" the monitor tab; other strings, non-string objects and
	 * null are ignored.
	 */
	@Override
	public void onEvent(Object e) {
		if (e == null) {
			return;
		}
		if (e instanceof String) {
			String str = (String) e;
			if (str.equals("0")) {
				switchTab(this.mTextView_TypeRecorder);
			} else if (str.equals("1")) {
				switchTab(this.mTextView_TypeMonitor);
			}
			return;
		}
	}

	@Override
	public FilterFlag getDisplayMode() {
		return FilterFlag.YES;
	}


	@Override
	public void onStatusChanged(String text, boolean isEnable, boolean isBuy) {
		// The callback's arguments are not used; only the panel's item count decides, with zero
		// disabling delete.
		if (this.mIAlertMonitorView.getItemCount() == 0) {
			this.setDeleteButtonState(false);
		} else {
			this.setDeleteButtonState(true);
		}
	}

	@Override
	public void onAlertSaved(Cond cond, String name, String trend, SymbolInfo symbolDetail) {
		// A condition saved from the panel reopens the edit page for it through editMonitor, with
		// the submit button armed straight away.
		this.editMonitor(cond, name, trend, symbolDetail);
	}

	@Override
	public void onCancel() {
		// After a cancel in the panel, the delete button is recomputed from the panel's position.
		this.refreshMonitorButton();
	}
}
