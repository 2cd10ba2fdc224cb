/*
 * A toolbar-style RelativeLayout that shows the label of the selected ComboboxItem and, when
 * tapped, opens a centered PopupWindow listing every item, with a check icon and color on the
 * selected one. Callers set the style and the list, then call refresh(), which inflates the layout
 * and restores or defaults the selection; methods touching the label need that layout in place.
 * Picking a row updates the selection and passes the item's value to OnButtonClickListener.
 * mSourceList, mSelectedItem and mStyle are shared by the label, the popup and its adapter. While
 * the popup is open, the view is registered as a MatchReportListener so a notification click
 * closes it, and the dismiss listener unregisters it.
 */
package com.garnebex.djcoreview.widget.combobox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks.MatchReportListener;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.button.IconButton;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.h.MaskPopup;
import com.garnebex.djcoreview.widget.h.PopupTracker;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XCombobox extends RelativeLayout implements MatchReportListener {

    public static enum ToolbarStyle {
        STYLE_BLACK, STYLE_WHITE
    }

    private static final Logger logger = LoggerFactory.getLogger(XCombobox.class);

    /**
     * Default font index when the fontIndex attribute is missing.
     */
    private static final int INIT_FONT_INDEX = 15;
    private static final float INIT_LINE_NUM = 1.7f;
    /**
     * Minimum number of rows in the popup list; shorter lists are padded with blank rows.
     */
    private static final int NUM_ACCOUNT_ITEMS = 5;

    /**
     * Read by inflateLayout, setSelectedItem, setEmptyState, showPopup and the adapter, so a
     * change only shows fully after refresh().
     */
    private ToolbarStyle mStyle = ToolbarStyle.STYLE_BLACK;

    private PopupWindow mPopupWindow;
    protected ComboboxAdapter mAdapter;

    protected UIFontTextView mComboboxText;
    protected IconButton mArrowIcon;

    protected ViewGroup mView;
    protected List<ComboboxItem> mSourceList = new ArrayList<>();
    /**
     * Rebuilt from mSourceList each time the popup opens.
     */
    protected List<InnerItem> mInnerComboboxList = new ArrayList<>();

    /**
     * Stays null until refresh() restores a selection or setSelectedItem accepts one; while null,
     * tapping does not open the popup.
     */
    protected ComboboxItem mSelectedItem;

    protected int mFontIndex;
    protected float mLineNum;

    protected static final float MULTIPLE_FONT_HEIGHT = 1.8f;
    protected boolean mIsShowAccountManageView = true;
    protected boolean mIsRemoveAccountHandleFinished = false;
    protected String mTSID = null;


    /**
     * Read only in setSourceList, so setSwitchEnabled must come before setSourceList to affect the
     * enabled state.
     */
    protected boolean mbEnableSwitchItem = true;

    public XCombobox(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads only font index and line count here; no layout is inflated, so refresh() must run
        // before anything that uses mComboboxText.
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.TradeQueryToolbar);

        mFontIndex = ta.getInteger(ResourceIds.Styleable.TradeQueryToolbar_fontIndex, INIT_FONT_INDEX);
        mLineNum = ta.getFloat(ResourceIds.Styleable.TradeQueryToolbar_lineNum, INIT_LINE_NUM);

        ta.recycle();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mButtonClickListener = listener;
    }

    /**
     * Called without a null check when a row is picked, so it must be set before the user can
     * choose an item.
     */
    public OnButtonClickListener mButtonClickListener;

    public void setOnItemChangeListener(ItemChangeListener listener) {
        mItemChangeListener = listener;
    }

    public ItemChangeListener mItemChangeListener;

    /**
     * setToolbarStyle
     * 必須在 inflateLayout 之前呼叫
     */
    public void setToolbarStyle(ToolbarStyle style) {
        mStyle = style;
    }

    public interface ItemChangeListener {

    }

    public interface OnButtonClickListener {
        void onButtonClick(Object value);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void refresh() {
        // The old children are removed first so that inflating again does not stack a second copy
        // of the layout; restoreSelection then needs the freshly found mComboboxText.
        removeAllViews();
        inflateLayout(getContext());
        restoreSelection();
    }

    /**
     * When the list is empty, the selection is cleared and the hint is shown. Otherwise the
     * current selection is kept and shown if some item matches it, and item 0 is selected if none
     * does.
     * Either way the remove-account flag is set afterwards.
     */
    private void restoreSelection() {
        if (mSourceList.size() == 0) {
            mSelectedItem = null;
            mComboboxText.setGravity(Gravity.CENTER);
            setEmptyState(true);
        } else {
            mComboboxText.setGravity(Gravity.CENTER);
            boolean restored = false;

            for (ComboboxItem item : mSourceList) {
                // matches is called with the previous selection, which may be null, so
                // ComboboxItem implementations must accept null; for example, if the old item is
                // no longer in the list, item 0 becomes the selection.
                if (item.matches(mSelectedItem)) {
                    restored = true;
                    break;
                }
            }

            setSelectedItem(restored ? mSelectedItem : mSourceList.get(0));
        }

        mIsRemoveAccountHandleFinished = true;
    }

    private void inflateLayout(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (mStyle == ToolbarStyle.STYLE_WHITE) {
            inflater.inflate(ResourceIds.LayoutIds.layout_widget_xcombobox_white, this);
        } else {
            inflater.inflate(ResourceIds.LayoutIds.layout_widget_xcombobox, this);
        }

        mComboboxText = (UIFontTextView) findViewById(ResourceIds.IdRes.id_combobox_display_text);
        // Shows the login hint until a selection replaces it.
        mComboboxText.setText(ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_login_hint));

        mView = (ViewGroup) findViewById(ResourceIds.IdRes.id_combobox_layout);
        mView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (mSelectedItem != null) {
                    showPopup(context, view);
                }
            }
        });
        mArrowIcon = (IconButton) findViewById(ResourceIds.IdRes.id_combobox_click_btn);
    }

    private void setTextColor(int colorKey) {
        mComboboxText.setColorByColorKey(colorKey);
    }

    private void setTextLineNum(float lineNum) {
        mComboboxText.setLineNum(lineNum);
    }

    private void setTextGravity(int gravity) {
        mComboboxText.setGravity(gravity);
    }

    public void setSwitchEnabled(boolean switchEnabled) {
        mbEnableSwitchItem = switchEnabled;
    }

    public void setSourceList(ArrayList<ComboboxItem> items) {
        mSourceList.clear();
        if (items == null) {
            return;
        }

        mSourceList.addAll(items);
        // The box can be switched unless it holds exactly one item or switching is turned off; for
        // example, 1 item gives disabled with the arrow hidden, and 3 items give enabled with the
        // arrow shown.
        boolean viewEnabled = (1 != items.size()) && mbEnableSwitchItem;
        // Before the first refresh() these views are null, so the state is applied only to views
        // that already exist; the selection itself is not touched here.
        if (mView != null) {
            mView.setEnabled(viewEnabled);
        }

        if (mArrowIcon != null) {
            mArrowIcon.setVisibility(viewEnabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setSelectedItem(ComboboxItem item) {
        // A request is ignored unless some list item matches it; the caller's object, not the
        // list's instance, is stored as the selection.
        if (!hasItem2(item)) {
            logger.debug("hasItem(item) is false.");
            return;
        }
        // Reached only when a list item matches null; a null selection is still never stored.
        if (item == null) {
            return;
        }

        mSelectedItem = item;
        // Looked up lazily so that a call made before refresh() finds the label if it has already
        // been inflated.
        if (mComboboxText == null) {
            mComboboxText = (UIFontTextView) findViewById(ResourceIds.IdRes.id_combobox_display_text);
        }

        mComboboxText.setText(mSelectedItem.getLabel());

        // Only the white style changes alignment and color here; the black style keeps what the
        // layout or earlier calls set.
        if (mStyle == ToolbarStyle.STYLE_WHITE) {
            mComboboxText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mComboboxText.setTextColor(Color.BLACK);
        }
    }

    private boolean hasItem2(ComboboxItem comboboxItem) {
        boolean result = false;
        // Stops at the first match; an empty list always yields false, so nothing can be selected
        // before setSourceList.
        for (ComboboxItem item : mSourceList) {
            if (item.matches(comboboxItem)) {
                result = true;
                break;
            }
        }

        return result;
    }

    public void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            mComboboxText.setText(ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_login_hint));
        } else {
            mComboboxText.setText("");
        }

        // The white style also re-centers the text and switches to the empty-account color, which
        // setSelectedItem later overrides.
        if (mStyle == ToolbarStyle.STYLE_WHITE) {
            mComboboxText.setGravity(Gravity.CENTER);
            mComboboxText.setTextColor(ViewUtils.getColor(getContext(), ResourceIds.ColorIds.TradeQueryToolbarEmptyAccountBG));
        }
    }

    private void showPopup(final Context context, View anchor) {
        // Registered so onMatchReportNotificationClick can close this popup; the dismiss listener
        // below removes the registration.
        MatchReportCallbacks.addListener(this);

        MaskPopup.showMask(anchor);

        // Any popup still showing is dismissed first, so only one window is open at a time and
        // mPopupWindow can be replaced.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout;
        if (mStyle == ToolbarStyle.STYLE_WHITE) {
            layout = (ViewGroup) (inflater.inflate(ResourceIds.LayoutIds.layout_combobox_popup_list_white, null));
        } else {
            layout = (ViewGroup) (inflater.inflate(ResourceIds.LayoutIds.layout_combobox_popup_list, null));
        }

        mInnerComboboxList.clear();

        for (ComboboxItem item : mSourceList) {
            String displayName = item.getLabel();
            mInnerComboboxList.add(new InnerItem(displayName, item));
        }

        // A new adapter over the rebuilt list, so labels and check marks reflect the current items
        // and selection.
        mAdapter = new ComboboxAdapter(getContext(), mInnerComboboxList);

        ListView listView = (ListView) layout.findViewById(ResourceIds.IdRes.id_combobox_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
                // The window closes on every tap, including taps on padding rows.
                mPopupWindow.dismiss();

                // Positions at or past the item count are blank padding rows; for example, with 2
                // items, tapping row 3 only closes the popup.
                if (position >= mSourceList.size()) {
                    return;
                }

                setSelectedItem(getItemAt(position));
                ComboboxItem selectedItem = mSourceList.get(position);
                // The value comes from the same position that was just selected, so the label and
                // the reported value always refer to one item.
                mButtonClickListener.onButtonClick(selectedItem.getValue());
            }
        });

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Width is the screen width minus 10dp; for example, 1080px at density 3 gives 1080 - 30 =
        // 1050px, and a 1920px screen height gives 960px.
        int popWindowWidth = display.getWidth() - Math.round(10 * getContext().getResources().getDisplayMetrics().density);
        int popWindowHeight = display.getHeight() / 2;
        mAdapter.setPopupWidth(popWindowWidth);

        // The window is focusable, which, together with the background set below, lets the back
        // key and outside touches dismiss it.
        mPopupWindow = new PopupWindow(layout, popWindowWidth, popWindowHeight, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());//必須要空的背景才能按返回鍵跟點外部隱藏
        mPopupWindow.setOutsideTouchable(true);//可接受外部觸摸
        mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

        PopupTracker.trackWindow(mPopupWindow);
        PopupTracker.addWindowDismissListener(mPopupWindow, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismissal the mask is hidden and the match-report registration is dropped, so
                // a closed popup no longer reacts to notifications.
                mPopupWindow.setOnDismissListener(null);
                MaskPopup.hideMask();
                MatchReportCallbacks.removeListener(XCombobox.this);
            }
        });
    }

    /**
     * Walks the list counting positions, giving the same item as get(index) for valid indexes and
     * null otherwise.
     */
    private ComboboxItem getItemAt(int index) {
        int i = 0;
        for (ComboboxItem item : mSourceList) {
            if (i == index) {
                return item;
            }
            i++;
        }

        return null;
    }

    /**
     * Rows come from the InnerItem list; getItem returns null and getItemId returns 0, so the
     * click handler works from the position alone.
     */
    private class ComboboxAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private List<InnerItem> mInnerCmbItems;
        private Context context;

        public ComboboxAdapter(Context context, List<InnerItem> items) {
            mInnerCmbItems = items;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        private int mPopWindowSize;

        public void setPopupWidth(int width) {
            mPopWindowSize = width;
        }

        public int getCount() {
            // Never reports fewer than NUM_ACCOUNT_ITEMS rows; for example, 3 items give 5 rows
            // and 7 items give 7.
            return (mInnerCmbItems != null && mInnerCmbItems.size() > NUM_ACCOUNT_ITEMS) ?
                    mInnerCmbItems.size() : NUM_ACCOUNT_ITEMS;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup group) {
            ViewHolder holder;
            View thisView;
            // Recycled rows reuse their ViewHolder from the tag, so the child views are looked up
            // only once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                thisView = mLayoutInflater.inflate(ResourceIds.LayoutIds.layout_combobox_popup_item, null);
                holder.icon = (XImageView) thisView.findViewById(ResourceIds.IdRes.id_combobox_item_icon);
                holder.displayName = (TextView) thisView.findViewById(ResourceIds.IdRes.id_combobox_item_text);
                thisView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                thisView = convertView;
            }

            if (position < mInnerCmbItems.size()) {
                // The icon image depends on the style, while its visibility depends on the
                // selection below.
                updateCheckIcon(holder.icon);
                InnerItem innerItem = mInnerCmbItems.get(position);
                if (innerItem != null) {
                    holder.displayName.setText(innerItem.mDisplayText);

                    // The check icon and selected text color go only to rows whose item matches
                    // the current selection, which may be null.
                    boolean  isItemSelected = ((ComboboxItem) innerItem.mData).matches(mSelectedItem);
                    holder.icon.setVisibility(isItemSelected ? View.VISIBLE : View.INVISIBLE);
                    applyItemTextColor(holder.displayName, isItemSelected);
                }
            } else {
                // Padding rows never show a check mark.
                holder.icon.setVisibility(View.INVISIBLE);
            }

            return thisView;
        }
    }

    private void updateCheckIcon(XImageView icon) {
        int imgID = ResourceIds.DrawableRes.icon_quote_field_checked;
        if (mStyle == ToolbarStyle.STYLE_WHITE) {
            imgID = ResourceIds.DrawableRes.icon_checked_black;
        }
        icon.setImageResource(imgID);
    }

    static class ViewHolder {
        XImageView icon;
        TextView displayName;
    }

    /**
     * Pairs a row's label with its ComboboxItem; toString returns null when no item is attached.
     */
    private class InnerItem {
        String mDisplayText = "";
        Object mData = null;

        public InnerItem(String displayText, Object data) {
            mData = data;
            mDisplayText = displayText;
        }

        @Override
        public String toString() {
            if (mData == null) {
                return null;
            }
            return String.format("mDisplayText: %s", mDisplayText);
        }

    }

    private void applyItemTextColor(TextView textview, boolean isSelected) {
        ThemeManager theme = ThemeManager.getInstance();

        // Four cases: selected or not, times white or black style, each taking the foreground of
        // its own theme color.
        if (isSelected) {
            if (mStyle == ToolbarStyle.STYLE_WHITE) {
                textview.setTextColor(theme.getUiColor(ResourceIds.ColorIds.color_TRA_TradeOrderAccountPopupWhiteSelectFG).foreground);
            } else {
                textview.setTextColor(theme.getUiColor(ResourceIds.ColorIds.color_QUO_FieldSelectedFG).foreground);
            }
        } else {
            if (mStyle == ToolbarStyle.STYLE_WHITE) {
                textview.setTextColor(theme.getUiColor(ResourceIds.ColorIds.color_TRA_TradeOrderAccountPopupWhiteUnSelectFG).foreground);
            } else {
                textview.setTextColor(theme.getUiColor(ResourceIds.ColorIds.color_QUO_FieldUnSelectedFG).foreground);
            }
        }
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType msgType) {
        // A notification click closes any open popup; the dismiss listener then removes the mask
        // and this listener.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        // Always returns true, whatever the popup's state.
        return true;
    }
}
