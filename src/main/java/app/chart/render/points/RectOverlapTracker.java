/*
 * Collects rectangles so callers can test a new one with intersectsAny before storing it with
 * addRect; clear empties the list.
 */
package app.chart.render.points;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * 這個類別用來追蹤矩形的重疊狀況，配合addRect()和intersectsAny()使用。
 */
public class RectOverlapTracker {

    ArrayList<Rect> mRects = new ArrayList<Rect>();

    public void clear(){
        mRects.clear();
    }

    public boolean intersectsAny(Rect newRect){
        for(Rect rect:mRects){
            // Rect.intersects is strict, so rectangles that only share an edge do not count as
            // overlapping.
            if(rect.intersects(newRect.left, newRect.top, newRect.right, newRect.bottom)) return true;
        }
        return false;
    }

    public void addRect(Rect newRect){
        mRects.add(newRect);
    }
}
