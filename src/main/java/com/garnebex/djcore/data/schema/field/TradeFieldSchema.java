/*
 * Wraps a FieldSchemaTable as the trade field schema: load reads a stream as UTF-8 text and parses
 * it as JSON, and lookups by FID or key segment delegate to the table. mergeFrom and overlayFrom
 * are the two steps TradeFieldSchemaManager uses to build a patched schema, first deep-copying the
 * global fields, then placing the patch's own definitions on top.
 */
package com.garnebex.djcore.data.schema.field;

import com.garnebex.djcore.util.AppFileUtil;

import dj.util.Charsets;

import java.io.InputStream;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeFieldSchema {
    private static final Logger logger = LoggerFactory.getLogger(TradeFieldSchema.class);

    /**
     * Starts as an empty table, so a schema made with new answers lookups with null or an empty
     * vector until something is merged in.
     */
    private FieldSchemaTable m_tblField = new FieldSchemaTable();

    /**
     * Raw json format
     */
    public static TradeFieldSchema load(InputStream inputStream) throws Exception {
        return TradeFieldSchema.parse(AppFileUtil.readText(inputStream, Charsets.UTF_8));
    }

    /**
     * Raw json format
     */
    public static TradeFieldSchema parse(String pStrJson) {
        TradeFieldSchema ret = new TradeFieldSchema();
        ret.m_tblField = FieldSchemaTable.parse(pStrJson);
        return ret;
    }

    /**
     * 依宐Fid查詢欄位定義
     */
    public FieldDefinition getField(int fid) {
        return m_tblField.getByFid(fid);
    }

    public Vector<Integer> getFidsContaining(String pKey) {
        return m_tblField.getFidsContaining(pKey);
    }

    public void mergeFrom(TradeFieldSchema pTradeFieldSchema) {
        m_tblField.copyFrom(pTradeFieldSchema.m_tblField);
    }

    public void overlayFrom(TradeFieldSchema pTradeFieldSchema) {
        m_tblField.overlayFrom(pTradeFieldSchema.m_tblField);
    }
}
