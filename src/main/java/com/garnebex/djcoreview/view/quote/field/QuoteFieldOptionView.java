/*
 * Android panel that lets the user drag fields into a new order, toggle which are selected, and
 * then cancel or submit. Callers set the datasource, title, always-shown field IDs and drag flag,
 * then call refresh, which inflates the layout and binds a FieldAdapter to the drag-sort list. The
 * adapter reads rows straight from the shared datasource, and drops move items inside it, so order
 * and selection live in the datasource, not in the views. Row taps change selection in place
 * through toggleItem. The buttons only call the listener; the view builds no result itself.
 */
package com.garnebex.djcoreview.view.quote.field;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

public class QuoteFieldOptionView extends LinearLayout
{
    private final String TAG = getClass().toString();
    /**
     * Shared theme used for the default title text, the color pair, and the font height that sizes
     * rows.
     */
    private static ThemeManager mUITheme   = ThemeManager.getInstance();

    protected ListView mQuoteFieldTable;

    protected String mStrTitle;

    protected FieldDatasource<QuoteFieldItem> mDatasource;

    /**
     * Read by setupViews for the list and by every row bind for the handle icon, so a change shows
     * only after refresh or a row rebind.
     */
    protected boolean mDragEnable = true;

    protected static final int DEFAULT_FONT_INDEX  = 0;

    protected final static int DEFAULT_COLOR_KEY = ResourceIds.ColorIds.color_GEN_Default;

    protected Context mContext;
    protected int mFontIndex;
    protected ColorPair mColorPair;
    /**
     * Field IDs whose rows ignore taps; null means every row can be toggled.
     */
    protected int[] mAlwaysShowFids;
    protected OnButtonClickListener mListener;

    public QuoteFieldOptionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Style attributes give the font index (default 0) and color key (default the general
        // default color); the TypedArray is recycled once both are read.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.QuoteFieldOptionView);

        mFontIndex = a.getInteger(ResourceIds.Styleable.QuoteFieldOptionView_fontIndex, DEFAULT_FONT_INDEX);
        mColorPair = mUITheme.getUiColor(a.getResourceId(ResourceIds.Styleable.QuoteFieldOptionView_colorKey, DEFAULT_COLOR_KEY));
        a.recycle();

        mContext = context;
        // Default title from theme text; setTitle replaces it, but the new title shows only after
        // refresh.
        mStrTitle = mUITheme.getUIText(ResourceIds.StringResources.string_QUO_QuoteFieldSetting);
    }

    public void setTitle(String strTitle)
    {
        mStrTitle = strTitle;
    }

    public void setDatasource(FieldDatasource<QuoteFieldItem> datasource)
    {
        mDatasource = datasource;
    }

    public FieldDatasource<QuoteFieldItem> getDatasource()
    {
        return mDatasource;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener)
    {
        mListener = listener;
    }

    /**
     * Each call removes the earlier panel and inflates a fresh one, so setters made since the last
     * call show.
     */
    public void refresh()
    {
        // Without this removal, each refresh would add another inflated panel below the previous
        // one.
        removeAllViews();
        setupViews();
    }

    public void setAlwaysShowFid(int[] fids)
    {
        mAlwaysShowFids = fids;
    }

    public void setDragEnable(boolean enable)
    {
        mDragEnable = enable;
    }

    private void setupViews()
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout params are supplied by the addView call below.
        ViewGroup rootView = (ViewGroup)inflater.inflate(ResourceIds.LayoutIds.layout_quote_field_option_view, null);

        addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // View Setting
        FieldTextView FieldTextView = (FieldTextView)rootView.findViewById(ResourceIds.IdRes.id_quote_field_option_title);
        TextField field = new TextField(mStrTitle);
        field.setOptionalColor(ResourceIds.ColorIds.color_GEN_DefaultDialogTitleFG);
        FieldTextView.setField(field);

