/*
 * Shows menu titles as a grid of text buttons backed by an inner adapter. setDatasource() creates
 * the adapter, and each cell it builds routes clicks to this view with its position stored as a
 * tag. A click is ignored if it comes within one second of the last accepted one. Otherwise it
 * highlights the cell through the adapter's focus position and reports the position to the
 * listener, shifted by one when circular scroll is on. Each cell's holder sets the button height
 * and hides the separator on the last row.
 */
package com.garnebex.djmodesymbolhtml.view.type.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodesymbolhtml.R;

import java.util.List;

/**
 * 主標題、副標題Menu視圖
 */
public class SAMenuGridView extends GridView implements View.OnClickListener {
    /**
     * The theme singleton is shared by every instance and supplies fonts and color pairs.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    private static final int DEFAULT_PADDING = 5;
    private static final float DEFAULT_LINE_NUM = 1.0f;
    protected TextStyle mFont;
    protected int mColorKey;
    protected ColorPair mColorPair;

    private final int HVSpacing = 2;
    private final int BUTTON_HEIGHT_DP = 40;
    /**
     * When false, the focused cell is drawn like every other cell.
     */
    protected boolean mEnableHighlightText = true;
    protected boolean mIsCircularScroll = true; //支援循環顯示
    private MenuAdapter mAdapter;
    private OnMenuItemClickListener mListener;
    /**
     * Elapsed realtime of the last accepted click, used to debounce onClick().
     */
    private long mLastClickTime = 0;
    /**
     * -1 means the 40 dp default height is used. The value is read only when a cell's holder is
     * created, so it must be set before cells are first inflated.
     */
    private int mCustomButtonHeight = -1;
    private int defaultPadding;

    public interface OnMenuItemClickListener {
        void onItemClick(int position);
    }

    public SAMenuGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // fontIndex defaults to 0 and colorKey defaults to the general default color. The
        // TypedArray is recycled once both are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonGridView);

        int fontIdx = typedArray.getInteger(R.styleable.ButtonGridView_fontIndex, 0);
        mFont = mUITheme.getFont(fontIdx);

        mColorKey = typedArray.getResourceId(R.styleable.ButtonGridView_colorKey, R.color.color_GEN_Default);
        mColorPair = mUITheme.getUiColor(mColorKey);

