/*
 * Callbacks an APIRequest calls on the main thread: pre-execute first, then post-execute, then the
 * result callback.
 */
package com.talrivio.connect;

public interface APIRequestInterface {
    void apiResultCallback(APIResult result);

    void apiResultPostExecute();

    void apiResultPreExecute();
}
