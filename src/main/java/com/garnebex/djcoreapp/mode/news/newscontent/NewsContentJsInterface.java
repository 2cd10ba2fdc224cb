/*
 * Object exposed to the page's JavaScript under the name given by NewsContentWebView. It answers
 * calls for the font size, the highlight flag and the related-symbol list. getKeywordList reads
 * the web view's symbol entries and turns them into a JSON array string.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import android.webkit.JavascriptInterface;

import com.garnebex.djcoreapp.mode.news.model.NewsList;

import java.util.Vector;

public class NewsContentJsInterface {
	private NewsContentWebView mNewsContentWebView;

	NewsContentJsInterface(NewsContentWebView webView) {
		mNewsContentWebView = webView;
	}

	@JavascriptInterface
	public int getFontSize() {
		return NewsContentStyle.getFontSize();
	}

	@JavascriptInterface
	public boolean getHighlight() {
		return mNewsContentWebView.getHighlight();
	}

	/**
	 * 取得關聯報價列表, 並以json的格式output
	 */
	@JavascriptInterface
	public String getKeywordList() {
		Vector<NewsList.SymbolEntry> symbolEntryList = mNewsContentWebView.getRelationKeywordList();
		return buildKeywordJson(symbolEntryList).toString();
	}


	/**
	 * Builds the array by hand: id and name are wrapped in quotes, while sst, st and exch are
	 * appended bare. Two entries give [{...},{...}], with a comma only before the second entry; an
	 * empty vector gives [].
	 */
	private String buildKeywordJson(Vector<NewsList.SymbolEntry> symbolEntryList) {
		StringBuffer sbSymbol = new StringBuffer();
		sbSymbol.append("[");

		for(int i = 0; i < symbolEntryList.size(); i++) {
			NewsList.SymbolEntry symbolEntry = symbolEntryList.get(i);
			final String SEPARATE = ",";


			if(i > 0)
				sbSymbol.append(SEPARATE);

			sbSymbol.append("{");
			sbSymbol.append("\"id\":");
			sbSymbol.append("\"" + symbolEntry.getId() + "\"");
			sbSymbol.append(SEPARATE);
			sbSymbol.append("\"sst\":");
			sbSymbol.append(symbolEntry.getSST());
			sbSymbol.append(SEPARATE);
			sbSymbol.append("\"name\":");
			sbSymbol.append("\"" + symbolEntry.getName() + "\"");
			sbSymbol.append(SEPARATE);
			sbSymbol.append("\"st\":");
			sbSymbol.append(symbolEntry.getST());
			sbSymbol.append(SEPARATE);
			sbSymbol.append("\"exch\":");
			sbSymbol.append(symbolEntry.getExch());
			sbSymbol.append("}");
		}
		sbSymbol.append("]");
		return sbSymbol.toString();
	}
}
