/*
 * Stores one news article behind the TableSpec interface, with each value kept in a field whose
 * name differs from the accessor pair that reaches it. setSymbol/getTitle use Content,
 * setName/getCode use Relations, setParams/getItems use RelationSymbols, setFilters/getOptions use
 * ContentRelationSymbols, setTitle/getUrl use ContentRelations, setCode/getToken use SharedGuidId,
 * setExpires/getType use Expires, and setEnabled/isReady use mIsValid. Relation lists move between
 * their string form and (ID, Name) pairs through parseRelationSymbols and formatRelationSymbols,
 * which share one item layout.
 */
package com.garnebex.djdatasvc.SymbolService.cache;

import com.garnebex.djcore.data.news.ColumnInfo;
import com.garnebex.djcore.data.news.ContentMode;
import com.garnebex.djcore.data.news.TableSpec;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsArticle implements TableSpec {
    /**
     * Defaults to ContentMode.Content until setOption changes it.
     */
    protected ContentMode mOption = ContentMode.Content;
    protected ColumnInfo Headline = null;	// 新聞欄位
    // 新聞本文
    protected String Content = null;
    protected String Relations = "";
    protected ArrayList<Pair2<String, String>> RelationSymbols = null;	// <item><ID='%s' /><Name='%s' /></item>
    protected ArrayList<Pair2<String, String>> ContentRelationSymbols = null;
    protected String ContentRelations = "";
    protected String SharedGuidId = "";
    protected boolean mIsExpired = true;
    protected String Expires = "";
    protected boolean mIsValid = false;


    /**
     * A new article already reports ready through isReady, and its headline ColumnInfo is what
     * getColumnInfo returns.
     */
    public NewsArticle(ColumnInfo headline) {
        setEnabled(true);
        setHeadline(headline);
    }

    @Override
    public ContentMode getMode() {
        return mOption;
    }

    public void setOption(ContentMode option) {
        this.mOption = option;
    }

    @Override
    public ColumnInfo getColumnInfo() {
        return Headline;
    }

    public void setHeadline(ColumnInfo headline) {
        this.Headline = headline;
    }

    @Override
    public String getTitle() {
        return Content;
    }

    @Override
    public void setSymbol(String symbol) {
        Content = symbol;
    }

    @Override
    public String getCode() {
        return Relations;
    }

    @Override
    public void setName(String n) {
        Relations = n;
    }

    @Override
    public ArrayList<Pair2<String, String>> getItems() {
        return RelationSymbols;
    }

    @Override
    public void setParams(ArrayList<Pair2<String, String>> params) {
        RelationSymbols = params;
    }

    @Override
    public ArrayList<Pair2<String, String>> getOptions() {
        return ContentRelationSymbols;
    }

    @Override
    public void setFilters(ArrayList<Pair2<String, String>> filters) {
        ContentRelationSymbols = filters;
    }

    @Override
    public String getUrl() {
        return ContentRelations;
    }

    @Override
    public void setTitle(String title) {
        ContentRelations = title;
    }

    @Override
    public String getToken() {
        return SharedGuidId;
    }

    @Override
    public void setCode(String code) {
        SharedGuidId = code;
    }

    @Override
    public String getType() {
        return Expires;
    }

    public void setExpires(String expires) {
        Expires = expires;
    }

    @Override
    public boolean isReady() {
        return mIsValid;
    }

    @Override
    public void setEnabled(boolean b) {
        mIsValid = b;
    }


    // 解析 <item><ID='...' /><Name='...' /></item> 為 (ID, Name) 清單
    public ArrayList<Pair2<String, String>> parseRelationSymbols(String relSyms) {
        // A null input gives null, while a string with no matching item gives an empty list, so
        // callers must handle both results.
        if (relSyms == null) {
            return null;
        }

        ArrayList<Pair2<String, String>> relatedSymbols = new ArrayList();
        // The lazy groups stop at the first "' />", so "<item><ID='A1' /><Name='Foo'
        // /></item><item><ID='B2' /><Name='Bar' /></item>" yields (A1, Foo) and then (B2, Bar), in
        // input order. Text between items is skipped.
        Matcher m = Pattern.compile("<item><ID='(.*?)' /><Name='(.*?)' /></item>").matcher(relSyms);
        String s1, s2;
        while (m.find()) {
            if (m.groupCount() >= 2) {
                s1 = m.group(1);
                s2 = m.group(2);
                relatedSymbols.add(new Pair2(s1, s2));
            }
        }

        return relatedSymbols;
    }

    /**
     * Writes each pair back in the layout parseRelationSymbols reads, so (A1, Foo) becomes
     * "<item><ID='A1' /><Name='Foo' /></item>". A null list gives the empty string, and values are
     * inserted without escaping.
     */
    public String formatRelationSymbols(ArrayList<Pair2<String, String>> relSyms) {
        StringBuffer rels = new StringBuffer();
        if (relSyms != null) {
            for (Pair2<String, String> rel : relSyms) {
                rels.append(String.format("<item><ID='%s' /><Name='%s' /></item>",
                        rel.first, rel.second));
            }
        }
        return rels.toString();
    }

}
