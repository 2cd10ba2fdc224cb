/*
 * Inflates the portfolio notify layout into this LinearLayout and keeps its text view, so the
 * message shown in the overlay can be set through setText.
 */
package com.garnebex.djappbase.controller.portfolio.portfolionotify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

public class PortfolioNotifyView extends LinearLayout {
	private AutoFitTextView mNotifyText;
	
	public PortfolioNotifyView(Context context) {
		this(context, null);
	}

	public PortfolioNotifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public void setText(String text) {
		mNotifyText.setText(text);
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this view as parent, so the layout's views become its children and
		// findViewById can find the text view.
		inflater.inflate(AppResources.AppLayout.layout_portfolio_notify_view, this);
		mNotifyText = (AutoFitTextView)findViewById(AppResources.AppId.notify_text);
	}
}
