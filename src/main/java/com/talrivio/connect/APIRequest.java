/*
 * Runs one XML API call off the main thread and delivers an APIResult to an APIRequestInterface. A
 * caller builds it with a context and a callback, sets the method name, SAX handler and
 * parameters, then calls execute. onPreExecute runs the pre-execute hook and ensures a parameter
 * map. doInBackground checks connectivity and posts the parameters. onPostExecute adjusts the
 * result code and hands the result to the callback. The apiResult field carries the outcome from
 * the background thread to the main thread.
 */
package com.talrivio.connect;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class APIRequest extends AsyncTask<Void, Void, String> {
    /**
     * Needs setting before execute, because getApiResultObject reads it on a 200 reply; its result
     * object decides whether the call counts as a success.
     */
    private APIHandler apiHandler;
    private String apiMethod;
    /**
     * The request adds an "apiMethod" entry to this same map, so a map passed in by the caller is
     * changed when the request runs.
     */
    private HashMap<String, String> apiParams;
    private APIRequestInterface apiResponse;
    /**
     * Held weakly so a pending request does not keep the context alive; if it is gone,
     * doInBackground reports STATUS_ERROR without a request.
     */
    private WeakReference<Context> contextWeakReference;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs those two in that order,
     * so onPostExecute always finds it set.
     */
    private APIResult apiResult = null;

    APIRequest(WeakReference<Context> contextWeakReference, APIRequestInterface apiResponse) {
        this.contextWeakReference = contextWeakReference;
        this.apiResponse = apiResponse;
    }

    public void setApiHandler(APIHandler apiHandler) {
        this.apiHandler = apiHandler;
    }

    public void setApiMethod(String apiMethod) {
        this.apiMethod = apiMethod;
    }

    public void setApiParams(HashMap<String, String> apiParams) {
        this.apiParams = apiParams;
    }

    /**
     * Runs on the main thread before doInBackground, so the callback's pre-execute hook can work
     * with views.
     */
    @Override
    protected void onPreExecute() {
        this.apiResponse.apiResultPreExecute();
        if (this.apiParams == null) {
            this.apiParams = new HashMap<>();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        Context context = this.contextWeakReference.get();
        if (context == null) {
            this.apiResult = new APIResult();
            this.apiResult.setApiResultCode(AppConstants.STATUS_ERROR);
            return null;
        }
        // Both the instance lookup and the check use the application context; a request is made
        // only when the device is online.
        if (NetworkStatus.getInstance(context.getApplicationContext()).isOnline(context.getApplicationContext())) {
            this.apiResult = getApiResultObject();
            return null;
        }
        // Offline: STATUS_NETWORK with no data.
        this.apiResult = new APIResult();
        this.apiResult.setApiResultCode(AppConstants.STATUS_NETWORK);
        return null;
    }

    /**
     * Runs on the main thread; the post-execute hook fires before the code is adjusted, and the
     * callback receives the final result.
     */
    @Override
    protected void onPostExecute(String str) {
        this.apiResponse.apiResultPostExecute();
        // Any non-network result without data becomes STATUS_ERROR, so callers see STATUS_SUCCESS
        // only with data attached.
        if (this.apiResult.getApiResultCode() != AppConstants.STATUS_NETWORK && this.apiResult.getApiResultData() == null) {
            this.apiResult.setApiResultCode(AppConstants.STATUS_ERROR);
        }
        this.apiResponse.apiResultCallback(this.apiResult);
    }

    private APIResult getApiResultObject() {
        // Starts as STATUS_ERROR, so every path that fails or returns early comes back with that
        // code and null data.
        APIResult result = new APIResult();
        result.setApiResultCode(AppConstants.STATUS_ERROR);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppConstants.XMLResourceRootUrl).openConnection();
            // Read and connect timeouts of 30 seconds each; a timeout throws and ends in the catch
            // below as STATUS_ERROR.
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The method name travels as a form field and replaces any caller entry that has the
            // key "apiMethod".
            this.apiParams.put("apiMethod", this.apiMethod);
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
            // The text built by Globals.getQuery from the parameter map is written as the UTF-8
            // POST body.
            bufferedWriter.write(Globals.getQuery(this.apiParams));
            // Closing the writer flushes the body before the response code is requested.
            bufferedWriter.close();
            outputStream.close();
            connection.connect();
            // Only a 200 reply is parsed; other statuses and any exception leave STATUS_ERROR with
            // null data.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
                // Keep external entities out of the parsed response where the parser supports it
                try {
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {
                }
                xmlReader.setContentHandler(this.apiHandler);
                // The handler fills its result object from the response stream during this call.
                xmlReader.parse(new InputSource(connection.getInputStream()));
                // STATUS_SUCCESS is set only when the handler produced an object.
                if (this.apiHandler.getResultObject() != null) {
                    result.setApiResultData(this.apiHandler.getResultObject());
                    result.setApiResultCode(AppConstants.STATUS_SUCCESS);
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Releases the connection and its streams, also when writing or parsing threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
}
