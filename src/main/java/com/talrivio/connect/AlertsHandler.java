/*
 * SAX handler that builds one AlertsData from a getAlerts reply. Each start tag resets the text
 * buffer, and a Root tag creates the AlertsData. Character data accumulates in the buffer. Each
 * end tag copies the buffer into the matching Id, Message, Link or Active field, with names
 * matched case-insensitively.
 */
package com.talrivio.connect;

import org.xml.sax.Attributes;

public class AlertsHandler extends APIHandler {
    private AlertsData alertsData;
    private StringBuilder sb;

    @Override
    public Object getResultObject() {
        return this.alertsData;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // A fresh buffer for each element means a leaf element's end tag sees only its own text.
        this.sb = new StringBuilder();
        if (qName.equals("Root")) {
            this.alertsData = new AlertsData();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String text = this.sb.toString();
        if (qName.equalsIgnoreCase("Id")) {
            this.alertsData.setId(text);
        } else if (qName.equalsIgnoreCase("Message")) {
            this.alertsData.setMessage(text);
        } else if (qName.equalsIgnoreCase("Link")) {
            this.alertsData.setLink(text);
        } else if (qName.equalsIgnoreCase("Active")) {
            this.alertsData.setActive(text);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text that arrives before the first start tag has no buffer and is dropped.
        if (this.sb != null) {
            for (int index = start; index < start + length; index++) {
                this.sb.append(ch[index]);
            }
        }
    }
}
