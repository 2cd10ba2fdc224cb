/*
 * Builds a bottom-anchored list dialog whose rows are tappable text items above a cancel button.
 * create() inflates the layout and builds the dialog, so it must run before setTitle, the cancel
 * setters or show, which all use the views and dialog it stores. The addItem variants only queue
 * SheetItem records. show() then turns the queued items into views, caps the scroll height, and
 * hands the dialog to DialogTracker. setTitle has to come before show, because the title flag
 * decides each row's background.
 */
package com.garnebex.djcoreview.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表選單
 * <p>
 */
public class ActionSheet {
  /**
   * 顏色定義
   * <p>
   */
  public enum ItemColor {
    /**
     * Hex strings that setCancelColor and addItemWithGravity turn into ints with Color.parseColor.
     */
    Normal("#000000"),
    Selected("#4A90E2"),
    Blue("#4A90E2"),
    Red("#FD4A2E"),
    Orange("#FF5200");

    private String hex;

    private ItemColor(String hex) {
      this.hex = hex;
    }

    public String getHex() {
      return hex;
    }
  }

  /**
   * One queued row. It holds what layoutItems needs to build that row's view and click handler.
   */
  public class SheetItem {
    String name;
    OnItemClickListener itemClickListener;
    int tag; // used to identify sheet item for onClick event.
    int color;
    ColorStateList colorStateList;
    /**
     * Passed as-is to the row's setGravity; addItem passes Gravity.CENTER.
     */
    int textGravity;

    public SheetItem(String name, int color, OnItemClickListener itemClickListener, int tag, int gravity) {
      this.name = name;
      this.color = color;
      this.itemClickListener = itemClickListener;
      this.tag = tag;
      this.textGravity = gravity;
    }
  }

  /**
   * Receives the row's 1-based position and the tag given when the row was added.
   */
  public interface OnItemClickListener {
    void onItemClick2(int position, int tag);
  }

  protected Context mContext;
  protected Dialog mDialog;
  protected TextView mTextViewCancel;
  protected LinearLayout mLinearLayoutContent;
  protected ScrollView mScrollLayoutContent;
  protected TextView mTitle;
  protected TextView mContent;
  /**
   * Read only in layoutItems, where it makes the last row use the bottom background and keeps the
   * first row from using the top one.
   */
  protected boolean mIsShowTitle = false;
  protected Display mDisplay;
  protected DialogInterface.OnDismissListener mOnDismissListener;

  /**
   * Stays null until the first add call; display order is insertion order.
   */
  protected List<SheetItem> mSheetItemList;

