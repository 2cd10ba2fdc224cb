/*
 * Builds the message type picker screen and connects its layout, list adapter and presenter. The
 * constructor creates the presenter from the pages, then inflates the layout and wires the title
 * bar, list and buttons; items reach the list only when getContentView calls refresh. Row clicks
 * and the clear, select-all and confirm buttons go to the presenter, which calls back showItems,
 * updateCounts or finishWithResult. Confirming hands the selected set to the result listener and
 * then dispatches a back-navigation command.
 */
package com.garnebex.djcoreapp.controller.messagetype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.message.list.MessageCenterPage;

import java.util.List;
import java.util.Set;

/**
 * 選擇顯示的訊息類型 View
 */

public class SelectMessageTypeView implements SelectMessageTypeContract.View2,
        MessageTypeAdapter.OnItemCheckedListener {

    private Context mContext;
    private View mContentView;

    private MessageTypeAdapter mListAdapter;
    private TextView mClearTextView;
    private TextView mSelectAllTextView;
    private TextView mConfirmTextView;
    private TextView mErrorTextView;
    private TitleBar mTitleBar;

    private SelectMessageTypeContract.Presenter mPresenter;

    /**
     * 處理結果回傳。
     */
    public interface ResultListener {

        void onResult(Set<MessageCenterPage> selectedSet);

    }
    /**
     * Optional; when null, confirming still navigates back but the result goes nowhere.
     */
    private ResultListener mChangeListener;

    public SelectMessageTypeView(Context context,
                                 Set<MessageCenterPage> selectedSet,
                                 List<MessageCenterPage> allPages,
                                 List<MessageCenterPage> disabledPages) {
        mContext = context;
        // Created before setupContent, which works because the presenter's constructor only builds
        // its data and makes no view calls.
        mPresenter = new SelectMessagePresenter(this, selectedSet, allPages, disabledPages);
        setupContent(mContext);
    }

    private void setupContent(Context context) {
        // Inflated with no parent, so the caller attaches the returned view.
        mContentView = LayoutInflater.from(context).inflate(R.layout.layout_select_message_type, null);
        setupTitleBar(mContentView);
        setupList(mContext, mContentView);
        bindButtons(mContentView);
    }

    private void setupTitleBar(View contentView) {
        mTitleBar = new TitleBar(contentView);
        mTitleBar.showImageButtons();
        mTitleBar.setRightImageVisible(false);
        mTitleBar.setTitle(R.string.string_message_center_message_show);
    }

    private void setupList(Context context, View contentView) {
        mListAdapter = new MessageTypeAdapter(context);
        // Set before the adapter is attached, so every row holder created afterwards gets this
        // view as its listener.
        mListAdapter.setSelectDataChangeListener(this);
        // SUPPRESS CHECKSTYLE LineLength
        RecyclerView listView = contentView.findViewById(R.id.id_select_message_type_recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(mListAdapter);
    }

    private void bindButtons(View contentView) {
        mErrorTextView = contentView.findViewById(R.id.id_select_message_type_errorTextView);
        mClearTextView = contentView.findViewById(R.id.id_select_message_type_clearTextView);
        mClearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clearSelection();
            }
        });

        mSelectAllTextView = contentView.findViewById(R.id.id_select_message_type_selectAllTextView);
        mSelectAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.selectAll();
            }
        });

        mConfirmTextView = contentView.findViewById(R.id.id_select_message_type_confirmTextView);
        mConfirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.confirmSelection();
            }
        });
    }

    public void setResultListener(ResultListener listener) {
        mChangeListener = listener;
    }

    public View getContentView() {
        // Each call resends the full item list and counts, so the list matches the current
        // selection whenever the view is fetched.
        mPresenter.refresh();
        return mContentView;
    }

    /**
     * 使用者切換項目的勾選狀態。
     */
    @Override
    public void onItemChecked(MessageTypeItem message, boolean isChecked) {
        mPresenter.setItemChecked(message, isChecked);
    }

    @Override
    public void showItems(List<MessageTypeItem> datas,
                          int selectCount,
                          int maxCount) {
        updateButtons(selectCount, maxCount);
        mListAdapter.setDataList(datas);
        // setDataList does not notify, so the full refresh happens here.
        mListAdapter.notifyDataSetChanged();
    }

    private void updateButtons(int selectCount, int maxCount) {
        // Three states: nothing selected disables clear and confirm and shows the error text; all
        // enabled types selected disables select-all; anything between enables all three. Example:
        // maxCount 4 and selectCount 4 take the second branch. With no enabled types both counts
        // are 0 and the first branch wins.
        if (selectCount == 0) {
            mClearTextView.setEnabled(false);
            mSelectAllTextView.setEnabled(true);
            mConfirmTextView.setEnabled(false);
            mErrorTextView.setVisibility(View.VISIBLE);
        } else if (selectCount == maxCount) {
            mClearTextView.setEnabled(true);
            mSelectAllTextView.setEnabled(false);
            mConfirmTextView.setEnabled(true);
            mErrorTextView.setVisibility(View.GONE);
        } else {
            mClearTextView.setEnabled(true);
            mSelectAllTextView.setEnabled(true);
            mConfirmTextView.setEnabled(true);
            mErrorTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateCounts(int selectCount, int maxCount) {
        updateButtons(selectCount, maxCount);
        // Rebinds every row so the check boxes match the items the presenter just changed,
        // including after clear or select all.
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void finishWithResult(Set<MessageCenterPage> pageTypeSet) {
        if (mChangeListener != null) {
            // The listener is called before the back command is dispatched.
            mChangeListener.onResult(pageTypeSet);
        }
        CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
    }

}
