package com.garnebex.djcoreapp.mode.news.newshelper;

/**
 * Callbacks for a chosen news token, one for list selections and one for content selections.
 */
public interface NewsSelectionListener {
    /**
     * 接收新聞清單頁選擇的新聞文章令牌，以及使用該令牌下命令向伺服器要求
     * 取回新聞文章內容。
     * @param token string
     */
    void selectNewsList(String token);

    /**
     * 接收新聞清單頁選擇的新聞文章令牌，以及使用該令牌下命令向伺服器要求
     * 取回新聞文章內容。
     * @param token string
     */
    void selectNewsContent(String token);
}
