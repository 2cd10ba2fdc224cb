/*
 * Builds the request body for a field query from field/value pairs and sends it through the data
 * model's warrant service as soon as a callback is set. The reply body is read as XML text whose
 * CDATA is parsed into a RowResult and passed to the callback. Parse and service failures pass a
 * message to the callback instead. The mValues map is the only shared state, so every withField,
 * appendValue or withOrder call has to come before setCallback.
 */
package com.garnebex.djdatasvc.SymbolService.search;

import android.text.TextUtils;

import com.garnebex.djcore.data.field.FieldQuery;
import com.garnebex.djcore.data.field.OrderField;
import com.garnebex.djcore.data.field.SortOrder;
import com.garnebex.djcore.data.field.StockField;
import com.garnebex.djcore.data.field.result.RowResult;
import com.garnebex.djcore.data.field.result.TextValue;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> 產生搜尋功能所需的網路要求條件
 */
public class SymbolQueryBuilder implements FieldQuery {
	private final static Logger logger = LoggerFactory.getLogger(SymbolQueryBuilder.class);

	/**
	 * HashMap iteration order is unspecified, so the order of the key=value pairs in the body does
	 * not follow the order in which fields were set.
	 */
	private HashMap<StockField, String> mValues = new HashMap<StockField, String>();
	private FieldQueryCallback mCallback = null;

	/**
	 * Joins a repeated key's values with ';'. For example, appending "a" and then "b" stores
	 * "a;b". withField replaces the value instead.
	 */
	public FieldQuery appendValue(StockField iKey, String value) {
		String oldValue = mValues.get(iKey);
		String newValue = (oldValue != null) ? oldValue + ";" + value : value;
		mValues.put(iKey, newValue);
		return this;
	}

	@Override
	public FieldQuery withField(StockField iKey, String value) {
		mValues.put(iKey, value);
		return this;
	}

	@Override
	public FieldQuery withOrder(OrderField field, SortOrder order) {
		// Produces "field,order" and appends it to OrderBy, so several withOrder calls build a
		// ';'-separated list.
		String value = field.getValue() + "," + order.getValue();
		this.appendValue(StockField.OrderBy, value);
		return this;
	}

	@Override
	public void setCallback(FieldQueryCallback callback) {
		this.mCallback = callback;
		// A null callback is stored and no request is sent.
		if (this.mCallback == null) {
			return;
		}

		String postData = buildPostData();

        // The reply handler reads the mCallback field when the reply arrives, so a later
        // setCallback call changes which callback receives this reply.
        WebServiceHelper.getDataModel().getWarrantService(postData, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> result) {
                try {
                    // Two-step parse: the stream is read as a TextValue, and then its CDATA text
                    // is read as a RowResult.
                    RowResult val = DjHelper.readXmlString(RowResult.class, DjHelper.readXml(TextValue.class, result.getStream()).CDATA);
                    if (mCallback != null) {
                        mCallback.onFieldAdded(SymbolQueryBuilder.this, val);
                    }
                } catch (Exception e) {
                    // Any exception from reading or parsing reaches the caller as onQueryChanged
                    // with the exception's message.
                    if (mCallback != null) {
                        mCallback.onQueryChanged(SymbolQueryBuilder.this, e.getMessage());
                    }
                }
            }

            @Override
            public void onError(ServiceException error) {
                if (mCallback != null) {
                    ErrorInfo err = DjHelper.toErrorResult(error);
                    mCallback.onQueryChanged(SymbolQueryBuilder.this, err.mErrMsg);
                }
            }
        });
	}

	/**
	 * 輸出網路要求所需的字串
	 */
	protected String buildPostData() {
		// With no fields the body is "" and the default order is not appended.
		if (mValues.isEmpty()) {
			return "";
		}

		// Writes into mValues itself, so the default order goes after any orders set by withOrder,
		// joined by ';', and stays in the map for later calls.
		appendValue(StockField.OrderBy, SortOrder.D.getValue());
		Set<Map.Entry<StockField, String>> entrySet = mValues.entrySet();

		Vector<String> listOfKeyValues = new Vector<String>();
		// The Vector is pre-sized to the entry count so setElementAt can fill each slot by
		// position.
		listOfKeyValues.setSize(entrySet.size());

		int i = 0;
		for (Map.Entry<StockField, String> kv : entrySet) {
			// Each entry becomes name=value, with the value passed through as stored.
			listOfKeyValues.setElementAt((kv.getKey()).getName() + "=" + kv.getValue(), i++);
		}
        // For example, two entries become "k1=v1&k2=v2".
        String aPostData = TextUtils.join("&", listOfKeyValues);
        logger.debug("postData={}", aPostData);
		return aPostData;
	}

}
