/*
 * Builds the two-part column header of a billing list and lets touch drags on the view feed a
 * nested-scrolling parent. initViews inflates the layout and wires the listeners.
 * distributeExtraWidth fills the fixed title header, and computeColumnWidths fills the scrollable
 * info header, where the fields of one field group share a single FieldGroupView. applyGroupColors
 * tints each group, and applyBuySellColors takes precedence when the group holds buy or sell
 * fields. All seven NestedScrollingChild overrides delegate to one helper bound to the inner list
 * view, and onTouchEvent drives that helper during a drag.
 */
package com.garnebex.djmodebilling2.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnebex.djcore.data.titletable.FieldGroup;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.widget.listview.FieldGroupView;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds grouped, coloured headers and nested scrolling on top of BillingListView, whose fields
 * (mQuoteListView, mHeaderTitleLayout, mFieldGroups and others) it fills and reads.
 */
public class BillingListView2 extends BillingListView implements NestedScrollingChild {
    private static final Logger logger = LoggerFactory.getLogger(BillingListView2.class);

    /**
     * Bound to mQuoteListView rather than to this view, so nested-scroll calls are dispatched from
     * the list view's place in the hierarchy.
     */
    private NestedScrollingChildHelper mScrollingChildHelper;

    /**
     * Finger Y from the previous event, after subtracting any parent shift, so the next
     * ACTION_MOVE delta measures only the finger's own travel.
     */
    private int mLastY;
    /**
     * Reused output arrays for the helper; only index 1, the vertical component, is read.
     */
    private final int[] mScrollOffset = new int[2];
    private final int[] mScrollConsumed = new int[2];
    /**
     * Total distance the nested parent has moved this view during the current gesture, added back
     * to each event so the list sees coordinates as if nothing had moved.
     */
    private int mNestedOffsetY;

    public BillingListView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The helper needs mQuoteListView to be non-null here. Nested scrolling starts disabled,
        // so the helper's start and dispatch calls return false until it is enabled.
        mScrollingChildHelper = new NestedScrollingChildHelper(mQuoteListView);
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void initViews() {

        // The billing helper comes from the shared config singleton and is cast to
        // BillingModeBase, so the configured helper must be of that type.
        mBillingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as root attaches the layout directly to this view, so the
        // findViewById calls below search the new children.
        View view = mLayoutInflater.inflate(BillingResources.layout.layout_billing_widget_listview_2, this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(BillingResources.id.id_billing_listview_swiperefresh_dock);

        mHeaderTitleLayout = (LinearLayout) view.findViewById(BillingResources.id.id_quote_header_title);
        mHeaderInfoLayout = (LinearLayout) view.findViewById(BillingResources.id.id_quote_header_info);
        mHeaderInfoScrollView = (QuoteHorizontalScrollView) view.findViewById(BillingResources.id.id_quote_header_info_scroll_view);
        mHeaderInfoScrollView.setPadingEnabled(true);
        mQuoteListView = (ListView) view.findViewById(BillingResources.id.id_quote_listview);
        mQuoteLoadingView = view.findViewById(BillingResources.id.id_quote_loading);
        mNoDataView = (NoDataView) view.findViewById(BillingResources.id.id_quote_no_mode_view);

        //empty view no data
        mEmptyScrollView = (QuoteHorizontalScrollView) view.findViewById(BillingResources.id.id_quote_listview_empty_scrollview);
        mEmptyScrollView.setPadingEnabled(true);
        mEmptyView = view.findViewById(BillingResources.id.id_quote_listview_empty_view);

        // A quarter of the width of one wide CJK glyph in theme font 0 sizes the narrow up/down
        // sign column. For example, a glyph 40 px wide gives 10 px.
        mUpDownSignWidth = Math.round(ThemeManager.getInstance().getFont(0).getBounds("國").width() / 4.0F);

        // 調整 list view fling 滾動速度
        mQuoteListView.setFriction(ViewConfiguration.getScrollFriction() * 2);

        // The padding constant is in dp and is converted to pixels once. At density 2.0, 3 dp
        // becomes 6 px.
        mFieldPadding = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BILLING_FIELD_PADDING,
                mContext.getResources().getDisplayMetrics()));

