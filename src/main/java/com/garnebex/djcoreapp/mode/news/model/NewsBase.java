/*
 * Pairs a news token with its content text, both set once in the constructor and read through
 * getters.
 */
package com.garnebex.djcoreapp.mode.news.model;

public class NewsBase {
    protected String mToken;
    protected String mContent;

    public NewsBase(String token, String content) {
        mToken = token;
        mContent = content;
    }

    public String getToken() {
        return mToken;
    }

    public String getContent() {
        return mContent;
    }
}
