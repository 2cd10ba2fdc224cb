/*
 * Shows a full-screen popup where the user picks a trading symbol from four swipeable pages:
 * recent, stock, future and option. The constructor first copies the config and builds the pages
 * with their listeners, then inflates the layout that binds the ViewPager and the tab row. A swipe
 * or a tab click keeps the highlighted tab in step with the page and toggles the soft keyboard
 * through one SoftKeyboardHelper. That helper exists only between show() and hide(), which
 * visibility and window attach/detach drive. Page callbacks forward events to the configured
 * listener, then call finishWith, which asks the host to end the popup.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.flash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.view.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Flash 下單商品選擇選單
 */
public class FlashPlaceTradeSelectMenu extends LinearLayout implements SoftKeyboardHelper.KeyboardStateListener {

	// ========================
	// Fields
	// ========================

	protected Context mContext;

	/**
	 * Holds what inflate returns when this menu is the root; with attachment that is this menu
	 * itself.
	 */
	private View mContentView = null;

    /**
     * May be null, in which case every config-derived field keeps its default.
     */
    private FlashWidgetConfig mParameter;
    // 選取商品時的回報 callback
	private FlashPlaceMenuListener mFlashPlaceMenuListener;

    // 由參數傳入的 StockEmg 旗標
	protected boolean mIsStockEmg = false;// default

	// 商品類別
	private ProductType mTradeType;

    /**
     * Receives the EndFullScreenPopupView notice from finishWith; this is how the popup is closed.
     */
    protected ModeWindowListener mHost;

    // 傳下來的Symbol Service
    protected DataManager mSymbolSvc;

    /**
     * Copied from the config and handed unchanged to every page in createPageViews.
     */
    protected String mListID;

    protected String mSymbolID;

    // ViewPager Adapter
    private FlashPlacePagerAdapter mPagerAdapter;
    /**
     * Its order must match the *_TAB_VIEW_INDEX constants, because selectPage looks pages up by
     * tab index.
     */
    private List<FlashPlaceMenuView> mPageList;// 設定List中的Tab頁面

    // View
    private ViewPager mViewPager;
    /**
     * Closes the menu through finishWith(null).
     */
    private View mCloseButton;
    /**
     * Scrolled by setTabSelect so that the selected tab is fully visible.
     */
    private HorizontalScrollView mTypeTabScrollView;
    /**
     * Its children are matched to page indexes by position, so the child order must follow the tab
     * constants.
     */
    private LinearLayout mTypeTabLayout;

    //最近查詢
    public static final int RECENT_TAB_VIEW_INDEX = 0;
    //證券
    public static final int STOCK_TAB_VIEW_INDEX = 1;
    //期貨
    public static final int FUTURE_TAB_VIEW_INDEX = 2;
    //選擇權
    public static final int OPTION_TAB_VIEW_INDEX = 3;

    /**
     * Clicking a tab highlights it and moves the pager to the matching index.
     */
    private View mRecentTabView;
    private View mStockTabView;
    private View mFutureTabView;
    private View mOptionTabView;

    /**
     * Uses ProductType.None and is the one page given no keyboard watcher.
     */
    protected FlashPlaceMenuView mRecentPageView;

    protected FlashPlaceMenuView mStockPageView;

    /**
     * Last page index reported by the pager, or 0 after the first layout.
     */
    private int mPosition;

    protected FlashPlaceMenuView mFuturePageView;

    protected FlashPlaceMenuView mOptionPageView;

    /**
     * Guards show() and hide() so repeated visibility events neither create a second watcher nor
     * destroy pages twice.
     */
    private boolean mIsViewVisible = false;
    // To watch keyboard's visibility status transform.
    private SoftKeyboardHelper mKeyboardStateWatcher;

	// ==================
	// Init
	// ==================

