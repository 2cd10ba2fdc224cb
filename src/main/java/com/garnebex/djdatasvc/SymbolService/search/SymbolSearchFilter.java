/*
 * Filters the direct children of a root symbol node by a keyword, case-insensitively. One pass
 * matches each child's code and another matches its group info name. The two match lists are
 * merged without duplicates under a new TreeNode, which is passed to the callback before loadRows
 * returns.
 */
package com.garnebex.djdatasvc.SymbolService.search;

import com.garnebex.djcore.data.field.result.RowLoader;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.spotref.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> 搜尋商品代碼或名稱的篩選工具
 */
public class SymbolSearchFilter implements RowLoader {
	private final static Logger logger = LoggerFactory.getLogger(SymbolSearchFilter.class);

	private RowLoaderCallback mCallback = null;

	@Override
	public void loadRows(SymbolNode rootNodes, String keyword, RowLoaderCallback callback) {
		this.mCallback = callback;
		// A null callback stops the call before any filtering.
		if (this.mCallback == null) {
			return;
		}

		SymbolNode filterByName = filterByName(rootNodes, keyword);
		SymbolNode filterByCode = filterByCode(rootNodes, keyword);
		SymbolNode node = new TreeNode();
		// Code matches come first, followed by any group-name matches not already present.
		node.getChildren().addAll(union(filterByName.getChildren(),filterByCode.getChildren()));

		callback.onRowsLoaded(this, node);
	}

	/**
	 * Keeps children whose code contains the keyword. A null or empty keyword, or a null root,
	 * gives an empty node.
	 */
	private SymbolNode filterByName(SymbolNode rootNodes, String keyword) {
		SymbolNode node = new TreeNode();

		if (DjHelper.isNullOrEmpty(keyword)) {
			return node;
		}

		if (rootNodes == null) {
			return node;
		}

		// Both the keyword and each field are lowercased, so matching ignores case.
		for (SymbolNode n : rootNodes.getChildren()) {
			if (n.getCode().toLowerCase().contains(keyword.toLowerCase())) {
				node.getChildren().add(n);
			}
		}
		return node;
	}

	/**
	 * Keeps children whose group info name contains the keyword. It has the same empty-result
	 * cases as filterByName.
	 */
	private SymbolNode filterByCode(SymbolNode rootNodes, String keyword) {
		SymbolNode node = new TreeNode();

		if (DjHelper.isNullOrEmpty(keyword)) {
			return node;
		}

		if (rootNodes == null) {
			return node;
		}

		for (SymbolNode n : rootNodes.getChildren()) {
			if ((n.getGroupInfo().getName()).toLowerCase().contains(keyword.toLowerCase())) {
				node.getChildren().add(n);
			}
		}
		return node;
	}

	/**
	 * Keeps only the first occurrence of each element, compared with equals through indexOf, and
	 * preserves order. For example, A=[x,y,x] and B=[y,z] give [x,y,z].
	 */
	public <T> List<T> union(List<T> A, List<T>B){
		List<T> n = new ArrayList<T>();

		for(T obj:A) {
			if(n.indexOf(obj)==-1)
				n.add(obj);
		}
		for(T obj:B) {
			if(n.indexOf(obj)==-1)
				n.add(obj);
		}

		return new ArrayList<T>(n);
	}

}