        XButton button = (XButton)rootView.findViewById(ResourceIds.IdRes.id_quote_field_option_cancel_button);
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                notifyCancel();
            }
        });
        button = (XButton)rootView.findViewById(ResourceIds.IdRes.id_quote_field_option_submit_button);
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                notifySubmit();
            }
        });

        // Listview Setting
        mQuoteFieldTable = (DragSortListView)rootView.findViewById(ResourceIds.IdRes.id_quote_field_option_table);
        ((DragSortListView)mQuoteFieldTable).setDragEnabled(mDragEnable);
        // A new adapter is made on each setup, and it reads the datasource on every count and row
        // request instead of holding its own copy.
        mQuoteFieldTable.setAdapter(new FieldAdapter(mContext, ResourceIds.LayoutIds.layout_quote_field_option_table_item));
        mQuoteFieldTable.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tapped row view is passed along so only that row's icon and color change,
                // with no list redraw.
                toggleItem(view, position);
            }
        });
    }

    private void notifyCancel()
    {
        if(mListener != null) 
            mListener.onCancelClick();
    }

    private void notifySubmit()
    {
        if(mListener != null) 
            mListener.onSubmitClick();
    }

    /**
     * Flips the selection of the item at this position and restyles the given row to match. The
     * icon and color follow the old state's opposite before the flag flips: a selected row gets a
     * hidden icon and the unselected color, then becomes unselected. Rows whose field ID is always
     * shown, and taps with no datasource, change nothing.
     */
    private void toggleItem(View view, int position)
    {
        if(mDatasource != null)
        {
            QuoteFieldItem item = mDatasource.get(position);
            
            if (item != null &&
                !isAlwaysShow(item.getFid()))
            {
                XImageView selectIcon = (XImageView)view.findViewById(ResourceIds.IdRes.id_item_select_image);
                UIFontTextView fieldName = (UIFontTextView)view.findViewById(ResourceIds.IdRes.id_item_quote_field_name);

                if (item.isSelected())
                {
                    selectIcon.setVisibility(INVISIBLE);
                    fieldName.setColorByColorKey(ResourceIds.ColorIds.color_QUO_FieldUnSelectedFG);
                }
                else
                {
                    selectIcon.setVisibility(VISIBLE);
                    fieldName.setColorByColorKey(ResourceIds.ColorIds.color_QUO_FieldSelectedFG);
                }

                item.setSelected(!item.isSelected());
            }
        }
    }

    /**
     * Linear scan of the always-show IDs; returns false when none were set.
     */
    private boolean isAlwaysShow(int fid)
    {
        if(mAlwaysShowFids == null)
            return false;

        for(int i = 0; i < mAlwaysShowFids.length; i++)
        {
            if(fid == mAlwaysShowFids[i])
                return true;
        }

        return false;
    }

    /**
     * Inner classes
     */
    private class FieldAdapter extends ArrayAdapter implements DragSortListView.DropListener
    {
        protected int mLayoutResource;

        public FieldAdapter(Context context, int layoutResource)
        {
            // Passes 0 as the text view id; getView, getCount and getItem are all overridden, so
            // ArrayAdapter's own list and row building go unused.
            super(context, layoutResource, 0);
            mLayoutResource = layoutResource;
        }

        @Override
        public Object getItem(int position)
        {
            return getItemAt(position);
        }

        @Override
        public int getCount()
        {
            // Zero rows until a datasource is set.
            return mDatasource != null ? mDatasource.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            QuoteFieldItem item = getItemAt(position);
            FieldViewHolder holder;
            View view = convertView;
            if (null == view)
            {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = (ViewGroup)inflater.inflate(mLayoutResource, parent, false);

                // Row height is 1.8 times the theme font height, e.g. a font height of 20 gives
                // round(36.0) = 36. It is set only when a row is inflated, so recycled rows keep
                // their first height.
                int desiredHeight = Math.round(mUITheme.getFont(mFontIndex).fontHeight * 1.8f);
                view.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, desiredHeight));
                holder = new FieldViewHolder(view);
                // The holder is cached on the view tag, so recycled rows skip the child lookups.
                view.setTag(holder);
            }
            else
            {
                holder = (FieldViewHolder) view.getTag();
            }

            // Binding runs for new and recycled rows alike, so each shown row reflects the current
            // selection and drag flag.
            holder.bindData(item);
            return view;
        }

        @Override
        public void drop(int from, int to)
        {
            if (from != to)
            {
                // Removing first shifts later items down, so the target index applies to the
                // shortened list, e.g. from 0 to 2 on A, B, C, D gives B, C, A, D;
                // notifyDataSetChanged then redraws the rows in the new order.
                mDatasource.insert(to, mDatasource.remove(from));
                notifyDataSetChanged();
            }
        }

        /**
         * Returns null when no datasource is set; bindData then leaves the row untouched.
         */
        public QuoteFieldItem getItemAt(int position)
        {
            if(mDatasource != null)
                return mDatasource.get(position);
            else
                return null;
        }
    }

    /**
     * Holds one row's child views, found once when the row is inflated; the name's background
     * comes from the color pair read in the constructor.
     */
    private class FieldViewHolder
    {
        protected View mView;
        protected UIFontTextView mQuoteFieldName;
        protected XImageView mSelectIcon;
        protected XImageView mDragIcon;

        public FieldViewHolder(View view)
        {
            mView = view;
            mQuoteFieldName = (UIFontTextView) view.findViewById(ResourceIds.IdRes.id_item_quote_field_name);
            mSelectIcon = (XImageView) mView.findViewById(ResourceIds.IdRes.id_item_select_image);
            mDragIcon = (XImageView) mView.findViewById(ResourceIds.IdRes.id_item_drag_image);
            mQuoteFieldName.setBackgroundColor(mColorPair.background);
        }

        public void bindData(QuoteFieldItem item)
        {
            if (item != null)
            {
                if(item.isSelected())
                {
                    mSelectIcon.setVisibility(View.VISIBLE);
                    mQuoteFieldName.setColorByColorKey(ResourceIds.ColorIds.color_QUO_FieldSelectedFG);
                }
                else
                {
                    mSelectIcon.setVisibility(View.INVISIBLE);
                    mQuoteFieldName.setColorByColorKey(ResourceIds.ColorIds.color_QUO_FieldUnSelectedFG);
                }

                mQuoteFieldName.setText(item.getDisplayName());
                // The drag handle is made invisible rather than gone when dragging is off, so the
                // row keeps the same layout either way.
                mDragIcon.setVisibility(mDragEnable ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Interface
     */
    public interface OnButtonClickListener
    {
        /**
         * Called from the cancel and submit buttons, and only when a listener has been set.
         */
        public void onCancelClick();
        public void onSubmitClick();
    }
}
