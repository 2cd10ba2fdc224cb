/*
 * Lays out a page's panes inside a vertical LinearLayout. bindPageData either puts the first
 * listed pane straight into this container or, when there are several panes and a vertical layout
 * exists, builds nested rows and columns from that layout's first frameset. addPane attaches each
 * leaf pane and records it in mPaneViewMap, which showPanes later uses to make panes visible.
 * clearPage drops the page data and every child view so that bindPageData can run again.
 */
package com.garnebex.djappbase.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djappbase.pane.DJPaneBase;
import com.garnebex.djcore.mode.DataElem.EFrame;
import com.garnebex.djcore.mode.DataElem.EFrameset;
import com.garnebex.djcore.mode.DataElem.ELayout;
import com.garnebex.djcore.mode.ModeConfig;
import com.garnebex.djcore.util.ViewUtils;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaneLayoutContainer extends LinearLayout {
	private static final Logger logger = LoggerFactory.getLogger(PaneLayoutContainer.class);

    protected ModeConfig mPageData = null;
    /**
     * Supplied by the caller and keyed by pane id; addPane and showPanes read it, and it is null
     * after clearPage.
     */
    protected HashMap<String, DJPaneBase> mPaneMap = null;
    protected HashMap<String, View> mPaneViewMap = new HashMap<>(); //key:paneId, 取得pane element

    protected HashMap<String, ViewGroup> mPaneContainerMap = new HashMap<>(); //key:paneId, 取得pane element

	public PaneLayoutContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

    public PaneLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindPageData(ModeConfig pageData, HashMap<String, DJPaneBase> panes) {
        setOrientation(VERTICAL);

        mPageData = pageData;
        mPaneMap = panes;

        ELayout vLayout = pageData.Layouts.getVerticalLayout();
        // With one pane or no vertical layout, only the pane at index 0 of the page's Panes list
        // is attached, and any other panes in the map stay detached.
        if(panes.size() == 1 || vLayout == null) {
            ViewGroup paneContainer = this;
            addPane(mPageData.Panes.get(0).ID, paneContainer);
        } else {
            buildFrameset(this, vLayout.mFramesets.get(0));
        }
    }

    protected void buildFrameset(LinearLayout panelContainer, EFrameset frameset) {
        // Frames are consumed in row-major order through idx: with 2 rows and 3 columns, frames 0
        // to 2 fill the first row and frames 3 to 5 the second, so mFrames needs at least rows
        // times columns entries.
        int[] rowSizeAry = frameset.getRowSize();
        int[] colSizeAry = frameset.getColumnSize();

        int idx = 0;
        for(int rowSize: rowSizeAry) {
            LinearLayout horContainer = new LinearLayout(getContext());
            horContainer.setOrientation(HORIZONTAL);

            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A size of 0 means share the leftover space: height 0 with weight 1 lets LinearLayout
            // split the remaining height among such rows, while any other size is a fixed dp
            // height converted to pixels.
            if(rowSize == 0) {
                params.weight = 1;
                params.height = 0;
            } else {
                params.height = ViewUtils.dpToPx(getContext(), rowSize);
            }

            panelContainer.addView(horContainer, params);

            for(int colSize: colSizeAry) {

                EFrame frame = frameset.mFrames.get(idx);

                LinearLayout verContainer = new LinearLayout(getContext());
                verContainer.setOrientation(VERTICAL);

                LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if(colSize == 0) {
                    params2.weight = 1;
                    params2.width = 0;
                } else {
                    params2.width = ViewUtils.dpToPx(getContext(), colSize);
                }

                horContainer.addView(verContainer, params2);

                // A nested frame recurses on its first frameset and uses this cell as the new
                // parent.
                if(frame.hasChild()) {
                    buildFrameset(verContainer, frame.mFramesets.get(0));
                } else {
                    addPane(frame.PaneID, verContainer);
                }

                idx++;
            }
       }
    }

    protected void addPane(String paneId, ViewGroup paneContainer) {
        DJPaneBase pane = mPaneMap.get(paneId);
        // An unknown pane id is logged and skipped, which leaves its cell empty.
        if(pane == null) {
            logger.error("createPaneView fail {}", paneId);
            return;
        }

        pane.addPaneLayout();
        // A view that already has a parent cannot be added again, so each pane id should appear in
        // only one frame.
        paneContainer.addView(pane);
        mPaneViewMap.put(paneId, pane);
    }

    public void clearPage() {
        // After this, showPanes must not run until bindPageData is called again, because it
        // iterates mPaneMap.
        mPaneMap = null;
        mPageData = null;

        mPaneViewMap.clear();
        mPaneContainerMap.clear();

        PaneLayoutContainer the = this;
        the.removeAllViews();
    }

    public void showPanes() {
	    logger.debug("showPane");
        // Only panes recorded in mPaneViewMap are shown; panes that were never attached are left
        // as they are.
        for(DJPaneBase pane: mPaneMap.values()) {
	        String paneId = pane.getPaneData().ID;
	        View paneView = mPaneViewMap.get(paneId);
	        if(paneView != null) {
		        paneView.setVisibility(VISIBLE);
	        }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        logger.debug("onMeasure");
    }
}