        // The content listener is built with false, while the header and empty scroll views each
        // get their own listeners built with true. Each of those views takes one instance for
        // scrolling and a separate one for touch.
        mContentScrollListener = new BillingScrollListener(false);
        mHeaderInfoScrollView
                .setOnScrollListener(new BillingScrollListener(true));
        mHeaderInfoScrollView.setOnTouchListener(new BillingScrollListener(true));
        mEmptyScrollView.setOnScrollListener(new BillingScrollListener(true));
        mEmptyScrollView.setOnTouchListener(new BillingScrollListener(true));

        mTitleColumnInfo = new ArrayList<ColumnInfo>();

        //info scroll view column width info
        mInfoColumnInfo = new ArrayList<ColumnInfo>();

        //header status init text view
        mStatusViewController = new StatusViewHelper(BillingListView2.this);

        mInfoColumnClickListener =
                new QuoteListView.InfoColumnClickListener();
        SORT_UP =
                mContext.getString(BillingResources.string.sort_up_sign);
        SORT_DOWN =
                mContext.getString(BillingResources.string.sort_down_sign);
        mFieldHeight = getFieldHeight();

        // Runs last because it may depend on any of the views and sizes set above.
        createAdjustEmptyRunnable();
    }

    /**
     * Rebuilds the fixed title header from scratch, one cell per FID. The result is the input
     * offset plus one for each column holding at least one FID. For example, offset 3 with columns
     * of 1, 2 and 0 FIDs returns 5, and a column with no FIDs adds no view.
     */
    @Override
    protected int distributeExtraWidth(List<ColumnInfo> newColumnInfoList, int fieldIdOffset) {

        if(mHeaderTitleLayout.getChildCount()!=0)
            mHeaderTitleLayout.removeAllViews();

        for(ColumnInfo columnInfo : newColumnInfoList) {
            LinearLayout childLinearLayout = new LinearLayout(mContext);
            childLinearLayout.setOrientation(LinearLayout.VERTICAL);

            for(int i=0; i<columnInfo.m_arrFID.size(); i++) {

                FieldTextView headerTextView = createHeaderTextView();
                MultipleLineTextField field = new MultipleLineTextField();
                // A zero colour id means no header colour was set, so the field keeps its default
                // colour.
                if (mHeaderTextColorId != 0){
                    field.optionalColor = mHeaderTextColorId;
                }
                // m_arrTitleText and m_arrAlign are indexed by the FID position, so both must be
                // at least as long as m_arrFID.
                field.value = columnInfo.m_arrTitleText.get(i);
                headerTextView.setField(field);

                if (mMinHeaderTextSize != 0) {
                    headerTextView.setTextSize(mMinHeaderTextSize);
                }

                headerTextView.setHAlignment(columnInfo.m_arrAlign.get(i));
                headerTextView.setVAlignment(Alignment.VerticalAlignment.CENTER);
                headerTextView.setTag(columnInfo.m_arrFID.get(i));

                // 下方有二個欄位的時候，則上面兩欄為一起的
                if(columnInfo.m_arrFID.size() >= 2){

                    // Stacked cells carry the padding as margins instead of width. With width 80,
                    // left padding 4 and field padding 6, each cell takes 80 plus 10 of margin,
                    // the same 90 px as a single cell below. FID 99999 uses the narrow sign width.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((columnInfo.m_arrFID.get(i) == 99999) ? mUpDownSignWidth : columnInfo.m_nWidth, -1);
                    param.setMargins(columnInfo.m_leftPading, 0, mFieldPadding, 0);

                    headerTextView.setOnClickListener(mInfoColumnClickListener);
                    // Stacked cells get 1 line of height, or 1.5 in enlarged mode, because they
                    // share the column's height. Single cells get 2.
                    if(mEnlargeMultiLineMode)
                        headerTextView.setLineNum(1.5f);
                    else
                        headerTextView.setLineNum(1f);
                    childLinearLayout.addView(headerTextView, param);

                } else {

                    int cellWidth = (columnInfo.m_arrFID.get(i) == 99999) ? mUpDownSignWidth : columnInfo.m_nWidth;
                    // Height -1 is MATCH_PARENT. A single-FID column goes straight into the title
                    // header and counts toward the offset here, once, because the loop runs only
                    // for i = 0.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(cellWidth + columnInfo.m_leftPading + mFieldPadding, -1);

                    headerTextView.setOnClickListener(mInfoColumnClickListener);
                    headerTextView.setLineNum(2f);
                    mHeaderTitleLayout.addView(headerTextView, param);
                    fieldIdOffset++;

                    headerTextView.setBackgroundColor(ViewUtils.getColor(mContext,BillingResources.color.color_billing_listview_title));
                }
            }

            // The vertical stack is added only after all its cells are built, and it counts as one
            // column no matter how many FIDs it holds.
            if(columnInfo.m_arrFID.size() >= 2){
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mHeaderTitleLayout.addView(childLinearLayout, param);
                fieldIdOffset++;
                childLinearLayout.setBackgroundColor(ViewUtils.getColor(mContext,BillingResources.color.color_billing_listview_title));
            }
        }
        return fieldIdOffset;
    }

    /**
     * Rebuilds the scrollable info header. Each ColumnInfo gets a vertical headerGroup, but fields
     * belonging to a field group go into one shared FieldGroupView, which can span several
     * ColumnInfo entries. That view sits in the headerGroup of the column where the group's first
     * field appeared.
     */
    @Override
    protected void computeColumnWidths(
            final List<ColumnInfo> newColumnInfoList, int fieldIdOffset) {
        mMultilineFIDTextMap.clear();
        if (mHeaderInfoLayout.getChildCount() != 0) {
            mHeaderInfoLayout.removeAllViews();
        }

        int colInfoInAllIndex = 0; // 目前是在所有欄位裡面的第幾個
        if (mTitleColumnInfo != null) {
            // Indexes continue after the title columns. With 2 title columns, the first info
            // column is recorded as index 2 in mColGroupIndexMap.
            colInfoInAllIndex = mTitleColumnInfo.size();
        }

        int colInfoInGroupIndex = 0; // 目前是在group中的第幾個
        FieldGroupView fieldGroupTitleLayout = null;
        int groupCount = 0; // 已加入的 group 數
        FieldGroup myFieldGroup = null;
        for (ColumnInfo info : newColumnInfoList) {
            LinearLayout headerGroup = new LinearLayout(mContext);
            headerGroup.setOrientation(LinearLayout.VERTICAL);
            // A new FieldGroupView is made only when groups are configured and no group is still
            // open from the previous column. Without groups, fieldGroupTitleLayout stays null and
            // every field takes the ungrouped branch.
            if (mFieldGroups != null && mFieldGroups.size() > 0) {
                if (myFieldGroup == null) {
                    fieldGroupTitleLayout = new FieldGroupView(mContext);
                    int groupNameHiehgt = fieldGroupTitleLayout.getGroupNameTextView().getEstHeight();
                    colInfoInGroupIndex = 0;
                }
            }
            for (int i = 0; i < info.m_arrTitleText.size(); i++) {
                String fieldName = info.m_arrTitleText.get(i);
                // Fields with empty titles get no view and do not advance the group position.
                if (DjHelper.isNullOrEmpty(fieldName)) {
                    continue;
                }

                LinearLayout horizontalLayout = new LinearLayout(mContext);
                horizontalLayout.setOrientation(LinearLayout.VERTICAL);
                if (myFieldGroup == null) {
                    // A group is looked up only when none is open. groupCount is passed so the
                    // search can take the number of groups already placed into account.
                    myFieldGroup = findFieldGroupFrom(info.m_arrFID.get(i), groupCount);
                }

                boolean hasGroup = isGroupStyledFid(myFieldGroup, info.m_arrFID.get(i));
                FieldTextView headerTextView = createHeaderTextView();
                Field textval = new TextField(fieldName);

                // Titles containing a newline are copied into a MultipleLineTextField so they
                // render on several lines.
                if (fieldName.contains("\n")) {
                    MultipleLineTextField multipleLineTextField = new MultipleLineTextField();
                    multipleLineTextField.copyFrom(new TextField(fieldName));
                    textval = multipleLineTextField;
                }
                // The child-name colour is used for grouped fields, and also for ungrouped fields
                // when no header colour id is set.
                if (!hasGroup && mHeaderTextColorId != 0){
                    textval.setOptionalColor(mHeaderTextColorId);
                } else {
                    textval.setOptionalColor(BillingResources.color.color_billing_listview_title_child_name);
                }
                headerTextView.setField(textval);

                if (mMinHeaderTextSize != 0) {
                    headerTextView.setTextSize(mMinHeaderTextSize);
                }

                headerTextView.setHAlignment(info.m_arrAlign.get(i));
                headerTextView.setVAlignment(Alignment.VerticalAlignment.CENTER);

                // GONE hides the title and also removes its width from the header layout.
                if (!info.m_arrVisible.get(i)){
                    headerTextView.setVisibility(View.GONE);
                }

                // The id is offset by 100 from the FID, while the tag keeps the raw FID.
                // applyBuySellColors and the click listener read that tag.
                headerTextView.setId(info.m_arrFID.get(i) + 100);
                headerTextView.setTag(info.m_arrFID.get(i));
                headerTextView.setOnClickListener(mInfoColumnClickListener);
                // -1 is MATCH_PARENT height. The cell width includes both paddings, so 80 + 4 + 6
                // gives 90 px.
                LinearLayout.LayoutParams horizontalTextParams = new LinearLayout.LayoutParams(info.m_nWidth + info.m_leftPading + mFieldPadding, -1);
                horizontalTextParams.gravity = Gravity.CENTER;
                headerTextView.setLineNum(2f);

                ViewUtils.addChildView(horizontalLayout, headerTextView, horizontalTextParams);

                int colWidth = 0;
                int textEstHeight = headerTextView.getEstHeight();
                // Inside a group the cell is added to the group's container with height -2,
                // WRAP_CONTENT, instead of to headerGroup.
                if (hasGroup && fieldGroupTitleLayout != null) {
                    colWidth = info.m_nWidth + info.m_leftPading + mFieldPadding;
                    int groupNameHeight = -2;

                    LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(colWidth, groupNameHeight);
                    linearParam.gravity = Gravity.CENTER_VERTICAL;
                    ViewUtils.addChildView(fieldGroupTitleLayout.getFieldTextViewContainer(), horizontalLayout, linearParam);
                    // On the group's first field, the container and name heights are fixed from
                    // dimens, the divider is hidden, and the name is set. The FieldGroupView joins
                    // this column's headerGroup and groupCount rises by one.
                    if (colInfoInGroupIndex == 0) {
                        //add fieldgroup layout if field group exsit
                        //***** child view set height start *****
                        LinearLayout.LayoutParams fieldTextContainerParam = (LinearLayout.LayoutParams) fieldGroupTitleLayout.getFieldTextViewContainer().getLayoutParams();
                        fieldTextContainerParam.height = mContext.getResources().getDimensionPixelSize(BillingResources.dimen.dimen_billing_child_type_title_height);

                        fieldGroupTitleLayout.getGroupDivider().setVisibility(View.GONE);

                        fieldGroupTitleLayout.getFieldTextViewContainer().setLayoutParams(fieldTextContainerParam);
                        //***** child view set height end *****

                        //***** group name set text start *****
                        fieldGroupTitleLayout.getGroupNameTextView().setField(new TextField(myFieldGroup.getName()));
                        fieldGroupTitleLayout.getGroupNameTextView().setTextSize(mMinHeaderTextSize);
                        fieldGroupTitleLayout.getGroupNameTextView().getField().setOptionalColor(BillingResources.color.color_billing_listview_title_group_name);

                        LinearLayout.LayoutParams groupNameViewParam = (LinearLayout.LayoutParams) fieldGroupTitleLayout.getGroupNameTextView().getLayoutParams();
                        groupNameViewParam.height = mContext.getResources().getDimensionPixelSize(BillingResources.dimen.dimen_billing_group_type_title_height);
                        fieldGroupTitleLayout.getGroupNameTextView().setLayoutParams(groupNameViewParam);
                        //***** group name set text end *****

                        headerGroup.addView(fieldGroupTitleLayout);
                        groupCount++;
                    }
                    colInfoInGroupIndex++;
                    // Once the count of placed fields equals the group's field count, the group
                    // closes and the next field or column looks up a new one. For a 3-field group
                    // this happens after the third field.
                    if (colInfoInGroupIndex == myFieldGroup.getFields().size()) {
                        myFieldGroup = null;
                    }
                    // Skips the reset below so the open group carries on to the next field, even
                    // across columns.
                    continue;
                } else {
                    headerGroup.addView(horizontalLayout, horizontalTextParams);
                }
                // An ungrouped field closes any open group.
                myFieldGroup = null;
            }

            // A FieldGroupView, once made, is kept across later columns. Colours are applied to
            // that view, and also to headerGroup when headerGroup does not hold that view.
            if (fieldGroupTitleLayout != null) {
                applyGroupColors(fieldGroupTitleLayout, groupCount);
            }
            if (fieldGroupTitleLayout == null || fieldGroupTitleLayout.getParent() != headerGroup) {
                applyGroupColors(headerGroup, groupCount);
            }

            // A column whose fields all went into an earlier column's FieldGroupView, or whose
            // titles were all empty, adds nothing to the header.
            if (headerGroup.getChildCount() > 0) {
                LinearLayout.LayoutParams verticalTextParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                verticalTextParams.gravity = Gravity.CENTER;
                mHeaderInfoLayout.addView(headerGroup, verticalTextParams);
            }
            // The value is the same dimen on every pass, so after the loop it holds the general
            // title height.
            mMaxFieldHeight = mContext.getResources().getDimensionPixelSize(BillingResources.dimen.dimen_billing_general_type_title_height);
            // Records, for each column's overall index, how many groups had been started up to and
            // including that column.
            mColGroupIndexMap.put(colInfoInAllIndex, groupCount);
            colInfoInAllIndex++;
        }

        mHeaderInfoLayout.requestLayout();
        setEmptyViewWidth(newColumnInfoList);
    }

    /**
     * The second argument is the group count passed by computeColumnWidths. Buy/sell colours win
     * first. Otherwise a non-empty FieldGroupView alternates palettes, with odd counts such as 1
     * or 3 taking set 1 and even counts taking set 2.
     */
    protected void applyGroupColors(ViewGroup view, int colInfoInAllIndex) {
        boolean isBSColor = applyBuySellColors(view);
        if (isBSColor) {
            return;
        }
        if (view instanceof FieldGroupView) {
            FieldGroupView v = (FieldGroupView) view;
            if (v.getFieldTextViewContainer().getChildCount() > 0) {
                FieldTextView groupNameTextView = v.getGroupNameTextView();
                if (colInfoInAllIndex % 2 != 0) {
                    groupNameTextView.setBackgroundColor(ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_title_group_1));
                } else {
                    groupNameTextView.setBackgroundColor(ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_title_group_2));
                }
                LinearLayout fieldTextViewContainer = v.getFieldTextViewContainer();
                if (colInfoInAllIndex % 2 != 0) {
                    fieldTextViewContainer.setBackgroundColor(ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_title_child_1));
                } else {
                    fieldTextViewContainer.setBackgroundColor(ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_title_child_2));
                }
                return;
            }
        }
        // Reached by plain layouts and by FieldGroupViews whose container is empty. Both get the
        // single title background.
        view.setBackgroundColor(ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_title));
    }

    // 處理買賣特殊顏色
    protected boolean applyBuySellColors(ViewGroup viewGroup) {
        // Scans every cell inside the group's container. The first cell whose tag is in the buy
        // pair or the sell pair decides the colours, and the method returns true at once.
        if (viewGroup instanceof FieldGroupView) {
            FieldGroupView v = (FieldGroupView) viewGroup;
            int groupCount = v.getFieldTextViewContainer().getChildCount();
            for (int i = 0; i < groupCount; i++) {
                ViewGroup childView =  (ViewGroup) v.getFieldTextViewContainer().getChildAt(i);
                for (int j = 0; j < childView.getChildCount(); j++) {
                    // Each container child must be a ViewGroup, and every cell in it must carry an
                    // Integer tag, since a null tag fails on unboxing. computeColumnWidths sets
                    // the FID as each cell's tag.
                    int tag = (int) childView.getChildAt(j).getTag();
                    if (tag == 50332 ||
                            tag == 50333) {
                        //買進
                        v.getGroupNameTextView().getField().setOptionalColor(BillingResources.color.color_billing_listview_special_title_group_name);

                        v.getGroupNameTextView().setBackgroundColor(ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_buy_title_group));
                        v.getFieldTextViewContainer().setBackgroundColor(ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_buy_title_child));
                        return true;
                    } else if (tag == 50334 ||
                            tag == 50335) {
                        //賣出
                        v.getGroupNameTextView().getField().setOptionalColor(BillingResources.color.color_billing_listview_special_title_group_name);

                        v.getGroupNameTextView().setBackgroundColor(ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_sell_title_group));
                        v.getFieldTextViewContainer().setBackgroundColor(ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_sell_title_child));

                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setNoDataViewVisibility(boolean show) {
        if (show) {
            mNoDataView.setHintText(BillingResources.string.ids_no_data);
            mNoDataView.setHintImg(BillingResources.drawable.icon_no_data);
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            if (mNoDataView.getVisibility() == View.VISIBLE) {
                mNoDataView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Every override below this one passes straight through to the helper bound to
        // mQuoteListView.
        mScrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return mScrollingChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        mScrollingChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mScrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
                                        int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return mScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // nested scrolling 的變數也需要歸零
            mNestedOffsetY = 0;
        }

        // 自行處理 nested scrolling
        int y = (int) event.getY();
        // y was read before this shift, so mLastY stays in raw coordinates while super receives
        // positions corrected for how far the parent has moved this view.
        event.offsetLocation(0, mNestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                result = super.onTouchEvent(event);
                mLastY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A positive delta means the finger moved up. For example, last 300 and now 280
                // gives 20.
                int deltaY = mLastY - y;

                int oldY = getScrollY();

                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                // The parent may consume part of the delta first. Only the remainder is kept, and
                // any parent movement is undone on the event and added to the running offset.
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    deltaY -= mScrollConsumed[1];
                    event.offsetLocation(0, -mScrollOffset[1]);
                    mNestedOffsetY += mScrollOffset[1];
                }

                result = super.onTouchEvent(event);
                // The parent's shift is subtracted so the next delta does not count it as finger
                // movement.
                mLastY = y - mScrollOffset[1];

                if (deltaY < 0) {
                    // Only downward drags are offered to the parent after the list. Scroll Y is
                    // clamped at 0. For example, old 10 and delta -15 give consumed -10 and
                    // unconsumed -5, while old 0 and delta -15 give 0 and -15.
                    final int newScrollY = Math.max(0, oldY + deltaY);
                    final int dyConsumed = newScrollY - oldY;
                    final int dyUnconsumed = deltaY - dyConsumed;
                    if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, mScrollOffset)) {
                        event.offsetLocation(0, mScrollOffset[1]);
                        mNestedOffsetY += mScrollOffset[1];
                        mLastY -= mScrollOffset[1];
                    }
                }

                // Each MOVE starts and ends its own nested scroll, so no nested scroll stays open
                // between events.
                stopNestedScroll();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                result = super.onTouchEvent(event);
                stopNestedScroll();
                break;
            }
        }

        // The result is whatever super returned for the handled actions, otherwise false.
        return result;
    }
}
