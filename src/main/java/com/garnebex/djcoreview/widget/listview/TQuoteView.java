/*
 * Renders an option-chain style quote list in which call-side columns on one side mirror put-side
 * columns on the other. setColumnData builds a ColumnInfo per segment twice: the put-side list
 * keeps segment order, and the call-side list is filled in reverse so both sides read outward from
 * the centre. updateArrowsAndEmptyViews then counts the visible columns against mPageFieldCount to
 * decide on the scroll-hint arrows and to pad both headers with invisible cells.
 * TQuoteScrollSyncListener ties the header and row scrollers together, mirroring a scroll on one
 * side as a scroll from the far end on the other unless AppConfig.ENABLE_PATENT is set.
 */
package com.garnebex.djcoreview.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.uiconfig.QuoteSettingConfig;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.view.quote.QuoteUtils;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.ArrayList;
import java.util.List;

public class TQuoteView extends QuoteListView {
	
	/**
	 * Inflated into this view by inflateLayout; every id looked up in initViews must exist in this
	 * layout.
	 */
	protected static final int LAYOUT_T_QUOTE_VIEW = ResourceIds.LayoutIds.layout_widget_t_quote;
	
	protected TQuoteTitleView mTQuoteTitleView;
	// The call side's header scroller; the put side uses mHeaderInfoScrollView.
	protected QuoteHorizontalScrollView mHeaderTitleScrollView;
	
	protected AutoFitTextView mWeek;
	protected AutoFitTextView mDay;
	
	
	protected ImageView mCallArrowLeft, mCallArrowRight;
	protected ImageView mPutArrowLeft, mPutArrowRight;
	protected ImageView mQuoteListViewArrowUp, mQuoteListViewArrowDown;
	
	protected ArrayList<FieldTextView> mEmptyFieldTextViews = new ArrayList<FieldTextView>();
	
	protected int mPageFieldCount;																// 每頁的欄位數
	protected int mVisibleHeaderCount; 											// 可顯示的標題欄位數，用來判斷是否需要顯示左右箭頭
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public TQuoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public TQuoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Constructor
	 * @param context
	 */
	public TQuoteView(Context context) {
		super(context);
	}
	
