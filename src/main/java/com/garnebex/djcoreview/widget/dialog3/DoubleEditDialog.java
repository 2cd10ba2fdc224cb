/*
 * Dialog with a title and two labelled text fields from the popup20 layout. Its getters return
 * each field's text after DjHelper.escapeSpecialChars, so callers receive the escaped form rather
 * than the raw input. It also binds a warning text, a message box container and a clear icon,
 * exposed as protected fields for subclasses to drive.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.view.ResourceIds;

/**
 * 顯示標題及兩個可輸入訊息
 */
public class DoubleEditDialog extends AbstractInputDialog {
    /**
     * All views are assigned during the base constructor; a field initializer here would overwrite
     * them once super returns.
     */
    protected View mMsgBoxContainer;
    protected TextView mTitle;
    protected TextView mFirstMsgTitle;
    protected TextView mWarningTxtView;
    protected ImageView mClearImageView;
    protected EditText mFirstMsgEditText;
    protected TextView mSecondMsgTitle;
    protected EditText mSecondMsgEditText;

    public DoubleEditDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIds.LayoutIds.layout_input_popup20;
    }

    @Override
    protected void initContentViews(View contentView) {
        // Any id missing from the layout leaves its field null, which only fails when that field
        // is first used.
        mTitle = (TextView) contentView.findViewById(ResourceIds.IdRes.id_input_popup20_titleTextView);
        mFirstMsgTitle = (TextView) contentView.findViewById(ResourceIds.IdRes.id_input_popup20_messageTitleTextView_First);
        mWarningTxtView = (TextView) contentView.findViewById(ResourceIds.IdRes.id_input_popup20_warning_txt);
        mMsgBoxContainer = contentView.findViewById(ResourceIds.IdRes.id_message_box_edit_container);
        mClearImageView = (ImageView) contentView.findViewById(ResourceIds.IdRes.id_message_box_edit_clear);

        mFirstMsgEditText = (EditText) contentView.findViewById(ResourceIds.IdRes.id_input_popup20_editTextView_First);

        mSecondMsgTitle = (TextView) contentView.findViewById(ResourceIds.IdRes.id_input_popup20_messageTitleTextView_Second);
        mSecondMsgEditText = (EditText) contentView.findViewById(ResourceIds.IdRes.id_input_popup20_editTextView_Second); // 第二個EditText
    }

    /**
     * 取得使用者輸入的第一個文字訊息
     */
    public String getFirstMessage() {
        // The text is read at call time and escaped, unlike EditTextDialog.getInputText, which
        // returns raw text.
        return DjHelper.escapeSpecialChars(mFirstMsgEditText.getText().toString());
    }

    /**
     * 取得使用者輸入的第二個文字訊息
     */
    public String getSecondMessage() {
        return DjHelper.escapeSpecialChars(mSecondMsgEditText.getText().toString());
    }
}
