/*
 * SAX handler base; APIRequest reads the parsed object through getResultObject once parsing ends.
 */
package com.talrivio.connect;

import org.xml.sax.helpers.DefaultHandler;

public class APIHandler extends DefaultHandler {
    private Object resultObject;

    public Object getResultObject() {
        return this.resultObject;
    }
}