	/**
	 * Puts the same listener on both the week and day labels, so it cannot tell them apart except
	 * through the View argument; call only after initViews has run, since both fields are assigned
	 * there.
	 */
	public void setSelectMonthListener( final View.OnClickListener listener){
		mWeek.setOnClickListener(listener);
		mDay.setOnClickListener(listener);
	}
	
	
	
	
	@Override
	protected void inflateLayout() {
		mLayoutInflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mLayoutInflater.inflate(LAYOUT_T_QUOTE_VIEW, this);
	}
	
	
	@Override
	protected void initViews() {
		if (this.isInEditMode()) {
			return;
		}
		
		inflateLayout();
		
		mTQuoteTitleView = (TQuoteTitleView)findViewById(ResourceIds.IdRes.id_widget_t_quote_title_view);
		
		
		mWeek = (AutoFitTextView)findViewById(ResourceIds.IdRes.id_widget_t_quote_week);
		mWeek.setEnableClickEffect(true);
		mDay = (AutoFitTextView)findViewById(ResourceIds.IdRes.id_widget_t_quote_day);
		mDay.setEnableClickEffect(true);
		mQuoteListView = (ListView)findViewById(ResourceIds.IdRes.id_widget_t_quote_listview);
		mQuoteLoadingView = findViewById(ResourceIds.IdRes.id_widget_t_quote_loading);						
		mNoDataView = (NoDataView)findViewById(ResourceIds.IdRes.id_widget_t_quote_no_data_view);		
		
		mHeaderInfoLayout = (LinearLayout)findViewById(ResourceIds.IdRes.id_widget_t_quote_put_info);
		mHeaderInfoScrollView = (QuoteHorizontalScrollView)findViewById(ResourceIds.IdRes.id_widget_t_quote_put_scrollview);
		mHeaderInfoScrollView.setTag(ResourceIds.IdRes.id_quote_tag_is_put_side, new Boolean(true));
		mHeaderInfoScrollView.setPadingEnabled(true);
		mHeaderInfoScrollView.setOnScrollListener(new TQuoteScrollSyncListener(true));

		mHeaderTitleLayout = (LinearLayout)findViewById(ResourceIds.IdRes.id_widget_t_quote_call_info);
		mHeaderTitleScrollView = (QuoteHorizontalScrollView)findViewById(ResourceIds.IdRes.id_widget_t_quote_call_scrollview);
		// The call side starts scrolled to its end, so its innermost column, which sits next to
		// the put side, is what shows first.
		mHeaderTitleScrollView.setAutoScrollToEnd(true);
		mHeaderTitleScrollView.setTag(ResourceIds.IdRes.id_quote_tag_is_put_side, new Boolean(false));
		mHeaderTitleScrollView.setPadingEnabled(true);
		// Both header scrollers get a header-mode listener, while the rows share
		// mContentScrollListener, which is built in row mode below.
		mHeaderTitleScrollView.setOnScrollListener(new TQuoteScrollSyncListener(true));
		
		mCallArrowLeft = (ImageView)findViewById(ResourceIds.IdRes.id_widget_t_quote_call_arrow_left);
		mCallArrowRight = (ImageView)findViewById(ResourceIds.IdRes.id_widget_t_quote_call_arrow_right);
		mPutArrowLeft = (ImageView)findViewById(ResourceIds.IdRes.id_widget_t_quote_put_arrow_left);
		mPutArrowRight = (ImageView)findViewById(ResourceIds.IdRes.id_widget_t_quote_put_arrow_right);
		mQuoteListViewArrowUp = (ImageView)findViewById(ResourceIds.IdRes.id_widget_t_quote_listview_arrow_up);
		mQuoteListViewArrowDown = (ImageView)findViewById(ResourceIds.IdRes.id_widget_t_quote_listview_arrow_down);
		
		
		mTitleColumnInfo = new ArrayList<ColumnInfo>();
		mInfoColumnInfo = new ArrayList<ColumnInfo>();
		mContentScrollListener  = new TQuoteScrollSyncListener(false);
		// Converts DEFAULT_FIELD_PADDING from dp to whole pixels for the current screen density.
		mFieldPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_FIELD_PADDING, mContext.getResources().getDisplayMetrics()));
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {   
        int action = ev.getAction();
        
		return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		
		return super.onInterceptTouchEvent(event);
	}
	
	/**
	 * Places row pos so that its middle lines up with the list's middle. For example, a list 800
	 * high with rows 60 high gives a top offset of 400 - 30 = 370. When no row is laid out yet,
	 * the row height counts as 0.
	 */
	public void scrollToCenter(final int pos){
		int listViewHeigt = mQuoteListView.getHeight();
		int listViewItemHeight = 0;
		if( mQuoteListView.getChildCount() > 0 ){
			listViewItemHeight = mQuoteListView.getChildAt(0).getHeight();
		}
		int pos2 = pos;
		mQuoteListView.setSelectionFromTop(pos2, listViewHeigt/2-listViewItemHeight/2);
	}
	
	/**
	 * The flags are inverted: passing true hides that arrow (INVISIBLE), and passing false shows
	 * it.
	 */
	public void setArrowVisibility(boolean bUp, boolean bDown){
		mQuoteListViewArrowUp.setVisibility(bUp?View.INVISIBLE:View.VISIBLE);
		mQuoteListViewArrowDown.setVisibility(bDown?View.INVISIBLE:View.VISIBLE);
	}
	/**
	 * Each field's width in characters is the larger of its display name plus one and its
	 * width-reference string. That count is multiplied by the themed per-character size, and the
	 * column keeps the running maximum over its fields. For example, the name "Bid" gives 4, a
	 * reference of 8 characters gives 8, and with a field size of 10 the width becomes 80. Fields
	 * with no definition are skipped altogether.
	 */
	private ColumnInfo buildColumnInfo(FieldItemList fieldList, boolean bIsTitleSide){
		//算濾個欄位寬度
		int iFieldSize = Math.round(ThemeManager.getInstance().getDimension4(ResourceIds.DimenIds.dimen_field_size));
		int iColumnWidth = 0;
		ColumnInfo columnInfo = new ColumnInfo();
		for (FieldItem fieldItem : fieldList) {
			int nFID = fieldItem.getFieldID();
			FieldDefinition fieldDefinition = mEntryFieldConfig.getField(nFID);
			if (fieldDefinition != null) {
				String sFieldName  = fieldDefinition.getDisplay(mLangId);
				int iNewColumnWidth = Math.max(sFieldName.length() + 1,
						fieldDefinition.getWidthRef(-1).length());
				
				iNewColumnWidth = iNewColumnWidth * iFieldSize;
				iColumnWidth = Math.max(iNewColumnWidth, iColumnWidth);
				// 99999 為漲跌符號欄位，寬度固定。
				if( nFID == 99999 ) iColumnWidth = mUpDownSignWidth;
				HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
				// Align code 2 maps to right and 0 maps to left; any other value stays centred.
				int nAlignment = fieldDefinition.getAlign();
				if( nAlignment == 2 )
					horizontalAlignment = HorizontalAlignment.RIGHT;
				else if( nAlignment == 0 )
					horizontalAlignment = HorizontalAlignment.LEFT;
				// UIConfig 有設定時，T報價的欄位對齊強制置中
				QuoteSettingConfig qsConfig = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getFunctionConfig();
				if( qsConfig != null && qsConfig.isTQuoteFieldAlignForceToCenter())
					horizontalAlignment = HorizontalAlignment.CENTER;
				columnInfo.addColumn( nFID , sFieldName,
						horizontalAlignment, 
						fieldDefinition.getClassName(), fieldItem.isVisible());
			}
		}
		columnInfo.buildFieldArray();
		columnInfo.m_nWidth = iColumnWidth;
		return columnInfo;
	}
	@Override
	public void setColumnData(FieldTableLoader entryFieldConfig, String sLangId, PageStyle psPageLayout, boolean enlargeMultiLineMode) {
		if (mTitleColumnInfo.size() != 0) {
			mTitleColumnInfo.clear();
		}
		if (mInfoColumnInfo.size() != 0) {
			mInfoColumnInfo.clear();
		}
		
		mEntryFieldConfig = entryFieldConfig;
		mLangId = sLangId.toString();
		mViewMode =  QuoteUtils.parseMarketType( psPageLayout.getStyleID() );
		mEnlargeMultiLineMode = enlargeMultiLineMode;

		SegmentList segments = psPageLayout.getSegments();
		if (segments == null) {
			return;
		}
		int iMaxColumnWidth = 0;
		mPageFieldCount = 0;
		int iWidth = mHeaderInfoScrollView.getWidth();
		int iHeight = mQuoteListView.getHeight();
		// The per-page column count is taken only once the put-side scroller has been laid out;
		// before that it stays 0, and the fixed-width branch below is skipped.
		if ( iWidth > 0 ) {
			mPageFieldCount = psPageLayout.getPageFieldCount();
		}
		mInitialRows = computeRowCount(iHeight);
		// The cache-hit size is five screens' worth of rows.
		mCacheHitSize = mInitialRows * 5;
		for (FieldItemList fieldList : segments) {
			ColumnInfo columnInfo = buildColumnInfo( fieldList, false);
			mInfoColumnInfo.add(columnInfo);
			ColumnInfo titleColumnInfo = buildColumnInfo( fieldList, true);
			// Inserting at index 0 reverses the segment order for the call side, giving a title
			// list such as [...,50,20,10,3] against an info list of [3,10,20,50,...].
			mTitleColumnInfo.add(0,titleColumnInfo);
			iMaxColumnWidth = Math.max(iMaxColumnWidth, columnInfo.m_nWidth);
		}
		
		//加上Padding
		mHeaderWidth += mTitleColumnInfo.size() * 2 * mFieldPadding;

		if (mShowAllColumnInOnePage) {
			fitColumnsToWidth();
		}
		else if( mPageFieldCount > 0){
			// Splits the put-side width evenly and subtracts the padding on both sides. For
			// example, 600 px across 4 columns with 5 px padding gives 150 - 10 = 140 px per
			// column. Both lists get the same width so the two sides stay symmetrical.
			iWidth = (iWidth / mPageFieldCount) - mFieldPadding * 2;		// 最右邊有 padding
			for ( ColumnInfo columnInfo : mInfoColumnInfo ) {
				columnInfo.m_nWidth = iWidth;
				columnInfo.m_leftPading = mFieldPadding;
			}
			for ( ColumnInfo columnInfo: mTitleColumnInfo ) {
				columnInfo.m_nWidth = iWidth;
				columnInfo.m_leftPading = mFieldPadding;
			}
		}
		
		computeMinHeaderTextSize();
		createTitleHeader(mTitleColumnInfo);
		createInfoHeader(mInfoColumnInfo);
		// Listeners hear the new row count only after both headers have been rebuilt.
		if( mQuoteListViewEventListener != null )
			mQuoteListViewEventListener.onRowCountChanged(mInitialRows);
		updateArrowsAndEmptyViews();
	}
	
	// 以字高估算可顯示的列數，並取偶數
	protected int computeRowCount( int iBaseHeight ){
		float iCellHeight = getViewModeTextStyle( mViewMode ).fontHeight;
		return ((int) Math.ceil( iBaseHeight / (iCellHeight*2) ))*2 ;	
	}

	/**
	 * A column counts as visible when any one of its fields is flagged visible. With no more
	 * visible columns than fit on a page, all four arrows are hidden. Otherwise the call side
	 * shows only its left arrow, since it starts scrolled to the end, and the put side shows only
	 * its right arrow.
	 */
	protected void updateArrowsAndEmptyViews(){
		int iBorderDiagonalVisibleCount = 0;
		for( ColumnInfo column : mTitleColumnInfo ){
			boolean bTitleCellIsVisible = false;
			for( Boolean v : column.m_arrVisible ){
				if( v == true )
					bTitleCellIsVisible = true;
			}
			if( bTitleCellIsVisible )
				iBorderDiagonalVisibleCount++;
		}
		mVisibleHeaderCount = iBorderDiagonalVisibleCount;
		
		if( iBorderDiagonalVisibleCount <= mPageFieldCount ){
			mCallArrowLeft.setVisibility(View.INVISIBLE);
			mCallArrowRight.setVisibility(View.INVISIBLE);
			mPutArrowLeft.setVisibility(View.INVISIBLE);
			mPutArrowRight.setVisibility(View.INVISIBLE);
		}
		else{
			mCallArrowLeft.setVisibility(View.VISIBLE);
			mCallArrowRight.setVisibility(View.INVISIBLE);
			mPutArrowLeft.setVisibility(View.INVISIBLE);
			mPutArrowRight.setVisibility(View.VISIBLE);
		}
		// ****** 建立空的 TextView 來墊
		ViewParent viewParent = null;
		// Removes the padding cells added on the previous call before new ones are made, so
		// repeated calls do not pile up extra cells.
		for( FieldTextView fieldTextView : mEmptyFieldTextViews ){
			viewParent = fieldTextView.getParent();
			if( viewParent != null )
				((ViewGroup)viewParent).removeView( fieldTextView ) ;
		}
		mEmptyFieldTextViews.clear();

		int iEmptyCount = mPageFieldCount - iBorderDiagonalVisibleCount;
		// Padding is added only when some columns are visible but fewer than a page holds. For
		// example, 4 per page with 3 visible adds one invisible cell to each side.
		if( iBorderDiagonalVisibleCount == 0 || iEmptyCount <= 0 ) return;
		
		// 底下才要墊 view 起來
		int iColumnWidth = mTitleColumnInfo.get(0).m_nWidth;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins( mTitleColumnInfo.get(0).m_leftPading , 0, mFieldPadding , 0);
		
		for( int i=0 ; i<iEmptyCount ; i++ ){
			FieldTextView fieldTextView = new FieldTextView(mContext);
			fieldTextView.setVisibility( View.INVISIBLE );
			mHeaderInfoLayout.addView( fieldTextView  , layoutParams);
			mEmptyFieldTextViews.add(fieldTextView);
			
			fieldTextView = new FieldTextView(mContext);
			fieldTextView.setVisibility( View.INVISIBLE );
			// The call-side cell goes in at index 0, keeping the padding on the outer edge away
			// from the centre, while the put-side cell is appended at the end.
			mHeaderTitleLayout.addView( fieldTextView , 0 , layoutParams);
			mEmptyFieldTextViews.add(fieldTextView);
		}
		
	}
	
	@Override
	public void updateVisibleColumns( SegmentList segmentList ){
		super.updateVisibleColumns( segmentList );
		
		// 將 mTitleColumnInfo 與 mInfoColumnInfo 做反轉，需變成如此結構  mTitleColumnInfo[...,50,20,10,3], mInfoColumnInfo[3,10,20,50,...]
		// 且把 mInfoColumnInfo 中同欄位索引 0 的顯示狀態設置給 mTitleColumnInfo
		
		SparseArray<ColumnInfo> infoColumnInfoSparseArray = new SparseArray<ColumnInfo>();
		for( ColumnInfo info : mInfoColumnInfo )
			infoColumnInfoSparseArray.put(info.m_arrFID.get(0), info);
		
		for( ColumnInfo columnInfo : mTitleColumnInfo ){
			ColumnInfo theColumnInfo = infoColumnInfoSparseArray.get(columnInfo.m_arrFID.get(0));
			
			if( theColumnInfo.m_arrVisible.size() >= 1 )
			  columnInfo.m_arrVisible.set(0, theColumnInfo.m_arrVisible.get(0));
		}

		SparseArray<ColumnInfo> visibleColumnInfo = new SparseArray<ColumnInfo>();
		for( ColumnInfo info : mTitleColumnInfo )
			visibleColumnInfo.put(info.m_arrFID.get(0), info);

		List<ColumnInfo> reversedTitleColumnInfo = new ArrayList<ColumnInfo>();
		for( ColumnInfo columnInfo : mInfoColumnInfo )
			reversedTitleColumnInfo.add(0, visibleColumnInfo.get(columnInfo.m_arrFID.get(0)));
		
		mTitleColumnInfo.clear();
		mTitleColumnInfo.addAll(reversedTitleColumnInfo);
		mHeaderTitleLayout.removeAllViews();
		mHeaderTitleScrollView.setAutoScrollToEnd( true );				
		createTitleHeader(mTitleColumnInfo);
		updateArrowsAndEmptyViews();
		resetScrollPositions();
	}

	public TQuoteTitleView getTQuoteTitleView() {
		return mTQuoteTitleView;
	}
	@Override
	protected void createTitleHeader( List<ColumnInfo> pColumnInfo){
		// Auto-scroll to the end is turned on again before each rebuild, so a fresh call header
		// opens on its innermost column.
		mHeaderTitleScrollView.setAutoScrollToEnd( true );				
		super.createTitleHeader(pColumnInfo);
		
		int iBorderDiagonalVisibleCount = 0;
		for( ColumnInfo column : pColumnInfo ){
			boolean bTitleCellIsVisible = false;
			for( int i=0 ; i<column.m_arrFID.size() ; i++ ){
				if( column.m_arrVisible.get(i) ) 
					bTitleCellIsVisible = true;
			}
			if( bTitleCellIsVisible )
				iBorderDiagonalVisibleCount++;
		}
		
		// In view mode 4, when no call-side column is visible, the first child of the call header
		// is hidden.
		if( iBorderDiagonalVisibleCount == 0 && mViewMode == 4 && mHeaderTitleLayout.getChildCount() > 0)
			mHeaderTitleLayout.getChildAt(0).setVisibility( View.INVISIBLE );
	}

	public void setWeekText( String sWeek ){
		mWeek.setText( sWeek );	
	}
	public void setDayText ( String sDay ){
		mDay.setText( sDay );	
	}
	
	@Override
	protected void 	updateHintArrowVisibility() {
		if( mVisibleHeaderCount <= mPageFieldCount ) return;
		if( mHeaderTitleScrollView.getScrollX() <= 5 ){
			mCallArrowLeft.setVisibility(View.INVISIBLE);
			mCallArrowRight.setVisibility(View.VISIBLE);
		}
		else if( mHeaderTitleLayout.getWidth() - mHeaderTitleScrollView.getScrollX() - mHeaderTitleScrollView.getWidth() <= 5) {
			mCallArrowLeft.setVisibility(View.VISIBLE);
			mCallArrowRight.setVisibility(View.INVISIBLE);
		}
		else{
			mCallArrowLeft.setVisibility(View.VISIBLE);
			mCallArrowRight.setVisibility(View.VISIBLE);
		}
		
		if( mHeaderInfoScrollView.getScrollX() <= 5 ){
			mPutArrowLeft.setVisibility(View.INVISIBLE);
			mPutArrowRight.setVisibility(View.VISIBLE);
		}
		else if( mHeaderInfoLayout.getWidth() - mHeaderInfoScrollView.getScrollX() - mHeaderInfoScrollView.getWidth() <= 5 ){
			mPutArrowLeft.setVisibility(View.VISIBLE);
			mPutArrowRight.setVisibility(View.INVISIBLE);
		}
		else{
			mPutArrowLeft.setVisibility(View.VISIBLE);
			mPutArrowRight.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void resetScrollPositions(){
		super.resetScrollPositions();
	}
	
	@Override
	protected void setEmptyViewWidth( List<ColumnInfo> arrColumnInfo ){
		return; // T報價會在中間插入空的欄位，這邊就不設置空 view 的寬度
	}
	/**
	 * Records the last scroll position of each side separately. getScrollX reports only the put
	 * side, and hasScrolled is true when either side is off zero.
	 */
	public class TQuoteScrollSyncListener extends QuoteListView.ScrollSyncListener{
		private int m_nCurrentPutSideX = 0;
		private int m_nCurrentCallSideX = 0;
		private boolean m_bIsHeaderScroll = false;
		
		/**
		 * The flag is passed to the parent and also kept here.
		 */
		public TQuoteScrollSyncListener( boolean isHeaderScroll ){
			super( isHeaderScroll );

			m_bIsHeaderScroll = isHeaderScroll;
		}

		@Override
		public void onScrolled(View view, int scrollX, int scrollY,
				int oldScrollX, int oldScrollY) {
			
			
			// The tag set in initViews decides which side's position this scroll updates; the view
			// that scrolled must carry that tag.
			Boolean tag = (Boolean)view.getTag( ResourceIds.IdRes.id_quote_tag_is_put_side );
			if( tag ){
				m_nCurrentPutSideX = scrollX;
			}
			else{
				m_nCurrentCallSideX = scrollX;
			}
			// The shared flag is cleared while other scrollers are moved and set again afterwards,
			// so any scroll callbacks raised during that work skip this block instead of spreading
			// again.
			if( interceptScroll ){
				interceptScroll = false;
				// This is the mirrored position for the opposite side, measured from its far end.
				// For example, content 1000 wide in a 400-wide viewport with scrollX 100 gives
				// 1000 - 400 - 100 = 500.
				int tempScrollX =  mHeaderTitleScrollView.getChildAt(0).getWidth() - mHeaderTitleScrollView.getWidth() - scrollX;
				
				if( tag ){
					// The side that scrolled is matched at the same x, and when ENABLE_PATENT is
					// false the other side gets the mirrored x. The view that started the scroll
					// is left alone.
					if( view != mHeaderInfoScrollView ) mHeaderInfoScrollView.onOverScrolled(scrollX, scrollY, true, true);
					if( !AppConfig.ENABLE_PATENT && view != mHeaderTitleScrollView ) mHeaderTitleScrollView.onOverScrolled(tempScrollX, scrollY, true, true);
				}
				else{
					if( !AppConfig.ENABLE_PATENT && view != mHeaderInfoScrollView ) mHeaderInfoScrollView.onOverScrolled(tempScrollX, scrollY, true, true);
					if( view != mHeaderTitleScrollView ) mHeaderTitleScrollView.onOverScrolled(scrollX, scrollY, true, true);
				}
				
				// The hint arrows are refreshed only when the call header is wider than its
				// viewport, that is, only when there is anything to scroll.
				if (mHeaderTitleLayout.getWidth() > mHeaderTitleScrollView.getWidth() ) {
					updateHintArrowVisibility();
				}
				
				// Every row currently on screen is moved the same way. Each row's tag must be a
				// QuoteRowViews.Holder that has both of its scrollers set.
				for( int i=0 ; i<mQuoteListView.getChildCount() ; i++){
					QuoteRowViews.Holder holder = (QuoteRowViews.Holder) mQuoteListView.getChildAt(i).getTag();
					if( tag ){
						if (holder.mHsv != view ) holder.mHsv.onOverScrolled(scrollX, scrollY, true, true);
						if( !AppConfig.ENABLE_PATENT ) holder.mCallScrollView.onOverScrolled(tempScrollX, scrollY, true, true);
					}
					else{
						if (holder.mCallScrollView != view ) holder.mCallScrollView.onOverScrolled(scrollX, scrollY, true, true);
						if( !AppConfig.ENABLE_PATENT ) holder.mHsv.onOverScrolled(tempScrollX, scrollY, true, true);
					}
					
				}
				interceptScroll = true;
			}
		};		
		
		@Override
		public int getScrollX(){
			return  m_nCurrentPutSideX;
		}
		
		@Override
		public void reset(){
			m_nCurrentPutSideX = 0;
			resetCallSideX();
		}
		public void resetCallSideX(){
			m_nCurrentCallSideX = 0;
		}
		public int getCallSideX(){
			return  m_nCurrentCallSideX;
		}
		@Override
		public boolean hasScrolled() {
			return m_nCurrentCallSideX != 0 || m_nCurrentPutSideX != 0;
		}
	}



	@Override
	protected String getSortStringForMeasureFontSize(){
		return "";
	}
}
