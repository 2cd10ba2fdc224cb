package com.garnebex.djcoreview.widget.h;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ArrayAdapter;

import org.robolectric.RuntimeEnvironment;

import com.garnebex.djcoreview.view.touchlist.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where a pop-up menu stands against its anchor, and how an editable list (favourites, quote
 * fields) hands moves and removals to its adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupAndDragListTest {

    @Test
    public void popupAlignsWithItsAnchorAndStaysOnScreen() {
        Rect anchor = new Rect(100, 50, 200, 80);
        assertEquals(100, PopupView.computeX(PopupView.PopupAlignment.ALIGN_LEFT, anchor, 60, 480));
        assertEquals(120, PopupView.computeX(PopupView.PopupAlignment.ALIGN_CENTER, anchor, 60, 480));
        assertEquals(140, PopupView.computeX(PopupView.PopupAlignment.ALIGN_RIGHT, anchor, 60, 480));
        // Too wide to the right: pushed back to the screen edge; too far left: at 0.
        assertEquals(80, PopupView.computeX(PopupView.PopupAlignment.ALIGN_LEFT, anchor, 400, 480));
        assertEquals(0, PopupView.computeX(PopupView.PopupAlignment.ALIGN_RIGHT, anchor, 300, 480));
    }

    /** An adapter over a list of names that moves and removes as DragSortListView tells it. */
    private static class EditAdapter extends ArrayAdapter<String>
            implements DragSortListView.DropListener, DragSortListView.RemoveListener {
        final List<String> mItems;

        EditAdapter(Context context, List<String> items) {
            super(context, android.R.layout.simple_list_item_1, items);
            mItems = items;
        }

        @Override
        public void drop(int from, int to) {
            mItems.add(to, mItems.remove(from));
            notifyDataSetChanged();
        }

        @Override
        public void remove(int which) {
            mItems.remove(which);
            notifyDataSetChanged();
        }
    }

    @Test
    public void movesAndRemovalsReachTheAdapter() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> items = new ArrayList<String>(Arrays.asList("2330", "2317", "2454", "0050"));
        DragSortListView list = new DragSortListView(context);
        list.setAdapter(new EditAdapter(context, items));

        list.moveItem(0, 2);
        assertEquals(Arrays.asList("2317", "2454", "2330", "0050"), items);

        // A move onto itself and a move past the end change nothing.
        list.moveItem(1, 1);
        list.moveItem(1, 9);
        assertEquals(Arrays.asList("2317", "2454", "2330", "0050"), items);

        list.removeItem(3);
        assertEquals(Arrays.asList("2317", "2454", "2330"), items);
    }
}