        typedArray.recycle();
        setClipToPadding(false);
        setPadding(0, 0, 0, 0);
    }

    public SAMenuGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setDatasource(List<String> menuItems) {
        // A new adapter starts with focus -1, so any previous highlight is dropped.
        mAdapter = new MenuAdapter(getContext(), R.layout.layout_widget_sa_menugridview_item, menuItems);
        super.setAdapter(mAdapter);
    }

    public void setMenuClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    public void setCustomButtonHeight(int height) {
        mCustomButtonHeight = height;
    }

    public void setUIFont(TextStyle font) {
        // Only stores the font. Cells pick it up the next time getView() binds them.
        mFont = font;
    }

    public TextStyle getUIFont() {
        return mFont;
    }

    public void setColorByColorKey(int colorKey) {
        setColor(mUITheme.getUiColor(colorKey));
    }

    public void setColor(ColorPair colorPair) {
        mColorPair = colorPair;
    }

    public void clearSelection() {
        // Focus -1 matches no position, so the repaint shows no highlighted cell.
        if (mAdapter != null)
            mAdapter.setFocusPosition(-1);
    }

    @Override
    public void setSelection(int position) {
        // Moves the highlight together with the grid's own selection.
        super.setSelection(position);
        if (mAdapter != null)
            mAdapter.setFocusPosition(position);
    }

    public void setEnableHighlightText(boolean isEnable) {
        mEnableHighlightText = isEnable;
    }

    public void setCircularScroll(boolean isCircularScroll) {
        this.mIsCircularScroll = isCircularScroll;
    }

    @Override
    public void onClick(View v) {
        // For example, if the last accepted click was at 5000 ms, a click at 5800 ms is dropped
        // and one at 6000 ms is accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
            return;

        mLastClickTime = SystemClock.elapsedRealtime();
        // The position tag is written in getView() on every bind, so it matches the cell's current
        // position.
        int position = (Integer) v.getTag(R.id.id_widget_buttongridview_position);
        if (mAdapter != null)
            mAdapter.setFocusPosition(position);

        if (mListener != null) {
            // With circular scroll on, a tap on cell 0 reports position 1.
            if (mIsCircularScroll)
                mListener.onItemClick(position + 1);
            else
                mListener.onItemClick(position);
        }
    }

    /**
     * Inflates and binds menu cells and tracks the single focused position, where -1 means none.
     */
    class MenuAdapter extends BaseAdapter {
        private int mFocusPosition = -1;
        protected Context mContext;
        protected int mMenuItemResourceId;
        protected List<String> mList;
        private LayoutInflater mInflater;
        private GradientDrawable selectedGradient;

        public MenuAdapter(Context context, int menuItemResourceId, List<String> list) {
            mContext = context;
            mMenuItemResourceId = menuItemResourceId;
            mList = list;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // One gradient drawable is shared by every highlighted cell, with corners rounded to a
            // radius of 5.
            selectedGradient = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0xFF202020, 0xFF0C0C0C, 0xFF1A1A1A}); //backgroundForSelection

            selectedGradient.setCornerRadius(5);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup wrapper;
            UIFontTextView itemText;
            View itemSep;
            MenuItemHolder viewHolder;

            // Only new cells get a holder, stored under the wrapper tag. Recycled cells reuse
            // theirs, so the default look captured in the holder survives rebinding.
            if (convertView == null) {
                wrapper = (ViewGroup) mInflater.inflate(mMenuItemResourceId, null);
                itemText = wrapper.findViewById(R.id.id_sa_menu_item_text);
                itemSep = wrapper.findViewById(R.id.id_sa_menu_item_sep);

                viewHolder = new MenuItemHolder(mList, itemText, itemSep);
                wrapper.setTag(R.id.id_widget_buttongridview_wrapper, viewHolder);
            } else {
                wrapper = (ViewGroup) convertView;
                itemText = wrapper.findViewById(R.id.id_sa_menu_item_text);
                itemSep = wrapper.findViewById(R.id.id_sa_menu_item_sep);
                viewHolder = (MenuItemHolder) wrapper.getTag(R.id.id_widget_buttongridview_wrapper);
            }

            // Recycled views can move to another position, so the click target and position tag
            // are set on every bind.
            wrapper.setOnClickListener(SAMenuGridView.this);
            wrapper.setTag(R.id.id_widget_buttongridview_position, position);

            itemText.setUIFont(mFont);
            //text will be highlight as follows when user selected.
            if (position == mFocusPosition && mEnableHighlightText) {
                ViewUtils.setBackgroundDrawable(itemText, selectedGradient);
                itemText.setTextColor(ViewUtils.getColor(getContext(), R.color.color_GEN_DefaultTextHightLightFG));
            } else {
                // Restores the background and text colors the holder captured from the freshly
                // inflated view.
                ViewUtils.setBackgroundDrawable(itemText, viewHolder.mDefaultBackground);
                itemText.setTextColor(viewHolder.mDefaultTextColors);
            }

            viewHolder.bindItem(position);
            return wrapper;
        }

        public void setFocusPosition(int position) {
            mFocusPosition = position;
            // Repaints every visible cell so the old highlight is cleared and the new one appears.
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used, so every item reports -1.
            return -1;
        }

        @Override
        public int getCount() {
            return mList.size();
        }
    }

    class MenuItemHolder {
        private UIFontTextView mItemText;
        private View mItemSep;
        private List<String> mDataList;
        private ColorStateList mDefaultTextColors;
        private Drawable mDefaultBackground;

        /**
         * Captures the default text colors and background before any highlight is applied. It then
         * sets the cell height, using the custom height or 40 dp converted to pixels.
         */
        MenuItemHolder(List<String> dataList, UIFontTextView itemText, View itemSep) {
            mDataList = dataList;
            mItemText = itemText;
            mItemSep = itemSep;
            mDefaultTextColors = itemText.getTextColors();
            mDefaultBackground = itemText.getBackground();

            mItemText.setText("");
            if (mCustomButtonHeight != -1) {
                mItemText.setHeight(mCustomButtonHeight);
            } else {
                int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_HEIGHT_DP, getContext().getResources().getDisplayMetrics());
                mItemText.setHeight(h);
            }
        }

        public void bindItem(Integer position) {
            // Positions past the end of the list leave the cell's text empty and its separator
            // unchanged.
            if (mDataList == null || position >= mDataList.size())
                return;

            mItemText.setText(mDataList.get(position));
            updateSeparator(position);
        }

        private void updateSeparator(int position) {
            if (mDataList == null || mDataList.size() < 1)
                return;

            // The row count is the item count divided by the column count, rounded up. For
            // example, 7 items in 3 columns gives 2, plus 1 for the remainder, so 3 rows.
            int rows = (mDataList.size() / getNumColumns());

            if (mDataList.size() % getNumColumns() != 0)
                rows++;

            // Rows are counted from 1, so with 3 rows row 0 maps to 1 and row 2 maps to 3, the
            // last row.
            int currentRow = (position / getNumColumns());
            currentRow++;

            // With 7 items in 3 columns, position 6 falls on row 6/3 + 1 = 3, which is the last
            // row, so its separator is hidden.
            boolean isLastRow = (currentRow == rows);

            if (isLastRow) {
                // Visibility is changed only when it differs from the target state.
                if (mItemSep.getVisibility() == View.VISIBLE)
                    mItemSep.setVisibility(View.GONE);
            } else {
                if (mItemSep.getVisibility() != View.VISIBLE)
                    mItemSep.setVisibility(View.VISIBLE);
            }
        }
    }
}
