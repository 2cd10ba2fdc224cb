/*
 * Shows the currently selected sub-company branch as a clickable text field and opens a centred,
 * masked popup list of branches when tapped. The host fills the view with setDataList and
 * setSelectedSpinnerItem. A tap builds a fresh PopupWindow and adapter over mDataList. Picking a
 * row routes back through setSelectedSpinnerItem, which updates the text and notifies the
 * registered listener. The dismiss listener hides the mask and drops the adapter, so each opening
 * rebinds to whatever list is current at that moment.
 */
package com.garnebex.djcoreapp.controller.login.pa;

import android.content.Context;
import android.content.res.TypedArray;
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

import androidx.core.content.res.ResourcesCompat;

import com.garnebex.djappbase.R;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoreview.widget.h.MaskPopup;
import com.garnebex.djcoreview.widget.h.PopupTracker;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeSubCompanySpinnerView extends RelativeLayout implements View.OnClickListener {
    private final static Logger logger = LoggerFactory.getLogger(TradeSubCompanySpinnerView.class);

    /**
     * Callback fired after every call to setSelectedSpinnerItem, including one that clears the
     * text with null, and including selections made from the popup.
     */
    public interface OnSpinnerDataChangeListener{
        void onSpinnerDataChanged();
    }

    private final static float INIT_LINE_NUM = 1.0F;
    private final static int INIT_FONT_INDEX = 0;

    protected SubCompanyResult.Branch mSelectedSpinnerItem;
    protected List<SubCompanyResult.Branch> mDataList = new ArrayList<>();
    protected UIFontTextView mSpinnerSelectText;
    protected float mLineNum;
    protected int mFontIndex;

    protected OnSpinnerDataChangeListener mSpinnerDataChangeListener;

    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * Reads the optional fontIndex and lineNum XML attributes, falling back to 0 and 1.0. The
     * TypedArray is recycled before the layout is inflated.
     */
    public TradeSubCompanySpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TradeSubCompanySpinnerView);
        mFontIndex = array.getInteger(R.styleable.TradeSubCompanySpinnerView_fontIndex, INIT_FONT_INDEX);
        mLineNum = array.getFloat(R.styleable.TradeSubCompanySpinnerView_lineNum, INIT_LINE_NUM);
        array.recycle();

        initView();
    }
    private void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_trade_brokerinfo_spinner_view, this);
        // The inflated layout attaches under this view, and the whole view acts as the clickable
        // target, so a tap anywhere on it opens the list.
        ViewUtils.applyBackground(this, ResourcesCompat.getDrawable(getResources(), R.drawable.styles_trade_order_account_select, null));

        mSpinnerSelectText = findViewById(R.id.id_spinner_select_text);

        setOnClickListener(this);

    }

    public void setOnSpinnerDataChangeListener(OnSpinnerDataChangeListener listener) {
        mSpinnerDataChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The popup opens only when the text is non-empty. A view that has never had a branch
        // selected, or was set to null, cannot be opened by the user.
        if ((mSpinnerSelectText != null) && (mSpinnerSelectText.length() > 0)) {
            showSpinnerPopup(v);
        }
    }

    private PopupWindow mSpinnerPopupWindow;
    protected SpinnerItemAdapter mSpinnerItemAdapter;

    private void showSpinnerPopup(View anchor) {
        // The mask is shown before the popup and hidden only by the dismiss listener below, so
        // each show is paired with one hide.
        MaskPopup.showMask(anchor);

        // Closes any popup still on screen first, so that only one window at a time is tracked
        // under mSpinnerPopupWindow.
        if ((mSpinnerPopupWindow != null) && mSpinnerPopupWindow.isShowing())
            mSpinnerPopupWindow.dismiss();

        final ViewGroup viewGroup = (ViewGroup) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_trade_brokerinfo_spinner_list, null);

        // The adapter is set to null on dismiss, so in practice a new one is created for each
        // opening. It wraps the mDataList reference held at that moment.
        if (mSpinnerItemAdapter == null)
            mSpinnerItemAdapter = new SpinnerItemAdapter(getContext(), mDataList);

        ListView listView = (ListView) viewGroup.findViewById(R.id.id_spinner_list);
        listView.setAdapter(mSpinnerItemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before validating the position. A tap on a padding row therefore still
                // closes the popup without changing the selection.
                mSpinnerPopupWindow.dismiss();

                // getCount pads the list to at least five rows, so a position can point past the
                // real data. For example, with 3 branches, positions 3 and 4 are blank rows.
                if ((mDataList == null) || (position >= mDataList.size())) {
                    return;
                }
                setSelectedSpinnerItem(mDataList.get(position));
            }
        });

        //
        // Calculate the size of the popup window
        //
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        final int WINDOW_OFFSET = 10;
        // Leaves a 10dp margin across the screen width. For example, a 1080 px wide display at
        // density 3 gives 1080 - round(30) = 1050 px.
        int widthSize = display.getWidth() - Math.round(getContext().getResources().getDisplayMetrics().density * WINDOW_OFFSET);
        // The list takes half the display height, for example 960 px on a 1920 px display, and
        // scrolls if it has more rows than fit.
        final int heightSize = display.getHeight() / 2;

        mSpinnerItemAdapter.setPopWindowSize(widthSize);

        // The final true makes the popup focusable. The empty background drawable and
        // outside-touchable flag let touches outside the window close it.
        mSpinnerPopupWindow = new PopupWindow(viewGroup, widthSize, heightSize, true);
        mSpinnerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mSpinnerPopupWindow.setOutsideTouchable(true);
        mSpinnerPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        PopupTracker.trackWindow(mSpinnerPopupWindow);

        //取消選單選取的遮罩隱藏事件
        PopupTracker.addWindowDismissListener(mSpinnerPopupWindow, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MaskPopup.hideMask();
                // Dropping the adapter forces the next showSpinnerPopup to rebuild it against the
                // current data list.
                mSpinnerItemAdapter = null;
            }
        });
    }

    public void setSelectedSpinnerItem(SubCompanyResult.Branch data) {
        // A null argument only blanks the text. mSelectedSpinnerItem keeps its previous branch, so
        // getSelectedSpinnerItem can still return it.
        if(data ==null){
            mSpinnerSelectText.setText("");
        }else{
            mSelectedSpinnerItem = data;
            mSpinnerSelectText.setText(data.branchDisp);
        }
        if(mSpinnerDataChangeListener ==null){
            return;
        }
        mSpinnerDataChangeListener.onSpinnerDataChanged();
    }

    public SubCompanyResult.Branch getSelectedSpinnerItem(){
        return mSelectedSpinnerItem;
    }

    /**
     * A null list is ignored and the old list stays. A new list reaches the popup the next time it
     * is opened.
     */
    public void setDataList(List<SubCompanyResult.Branch> data) {
        if(data == null){
            return;
        }
        mDataList = data;
    }

    public List<SubCompanyResult.Branch> getDataList(){
        return mDataList;
    }

    /**
     * Clears the data and selection fields but not the displayed text. onClick gates on the text,
     * so the popup can still open, and the adapter then shows only padding rows.
     */
    public void clear() {
        mDataList = null;
        mSelectedSpinnerItem =null;
    }

    private class SpinnerItemAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<SubCompanyResult.Branch> dataList;
        private int popWindowSize;
        private Context context;
        /**
         * Minimum number of rows the popup list always shows, padding with blank rows when there
         * are fewer branches.
         */
        private static final int NUM_DATA_ITEMS = 5;
        protected static final float MULTIPLE_FONT_HEIGHT = 1.8F;

        public SpinnerItemAdapter(Context context, List<SubCompanyResult.Branch> dataList) {
            this.dataList = dataList;
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }
        public void setPopWindowSize(int width) {
            this.popWindowSize = width;

        }

        @Override
        public int getCount() {
            // Returns max(size, 5). For example, 3 branches give 5 rows and 7 branches give 7. A
            // null list still yields 5 blank rows.
            return (((dataList != null) && (dataList.size() > NUM_DATA_ITEMS)) ? dataList.size() : NUM_DATA_ITEMS);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            boolean isSelected = false;

            // Recycles row views, keeping the looked-up children in a ViewHolder tag so that
            // findViewById runs only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.layout_trade_brokerinfo_spinner_popup_item, null);
                holder.icon = view.findViewById(R.id.id_spinner_select_icon);
                holder.displayName = (TextView) view.findViewById(R.id.id_spinner_display_name);
                view.setTag(holder);
            }
            else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();

            }

            if ((dataList != null) && (position < dataList.size())) {
                //不需判斷此影像是否已欲顯示，因選單僅能單選
                showCheckedIcon(holder.icon);
                SubCompanyResult.Branch data = dataList.get(position);
                if(data != null){
                    String displayName = data.branchDisp;

                    holder.displayName.setText(displayName);

                    //判斷帳號是否為顯示的帳號文字
                    if((mSelectedSpinnerItem != null)) {
                        // Selection is matched by display text, not by object identity. Any branch
                        // whose branchDisp equals the selected one's is drawn as checked.
                        isSelected =  displayName.equals(mSelectedSpinnerItem.branchDisp);
                    }
                    holder.icon.setVisibility((isSelected ? View.VISIBLE : View.INVISIBLE));
                    setDisplayNameColor(holder.displayName, isSelected);
                }
            }
            else {
                // Padding rows beyond the data never show the check icon.
                holder.icon.setVisibility(View.INVISIBLE);

            }

            return view;
        }

        private void showCheckedIcon(XImageView icon) {
            icon.setImageResource(R.drawable.icon_checked_black);
        }


        /**
         * Picks the theme's selected or unselected foreground colour, so the chosen branch stands
         * out alongside the check icon.
         */
        private void setDisplayNameColor(TextView textView, boolean isSelected) {
            if (isSelected) {
                textView.setTextColor(mUITheme.getUiColor(R.color.color_TRA_TradeOrderAccountPopupWhiteSelectFG).foreground); // for UI Theme Control
            }
            else {
                textView.setTextColor(mUITheme.getUiColor(R.color.color_TRA_TradeOrderAccountPopupWhiteUnSelectFG).foreground); // for UI Theme Control
            }
        }

    }

    /**
     * Caches a row's name and check-icon views, stored as the row's tag.
     */
    static class ViewHolder {
        TextView displayName;
        XImageView icon;
    }
}
