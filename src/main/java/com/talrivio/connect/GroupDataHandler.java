/*
 * Collects the text of each element into a fresh buffer begun at its start tag. At each end tag,
 * Id and Name text is appended to the GroupData created at Root, so the groups must list their
 * fields in step to keep the parallel lists aligned.
 */
package com.talrivio.connect;

import org.xml.sax.Attributes;

/**
 * SAX handler that builds one GroupData, created at the Root element; Id and Name are matched
 * case-insensitively.
 */
public class GroupDataHandler extends APIHandler {
    private GroupData groupData;
    private StringBuilder sb;

    @Override
    public Object getResultObject() {
        return this.groupData;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        this.sb = new StringBuilder();
        if (qName.equals("Root")) {
            this.groupData = new GroupData();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String text = this.sb.toString();
        if (qName.equalsIgnoreCase("Id")) {
            this.groupData.setId(text);
        } else if (qName.equalsIgnoreCase("Name")) {
            this.groupData.setName(text);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text can arrive in several chunks per element, so each chunk is appended rather than
        // replacing the buffer.
        if (this.sb != null) {
            this.sb.append(ch, start, length);
        }
    }
}
