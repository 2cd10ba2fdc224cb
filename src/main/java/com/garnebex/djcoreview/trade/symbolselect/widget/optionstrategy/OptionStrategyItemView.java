/*
 * A card-like strategy item in a vertical list, built from an inflated layout holding a title, a
 * divider, an image container with an image, and a dotted line. Its look follows two inputs, the
 * display state and the strategy type: setting either redraws through updateStateViews, which
 * picks the strategy icon by name and toggles visibility plus the activated and selected flags of
 * the card, title and image container. Child views must be found by initViews before any setter
 * runs.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.optionstrategy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.trade.symbolselect.state.Strategy;
import com.garnebex.djcoreview.view.ResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

/**
 * desc : 自訂義期權策略選項 View
 */
public class OptionStrategyItemView extends LinearLayout{

    public static final Logger logger = LoggerFactory.getLogger(OptionStrategyItemView.class);

    protected View mTitleDivider;
    protected TextView mTitle;
    protected ViewGroup mImageViewContainer;
    protected ImageView mImageView;
    protected View mDottedLine;

    public OptionStrategyItemView(Context context) {
        this(context,null);
    }

    public OptionStrategyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * mContext must be set before initViews, which inflates and looks up resources through it; the
     * declared field defaults, such as the Normal state, are applied after the super call and
     * before this body.
     */
    public OptionStrategyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    /**
     * Subclasses overriding this run from the constructor, before their own fields are
     * initialized.
     */
    protected void initViews() {

        inflate(mContext, ResourceIds.LayoutIds.layout_option_strategy_item_view, this);

        mTitle = (TextView) findViewById(ResourceIds.IdRes.id_option_strategy_view_item_title_text_view);

        mTitleDivider = findViewById(ResourceIds.IdRes.id_option_strategy_view_item_title_divider);

        mImageViewContainer = (ViewGroup) findViewById(ResourceIds.IdRes.id_option_strategy_view_item_image_view_container);

        mImageView = (ImageView) findViewById(ResourceIds.IdRes.id_option_strategy_view_item_image_view);
        mDottedLine = findViewById(ResourceIds.IdRes.id_option_strategy_view_item_dotted_line);

        setBackground(ContextCompat.getDrawable(mContext, ResourceIds.DrawableRes.drawable_option_strategy_item_bg));

        setOrientation(LinearLayout.VERTICAL);

        // Fills the parent width at a fixed height from the 80sp dimension, with a 4dp margin on
        // every side.
        int m_4dp = ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.dimen_size_4dp);
        LinearLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.dimen_size_80sp)  );
        lp.setMargins( m_4dp, m_4dp, m_4dp,m_4dp );
        setLayoutParams( lp );
    }

    public enum State {
        Empty,
        Normal,
        Selected
    }

    /**
     * Starts at Normal, but nothing redraws until setState or setStrategyType is called.
     */
    protected State mStrategyState = State.Normal;
    protected Strategy mStrategyType;
    protected Context mContext;

    public void setTitle(String text) {
        if (mTitle == null) {
            logger.error("setTitle：尚未初始化");
            return;
        }

        mTitle.setText(text);
    }

    public void setState(State state) {
        mStrategyState = state;
        updateStateViews();
    }

    public void setStrategyType(Strategy type) {
        mStrategyType = type;
        updateStateViews();
    }

    public Strategy getStrategyType() {
        return mStrategyType;
    }

    private void updateStateViews() {
        // A null state, from setState(null), leaves all views unchanged, including the icon.
        if (mStrategyState == null) {
            return;
        }

        int imageResId = getStrategyImageResourceID();

        // getIdentifier returns 0 for an unknown name, and a null type gives the omit value; in
        // both cases the image keeps whatever background it had before.
        if (imageResId != Omits.OmitInt && imageResId != 0) {
            mImageView.setBackgroundResource(imageResId);
        }

        switch (mStrategyState) {
            // Empty shows only the placeholder parts: dotted line and title divider visible, image
            // gone, and card, title and container neither activated nor selected.
            case Empty: {
                mImageView.setVisibility(GONE);
                mDottedLine.setVisibility( VISIBLE );
                setActivated(false);
                setSelected(false);
                mTitle.setActivated(false);
                mTitle.setSelected(false);
                mTitleDivider.setVisibility(VISIBLE);
                mImageViewContainer.setActivated(false);
                mImageViewContainer.setSelected(false);
                break;
            }
            // Normal and Selected differ only in the selected flag on the card, title and image
            // container; both show the image and hide the dotted line and divider.
            case Normal: {
                mImageView.setVisibility(VISIBLE);
                mDottedLine.setVisibility( GONE );
                setActivated(true);
                setSelected(false);
                mTitle.setActivated(true);
                mTitle.setSelected(false);
                mTitleDivider.setVisibility(GONE);
                mImageViewContainer.setActivated(true);
                mImageViewContainer.setSelected(false);
                break;
            }
            case Selected: {
                mImageView.setVisibility(VISIBLE);
                mDottedLine.setVisibility( GONE );
                setActivated(true);
                setSelected(true);
                mTitle.setActivated(true);
                mTitle.setSelected(true);
                mTitleDivider.setVisibility(GONE);
                mImageViewContainer.setActivated(true);
                mImageViewContainer.setSelected(true);
                break;
            }
        }
    }

    private int getStrategyImageResourceID() {

        if (mStrategyType == null) {
            return Omits.OmitInt;
        }

        // The drawable name comes from formatting a string resource with the strategy's ID, so a
        // strategy needs a drawable with that formatted name in the app package or it shows no
        // icon.
        String id = mContext.getString(ResourceIds.StringResources.string_option_strategy_icon_name, mStrategyType.getID());

        int resourceId = mContext.getResources().getIdentifier(id, "drawable", mContext.getPackageName());

        return resourceId;
    }

}