	public FlashPlaceTradeSelectMenu(Context pContext, ModeWindowListener pHost, DataManager symbolSvc, FlashWidgetConfig pParameter) {
		// applyParameter must run before inflateContentView, because setupViewPager hands
		// mPageList to the adapter and that list is only filled in applyParameter.
		super(pContext);

		// Set the Context & Host
		this.mContext = pContext;
		this.mHost = pHost;
        this.mSymbolSvc = symbolSvc;

        this.mParameter = pParameter;
		applyParameter(this.mContext);
		inflateContentView(this.mContext);
	}

	/**
	 * 開始監聽鍵盤狀態，並交給各頁面使用
	 */
	public void show() {
		// A new watcher is created on each show, because hide() releases and clears the previous
		// one.
		if(!this.mIsViewVisible) {
			this.mIsViewVisible = true;
			this.mKeyboardStateWatcher	= new SoftKeyboardHelper(getRootView(), this);
			this.mKeyboardStateWatcher.setListening(true);
			// The pager, not the whole menu, is resized (ZOOM_OUT) while the keyboard is up.
			this.mKeyboardStateWatcher.setAdjustType(this.mContext, this.mViewPager, SoftKeyboardHelper.AdjustType.ZOOM_OUT);

			// The recent page gets no watcher; when that page is selected, selectPage hides the
			// keyboard through this menu's own watcher instead.
			this.mStockPageView.setSoftKeyboardStateWatcher(mKeyboardStateWatcher);
			this.mFuturePageView.setSoftKeyboardStateWatcher(mKeyboardStateWatcher);
			this.mOptionPageView.setSoftKeyboardStateWatcher(mKeyboardStateWatcher);
		}
	}