  /**
   * Reads the default display once for width and height limits. It also precomputes the auto-size
   * range in pixels; the step is one sp truncated to int, so a scaled density of 1.5 gives a 1 px
   * step.
   */
  public ActionSheet(Context context) {
    mContext = context;
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    mDisplay = windowManager.getDefaultDisplay();
    _SheetItemTextRange = new int[3];
    _SheetItemTextRange[0] = context.getResources().getDimensionPixelSize(ResourceIds.DimenIds.dimen_size_8sp); // Min size
    _SheetItemTextRange[1] = context.getResources().getDimensionPixelSize(ResourceIds.DimenIds.dimen_size_20sp); // Max size
    _SheetItemTextRange[2] = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics()); // Step
  }

  /**
   * Sets the minimum width to the display width so the sheet spans the screen. The cancel row only
   * dismisses, which still fires the tracker's dismiss handling.
   */
  public ActionSheet create() {
    View view = LayoutInflater.from(mContext).inflate(ResourceIds.LayoutIds.layout_actionsheet_view, null);
    view.setMinimumWidth(mDisplay.getWidth());

    mScrollLayoutContent = (ScrollView) view.findViewById(ResourceIds.IdRes.sLayout_content);
    mLinearLayoutContent = (LinearLayout) view.findViewById(ResourceIds.IdRes.lLayout_content);
    mTitle = (TextView) view.findViewById(ResourceIds.IdRes.txt_title);
    mContent = (TextView) view.findViewById(ResourceIds.IdRes.txt_content);
    mTextViewCancel = (TextView) view.findViewById(ResourceIds.IdRes.txt_cancel);
    mTextViewCancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        mDialog.dismiss();
      }
    });

    // Bottom-left gravity with zero x and y offsets pins the window to the bottom edge.
    mDialog = new Dialog(mContext, ResourceIds.StyleResources.ActionSheetDialogStyle);
    mDialog.setContentView(view);
    Window dialogWindow = mDialog.getWindow();
    dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = 0;
    dialogWindow.setAttributes(lp);

    return this;
  }

  /**
   * Only shows and fills the title; the flag it sets affects backgrounds when show lays out the
   * rows.
   */
  public ActionSheet setTitle(String title) {
    mIsShowTitle = true;
    mTitle.setVisibility(View.VISIBLE);
    mTitle.setText(title);
    return this;
  }

  public ActionSheet setCancelable(boolean cancelable) {
    mDialog.setCancelable(cancelable);
    return this;
  }

  public ActionSheet setCancelOnTouchOutside(boolean cancelable) {
    mDialog.setCanceledOnTouchOutside(cancelable);
    return this;
  }

  public ActionSheet setCancelColor(ItemColor color) {
    setCancelTextColor(Color.parseColor(color.getHex()));
    return this;
  }

  public ActionSheet setCancelTextColor(int color) {
    mTextViewCancel.setTextColor(color);
    return this;
  }

  /**
   * Stored only; it reaches the dialog when show passes it to DialogTracker, so it must be set
   * before show.
   */
  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    mOnDismissListener = listener;
  }

  public ActionSheet addItem(String strItem, ItemColor color, OnItemClickListener listener, int tag) {
    return addItemWithGravity(strItem, color, listener, tag, Gravity.CENTER);
  }

  public ActionSheet addItemWithGravity(String strItem, ItemColor color, OnItemClickListener listener, int tag, int gravity) {
    // A null color falls back to Normal's hex.
    int red = (color == null) ? Color.parseColor(ItemColor.Normal.getHex()) : Color.parseColor(color.getHex());
    return addItemWithColor(strItem, red, listener, tag, gravity);
  }

  public ActionSheet addItemWithColor(String strItem, int color, OnItemClickListener listener, int tag, int gravity) {
    if (mSheetItemList == null) {
      mSheetItemList = new ArrayList<SheetItem>();
    }

    mSheetItemList.add(new SheetItem(strItem, color, listener, tag, gravity));
    return this;
  }

  /**
   * Pixel values in the order min, max, step, consumed by the auto-size call in layoutItems.
   */
  private final int[] _SheetItemTextRange;

  /**
   * Views added by the previous layoutItems, removed at the start of the next one so repeated
   * shows don't stack duplicate rows.
   */
  private final List<View> mItemViews = new ArrayList<View>();

  // 將選項加入列表，內容過高時限制捲動區域的高度
  private void layoutItems() {
    for (View itemView : mItemViews) {
      mLinearLayoutContent.removeView(itemView);
    }
    mItemViews.clear();

    // With no items, nothing is added and the scroll height is left unchanged.
    if (mSheetItemList == null || mSheetItemList.size() <= 0) {
      return;
    }

    int size = mSheetItemList.size();

    int itemHeight = ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.dimen_action_sheet_item_height);

    // i is 1-based, and the same value is captured as index for the click callback.
    for (int i = 1; i <= size; i++) {
      final int index = i;
      SheetItem sheetItem = mSheetItemList.get(i - 1);


      String strItem = sheetItem.name;
      int color = sheetItem.color;
      ColorStateList colorStateList = sheetItem.colorStateList;
      final int tag = sheetItem.tag;
      final OnItemClickListener itemClickListener = sheetItem.itemClickListener;


      final ShadowTextView textView = new ShadowTextView(mContext);
      textView.setText(strItem);
      textView.setIncludeFontPadding(false);
      textView.setGravity(sheetItem.textGravity);
      TextViewCompat.setTextAppearance(textView, ResourceIds.StyleResources.FontBold);
      // The unit is pixels because the constructor already converted the sp sizes.
      TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, _SheetItemTextRange[0], _SheetItemTextRange[1], _SheetItemTextRange[2], TypedValue.COMPLEX_UNIT_PX);
      textView.setShadowEnabled(true);
      textView.setHeight(itemHeight);
      // Background by position: with a title, 3 rows get middle, middle, bottom; without a title
      // they get top, middle, bottom. A single row gets bottom with a title, single without.
      if (size == 1) {
        if (mIsShowTitle) {
          textView.setBackgroundResource(ResourceIds.DrawableRes.actionsheet_bottom_selector);
        } else {
          textView.setBackgroundResource(ResourceIds.DrawableRes.actionsheet_single_selector);
        }
      } else {
        if (mIsShowTitle) {
          if (i >= 1 && i < size) {
            textView.setBackgroundResource(ResourceIds.DrawableRes.actionsheet_middle_selector);
          } else {
            textView.setBackgroundResource(ResourceIds.DrawableRes.actionsheet_bottom_selector);
          }
        } else {
          if (i == 1) {
            textView.setBackgroundResource(ResourceIds.DrawableRes.actionsheet_top_selector);
          } else if (i < size) {
            textView.setBackgroundResource(ResourceIds.DrawableRes.actionsheet_middle_selector);
          } else {
            textView.setBackgroundResource(ResourceIds.DrawableRes.actionsheet_bottom_selector);
          }
        }
      }

      // A color state list, when present, takes precedence over the plain color.
      if (colorStateList != null) {
        textView.setTextColor(colorStateList);
      } else {
        textView.setTextColor(color);
      }
      textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));




      textView.setOnClickListener(new View.OnClickListener() {

        public void onClick(View v) {
          // The callback runs before the dismiss, so it sees the dialog still showing.
          itemClickListener.onItemClick2(index, tag);
          mDialog.dismiss();
        }
      });

      mLinearLayoutContent.addView(textView);
      mItemViews.add(textView);
    }

    Point maxScreenSize = new Point();
    mDisplay.getSize(maxScreenSize);
    // A height spec of 0 means UNSPECIFIED with size 0, so the list measures at full screen width
    // to its natural height.
    mLinearLayoutContent.measure(View.MeasureSpec.makeMeasureSpec(maxScreenSize.x, View.MeasureSpec.EXACTLY), 0);

    // 內容高度上限為螢幕高度的 3/5
    int maxHeight = mDisplay.getHeight() * 3 / 5;
    // For example, a 2000 px tall display gives a 1200 px cap; content measuring 1500 px sets the
    // scroll view to 1200 px and the rest scrolls. The cast assumes the scroll view sits in a
    // LinearLayout.
    int measuredHeight = mLinearLayoutContent.getMeasuredHeight();
    if (measuredHeight > maxHeight) {
      ViewGroup.LayoutParams layoutParams = mScrollLayoutContent.getLayoutParams();
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layoutParams;
      params.height = maxHeight;
      mScrollLayoutContent.setLayoutParams(params);
    }
  }

  public void show() {
    // Views are added here, not in addItem; each show replaces the item views added by the
    // previous show.
    layoutItems();
    // The tracker installs its own dismiss listener, which forwards to mOnDismissListener.
    DialogTracker.show(mDialog, mOnDismissListener);
  }
}
