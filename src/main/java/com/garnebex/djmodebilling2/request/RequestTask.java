/*
 * Runs request parsing off the UI thread. The caller executes the task with one Object array whose
 * first two elements are JSON strings: a header, and an object with method, resource and body.
 * doInBackground unwraps that array and hands it to parseParams, which builds a RequestData or
 * yields null. onPostExecute then passes the result to dispatchResult on the UI thread, which
 * reports success or an error through the Callback given to the constructor.
 */
package com.garnebex.djmodebilling2.request;

import android.os.AsyncTask;

import com.garnebex.djcore.error.ErrorCode;
import com.garnebex.djcore.error.ErrorInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class RequestTask extends AsyncTask
{
    public interface Callback
    {
        void onSuccess(final RequestTask task, final RequestData data);
        void onError(final RequestTask task, final String code, final String message);
    }

    protected Callback mCallback;
    protected HashMap<String, String> mWebDataMap = new HashMap<>();

    protected ErrorInfo mError;

    @Override
    protected Object doInBackground(Object[] objects)
    {
        // The varargs array arrives as Object[], so its first element is taken as the caller's
        // single inner array.
        return this.parseParams(new Object[][]{(Object[]) objects[0]});
    }

    @Override
    protected void onPostExecute(Object o)
    {
        dispatchResult((RequestData) o);
    }

    @Override
    protected void onProgressUpdate(Object[] values)
    {
        this.onProgress((String[]) values);
    }


    protected void onProgress(String... progress)
    {

    }

    public RequestTask(Callback callback)
    {
        mCallback = callback;
    }

    protected RequestData parseParams(Object[]... params)
    {
        // Only the first inner array is read; fewer than two elements leaves data null, which
        // later turns into the error callback.
        Object[] objectArray = params[0];
        RequestData data = null;

        if (objectArray.length >= 2)
        {
            String[] strings = {(String) objectArray[0], (String) objectArray[1]};

            try {
                // A malformed JSON string throws here and leaves data null, so the task reports an
                // error instead of success.
                JSONObject header = new JSONObject(strings[0]);
                JSONObject pathBody = new JSONObject(strings[1]);
                // optString yields an empty string for a missing key, so absent fields are stored
                // as empty values rather than failing the parse.
                String key = header.optString(RequestData.WEB_DATAKEY_ENC);

                String method = pathBody.optString(RequestData.WEB_DATAKEY_METHOD),
                resource = pathBody.optString(RequestData.WEB_DATAKEY_RESOURCE),
                body = pathBody.optString(RequestData.WEB_DATAKEY_BODY);

                data = new RequestData();
                data.putValue(RequestData.WEB_DATAKEY_ENC, key);
                data.putValue(RequestData.WEB_DATAKEY_METHOD, method);


                data.putValue(RequestData.WEB_DATAKEY_RESOURCE, resource);
                data.putValue(RequestData.WEB_DATAKEY_BODY, body);

            } catch (Exception e)
            {

            }
        }

        return data;
    }

    protected void dispatchResult(RequestData data)
    {
        if (data != null)
        {
            if (mCallback != null)
            {
                mCallback.onSuccess(this, data);
            }
        }
        else
        {
            // A null result with no error recorded earlier is reported as E_UNEXPECTED; with a
            // null callback the result is dropped.
            if (mError == null)
            {
                mError = new ErrorInfo(ErrorCode.E_UNEXPECTED);
            }
            if (mCallback != null)
            {
                mCallback.onError(this, mError.getCode(), mError.getName());
            }
        }
    }
}