	/**
	 * 停止監聽鍵盤狀態，並釋放各頁面
	 */
	public void hide() {
		// Stops the watcher before destroying the pages, so no keyboard event reaches a destroyed
		// page.
		if(this.mIsViewVisible) {
			this.mIsViewVisible = false;
			if (this.mKeyboardStateWatcher != null) {
				// Forces the keyboard down before listening stops, so it does not stay open after
				// the menu goes away.
				this.mKeyboardStateWatcher.setKeyboardVisible(false);
				this.mKeyboardStateWatcher.setListening(false);
				this.mKeyboardStateWatcher.release();
				this.mKeyboardStateWatcher	= null;
			}
			if(this.mRecentPageView != null) {
				this.mRecentPageView.destroy();
			}
			if(this.mStockPageView != null) {
				this.mStockPageView.destroy();
			}
			if(this.mFuturePageView != null) {
				this.mFuturePageView.destroy();
			}
			if(this.mOptionPageView != null) {
				this.mOptionPageView.destroy();
			}
		}
	}

	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// This callback also fires when an ancestor's visibility changes; only a change to this
		// menu's own visibility starts or stops it.
		if(changedView != this) {
			return;
		}
		if(visibility == VISIBLE) {
			this.show();
		} else {
			this.hide();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Covers a menu that is already visible when attached, since no visibility change would
		// then arrive to call show().
		if(this.getVisibility() == VISIBLE) {
			this.show();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Runs hide before super, so the watcher is released while the view is still attached.
		this.hide();
		super.onDetachedFromWindow();
	}

	/**
	 * A null listener, trade type or StockEmg flag in the config leaves the current value, while
	 * the list and symbol IDs are copied even when null.
	 */
	private void applyParameter(Context pContext) {
		if (this.mParameter != null) {
			if (this.mParameter.mFlashPlaceMenuListener != null) {
				this.mFlashPlaceMenuListener = this.mParameter.mFlashPlaceMenuListener;
			}
			this.mListID = mParameter.mListID;
			this.mSymbolID = mParameter.mSymbolID;
			
			if (this.mParameter.mTradeType != null) {
				this.mTradeType = this.mParameter.mTradeType;
			}

			if (this.mParameter.mIsSymbolTradeStockEmg != null) {
				this.mIsStockEmg = this.mParameter.mIsSymbolTradeStockEmg;
			}
		}

		// Pages must be created after the config fields are copied, because each page's
		// constructor receives mIsStockEmg, mListID and mSymbolID.
		createPageViews();

		this.mPageList = new ArrayList<FlashPlaceMenuView>();
		this.mPageList.add(mRecentPageView);
		this.mPageList.add(mStockPageView);
		this.mPageList.add(mFuturePageView);
		this.mPageList.add(mOptionPageView);

		setupPageListeners();
	}

	/**
	 * Each page is given its product type and its own tab index; the pages differ only in those
	 * two values.
	 */
	protected void createPageViews() {
		this.mRecentPageView = new FlashPlaceMenuView(this.mContext, this.mHost, this.mSymbolSvc, ProductType.None, RECENT_TAB_VIEW_INDEX, this.mIsStockEmg, this.mListID, this.mSymbolID);
		this.mStockPageView = new FlashPlaceMenuView(this.mContext, this.mHost, this.mSymbolSvc, ProductType.Stock, STOCK_TAB_VIEW_INDEX, this.mIsStockEmg, this.mListID, this.mSymbolID);
		this.mFuturePageView = new FlashPlaceMenuView(this.mContext, this.mHost, this.mSymbolSvc, ProductType.Future, FUTURE_TAB_VIEW_INDEX, this.mIsStockEmg, this.mListID, this.mSymbolID);
		this.mOptionPageView = new FlashPlaceMenuView(this.mContext, this.mHost, this.mSymbolSvc, ProductType.Option, OPTION_TAB_VIEW_INDEX, this.mIsStockEmg, this.mListID, this.mSymbolID);
	}

	/**
	 * The recent page forwards all three events; stock forwards only menu-item selection, future
	 * only removal, and option only symbol selection. Every forwarded event closes the menu
	 * through finishWith.
	 */
	private void setupPageListeners() {
		if (this.mRecentPageView != null) {
			this.mRecentPageView.setFlashPlaceMenuViewListener(new FlashActionListener() {

                @Override
                public void onMenuItemSelected(SymbolQuery symbolQuery) {
                    mFlashPlaceMenuListener.onMenuItemSelected(symbolQuery);
                    // Passing the picked symbol lets finishWith delete its stored record before
                    // the menu closes.
                    finishWith(symbolQuery.symbolBaseInfo);
                }

                @Override
                public void onSymbolSelected(SymbolSelectionData changeSymbolData) {
                    mFlashPlaceMenuListener.onSymbolSelected(changeSymbolData);
                    finishWith(changeSymbolData.getChangeSymbolData().symbolBaseInfo);
                }

                @Override
                public void onMenuItemRemoved(SymbolQuery symbolQuery) {
                    mFlashPlaceMenuListener.onMenuItemRemoved(symbolQuery);
                    finishWith(symbolQuery.symbolBaseInfo);
                }
			});
		}
		if (this.mStockPageView != null) {
			// Symbol-selection and removal events from the stock page are ignored.
			this.mStockPageView.setFlashPlaceMenuViewListener(new FlashActionListener() {
	            
	            @Override
                public void onMenuItemSelected(SymbolQuery symbolQuery) {
                    mFlashPlaceMenuListener.onMenuItemSelected(symbolQuery);
                    finishWith(symbolQuery.symbolBaseInfo);
                }
				@Override
				public void onSymbolSelected(SymbolSelectionData changeSymbolData) {

				}

                @Override
                public void onMenuItemRemoved(SymbolQuery symbolQuery) {

                }
	        });
		}
		if (this.mFuturePageView != null) {
			// Future page: only removal is forwarded; the other two events are dropped.
			this.mFuturePageView.setFlashPlaceMenuViewListener(new FlashActionListener() {
                @Override
                public void onMenuItemSelected(SymbolQuery symbolQuery) {

                }

                @Override
                public void onSymbolSelected(SymbolSelectionData changeSymbolData) {

                }
	            
	            @Override
                public void onMenuItemRemoved(SymbolQuery symbolQuery) {
                    mFlashPlaceMenuListener.onMenuItemRemoved(symbolQuery);
                    finishWith(symbolQuery.symbolBaseInfo);
                }
	        });
		}
		if (this.mOptionPageView != null) {
			// Option page: only symbol selection is forwarded.
			this.mOptionPageView.setFlashPlaceMenuViewListener(new FlashActionListener() {
                @Override
                public void onMenuItemSelected(SymbolQuery symbolQuery) {

                }

                @Override
                public void onMenuItemRemoved(SymbolQuery symbolQuery) {

                }
	            
	            @Override
	            public void onSymbolSelected(SymbolSelectionData pSymbolSelectedDataModel) {
	            	mFlashPlaceMenuListener.onSymbolSelected(pSymbolSelectedDataModel);
					finishWith(pSymbolSelectedDataModel.getChangeSymbolData().symbolBaseInfo);
	            }
	        });
		}
	}

	private void inflateContentView(Context pContext) {
		// Inflates straight into this layout, which is why findViewById on this finds the
		// container's children.
		mContentView = LayoutInflater.from(pContext).inflate(ResourceIds.LayoutIds.layout_flash_place_trade_select_menu_container, this);
		initView(mContentView);

		// The close button passes null, so finishWith deletes no record and only ends the popup.
		this.mCloseButton = findViewById(ResourceIds.IdRes.id_flash_place_trade_select_menu_container_close);
		this.mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(null);
			}
		});
	}

	/**
	 * Finish the menu with the result select symbol data
	 * <br>
	 * 選取的商品只需要在這個centralize方法處理就好</br>
	 *
	 * @param pResultSymbol 選取的商品, 關閉時為 null
	 */
	public void finishWith(SymbolInfo pResultSymbol) {
		// Calls deleteRecord on the DataManager only when both the symbol and its ID are non-null.
		// For example, the close button passes null, which skips this step entirely.
		if (pResultSymbol != null) {

			if (pResultSymbol.getSymbolId() != null) {
				mSymbolSvc.deleteRecord(pResultSymbol.getSymbolId());
			}

		}
		// Runs in every case, including null, so each path that calls finishWith ends the popup.
		this.mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
	}

    private void initView(View view) {
        // ViewPager
        setupViewPager(view);
        // Top Tap
        bindTabs();
    }

    /**
     * Needs mPageList to be filled already; the adapter receives the list as it is now.
     */
    private void setupViewPager(View view) {
        // ViewPager adapter
        mPagerAdapter = new FlashPlacePagerAdapter(mContext);
        mPagerAdapter.setPageList(mPageList);

		this.mViewPager = (ViewPager) view.findViewById(ResourceIds.IdRes.id_flash_place_trade_select_menu_container_viewpager);
        this.mViewPager.setAdapter(this.mPagerAdapter);
		this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * 依據當前 pageIndex(0based) 的選取狀態 setTabSelect(position) 且選取當前選取的 ViewTab
			 */
			@Override
			public void onPageSelected(int position) {
				// Handles swipes; tab clicks also reach this callback whenever the pager's current
				// item actually changes.
				mPosition	= position;
				selectPage(mPosition);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

        // Tab edges and widths are only known after layout, so the first tab is selected here
        // rather than during construction.
        this.mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 只在第一次 layout 後選取第一頁
                ViewUtils.removeOnGlobalLayoutListener(mViewPager, this);
                // selectPage(0) reaches mKeyboardStateWatcher, which only show() creates.
                mPosition = 0;
                selectPage(mPosition);
                mViewPager.setCurrentItem(mPosition);
            }
        });
    }

	/**
	 * Bind tab views
	 *  */
    private void bindTabs() {
        this.mTypeTabScrollView = (HorizontalScrollView) findViewById(ResourceIds.IdRes.id_flash_place_trade_select_menu_container_typeTabScrollView);
        this.mTypeTabLayout = (LinearLayout) findViewById(ResourceIds.IdRes.id_flash_place_trade_select_menu_container_typeTabLayout);
        this.mRecentTabView = findViewById(ResourceIds.IdRes.id_flash_place_trade_select_menu_container_tab_recent);
        this.mStockTabView = findViewById(ResourceIds.IdRes.id_flash_place_trade_select_menu_container_tab_stock);
        this.mFutureTabView = findViewById(ResourceIds.IdRes.id_flash_place_trade_select_menu_container_tab_future);
        this.mOptionTabView = findViewById(ResourceIds.IdRes.id_flash_place_trade_select_menu_container_tab_option);

        // The tab is highlighted at once; setCurrentItem then fires onPageSelected, which runs
        // selectPage for the same index.
        this.mRecentTabView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTabSelect(RECENT_TAB_VIEW_INDEX);
				mViewPager.setCurrentItem(RECENT_TAB_VIEW_INDEX);
			}
		});

        this.mStockTabView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTabSelect(STOCK_TAB_VIEW_INDEX);
				mViewPager.setCurrentItem(STOCK_TAB_VIEW_INDEX);
			}
		});

        this.mFutureTabView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTabSelect(FUTURE_TAB_VIEW_INDEX);
				mViewPager.setCurrentItem(FUTURE_TAB_VIEW_INDEX);
			}
		});

        this.mOptionTabView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTabSelect(OPTION_TAB_VIEW_INDEX);
				mViewPager.setCurrentItem(OPTION_TAB_VIEW_INDEX);
			}
		});
    }

    /**
	 * Set the tab selected on index of pageIndex(0based)
	 * With this index to set the value of selected. and scroll the scrollView
	 */
	private void setTabSelect(int pIndexZeroBased) {
		// Highlights exactly the child at the given index and clears all the others. An index
		// outside the child count clears every tab.
		for(int i=0; i<this.mTypeTabLayout.getChildCount(); i++) {
			View child = this.mTypeTabLayout.getChildAt(i);
			if(i == pIndexZeroBased) {
				// Example: with scrollX 200 and child left 100, the tab is cut off on the left, so
				// the view scrolls to 100.
				if(this.mTypeTabScrollView.getScrollX() > child.getLeft() ) {
					this.mTypeTabScrollView.scrollTo(child.getLeft(), this.mTypeTabScrollView.getScrollY());
				}else {
					// Example: with scrollX 200, width 300 and child right 600, 600 > 500, so the
					// view scrolls to 600 - 300 = 300 to bring the right edge into view.
					if (child.getRight() > (this.mTypeTabScrollView.getScrollX() + this.mTypeTabScrollView.getWidth())) {
						this.mTypeTabScrollView.scrollTo(child.getRight() - this.mTypeTabScrollView.getWidth(), this.mTypeTabScrollView.getScrollY());
					}
				}
				child.setSelected(true);
			} else {
				child.setSelected(false);
			}
		}
	}

	/**
	 * 選取分頁
	 * <li> 1. 最近查詢頁: 選取 ViewTab 並隱藏鍵盤 </li>
	 * <li> 2. 其他頁: 選取 ViewTab 並顯示該頁的鍵盤 </li>
	 * @param pIndexZeroBased 分頁位置(0based)
	 */
	private void selectPage(int pIndexZeroBased) {
		// Indexes 1 to 3 open the keyboard of the page at that index in mPageList.
		this.setTabSelect(pIndexZeroBased);
		if (pIndexZeroBased == RECENT_TAB_VIEW_INDEX) {
			// 1. 最近查詢頁 隱藏鍵盤
            this.mKeyboardStateWatcher.setKeyboardVisible(false);
		} else {
			// 2. 其他頁 顯示鍵盤
			this.mPageList.get(pIndexZeroBased).setKeyboardVisible(true);
		}
	}
	/**
	 *KeyboardStateListener
	 */
	@Override
	public void onKeyboardShown() {
	}

	/**
	 * Both KeyboardStateListener callbacks do nothing; keyboard state is changed only through
	 * selectPage and the pages.
	 */
	@Override
	public void onKeyboardHidden() {
	}
}
