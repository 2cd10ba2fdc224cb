/*
 * Builds one ViewPager page per top-level SymbolNode; each page is a list whose GroupMenuAdapter
 * shows that node's children, with a no-data overlay when there are none. The node list must be
 * set with setGroupRowDataList before paging, and a null list gives zero pages. Tapping a row
 * reads the GroupViewHolder from the row's tag and passes its node to each of the future and
 * option listeners that is set, always with a null SymbolInfo. Pages are added to and removed from
 * the container directly, and isViewFromObject matches a page by identity with the view that
 * instantiateItem returned.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcoreview.view.ResourceIds.LayoutIds;
import com.garnebex.djcoreview.view.ResourceIds.ViewIds;

import java.util.List;

public class FoMenuPagerAdapter extends PagerAdapter
{
    private List<SymbolNode> mGroupRowDataList;
    /**
     * Holds only the page most recently built by instantiateItem; each call overwrites it.
     */
    private View mView;
    private Context mContext;
    /**
     * Points at the overlay of the latest page built, so a later setNoDataVisible call affects
     * that page only, not pages created earlier.
     */
    private FrameLayout mNoDataView;
    private ComboOrderBoxListener mFOMenuListenerForFuture;
    private OptionMenuListener mFOMenuListenerForOption;

    /**
     * Prefix for each page's ListView tag; the list on page 2 is tagged "listview2".
     */
    public static final String TAG_LISTVIEW_IN_PAGER = "listview";

    public FoMenuPagerAdapter(Context context)
    {
        this.mContext = context;
    }

    public void setGroupRowDataList(List<SymbolNode> data)
    {
        this.mGroupRowDataList = data;
    }

    public void setFutureMenuListener(ComboOrderBoxListener listener)
    {
        this.mFOMenuListenerForFuture = listener;
    }

    public void setOptionMenuListener(OptionMenuListener listener)
    {
        this.mFOMenuListenerForOption = listener;
    }

    @Override
    public int getCount()
    {
        if (mGroupRowDataList == null)
        {
            return 0;
        }

        return mGroupRowDataList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        if (mGroupRowDataList == null)
        {
            return null;
        }

        //Load layout
        //Assign view object
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; container.addView below attaches it to the pager.
        mView = inflater.inflate(LayoutIds.layout_fo_menu, null);
        //ui setting
        ListView listView = (ListView) mView.findViewById(ViewIds.id_fo_menu_list_view);
        mNoDataView = (FrameLayout) mView.findViewById(ViewIds.id_fo_menu_no_data_view);
        //Adapter for listview
        final GroupMenuAdapter adapter = new GroupMenuAdapter(mContext);
        // Runs after mNoDataView is reassigned above, so the overlay of this page is toggled. A
        // node with zero children shows the overlay, any other count hides it.
        if (mGroupRowDataList.get(position).getChildren().size() == 0)
        {
            setNoDataVisible(true);
        }
        else
        {
            setNoDataVisible(false);
        }

        adapter.setGroupRowDataList(mGroupRowDataList.get(position).getChildren());
        adapter.setOnClickGroupItemListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // GroupMenuAdapter puts a GroupViewHolder in the tag of every row it inflates;
                // clicks on views without one are ignored.
                if (!(v.getTag() instanceof GroupMenuAdapter.GroupViewHolder))
                {
                    return;
                }

                GroupMenuAdapter.GroupViewHolder groupHolder = (GroupMenuAdapter.GroupViewHolder) v.getTag();
                // The listeners are not exclusive: if both are set, both receive the same node.
                if (mFOMenuListenerForFuture != null)
                {
                    mFOMenuListenerForFuture.onFutureMenuSelect(groupHolder.mGroupData, null);
                }

                if (mFOMenuListenerForOption != null)
                {
                    mFOMenuListenerForOption.onOptionMenuSelect(groupHolder.mGroupData, null);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setTag(TAG_LISTVIEW_IN_PAGER + position);
        // The page's root is tagged with its position, as an Integer.
        mView.setTag(position);

        container.addView(mView);

        return mView;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // PagerAdapter's default reports POSITION_UNCHANGED, so notifyDataSetChanged does not
        // rebuild pages that already exist.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    /**
     * Does nothing before the first page has been built. Hiding uses INVISIBLE, so the overlay
     * keeps its layout space.
     */
    public void setNoDataVisible(boolean isShow)
    {
        if (mNoDataView == null)
        {
            return;
        }

        if (isShow)
        {
            if (mNoDataView.getVisibility() != View.VISIBLE)
            {
                mNoDataView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (mNoDataView.getVisibility() == View.VISIBLE)
            {
                mNoDataView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}
