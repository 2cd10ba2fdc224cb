/*
 * Callback for whatever can open the indicator editing screen.
 */
package com.garnebex.djmodechart2.chart.param;

// 編輯畫面的開啟者
public interface EditorViewOpener {
	public void openEditorView();
}
