/*
 * Parses one news or event XML response into a NewsEventsData through SAX callbacks. startElement
 * clears the text buffer for each tag and creates a fresh data object at the Root tag. characters
 * collects the tag's text, and endElement passes that text to the setter chosen by the tag name. A
 * Root element must come before any field tags. If no Root was seen, getResultObject returns null.
 */
package com.talrivio.connect;

import org.xml.sax.Attributes;

public class NewsEventsHandler extends APIHandler {

    private Boolean currentElement = false;
    private NewsEventsData newsEventsData;
    private StringBuilder stringBuilder;

    public NewsEventsHandler() {
    }

    @Override
    public Object getResultObject() {
        return newsEventsData;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        currentElement = true;
        // Because every start tag replaces the buffer, the buffer holds only a leaf element's own
        // text when its end tag arrives.
        stringBuilder = new StringBuilder();

        if (qName.equals("Root"))
            newsEventsData = new NewsEventsData();
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        currentElement = false;
        String elementText = stringBuilder.toString();
        // Tag names are matched case-insensitively, and tags with no match, including Root, are
        // ignored. ShareUrl is stored through setSharedUrl.
        if (qName.equalsIgnoreCase("Id"))
            newsEventsData.setId(elementText);
        else if (qName.equalsIgnoreCase("Date"))
            newsEventsData.setDate(elementText);
        else if (qName.equalsIgnoreCase("StartTime"))
            newsEventsData.setStartTime(elementText);
        else if (qName.equalsIgnoreCase("EndTime"))
            newsEventsData.setEndTime(elementText);
        else if (qName.equalsIgnoreCase("Title"))
            newsEventsData.setTitle(elementText);
        else if (qName.equalsIgnoreCase("Blurb"))
            newsEventsData.setBlurb(elementText);
        else if (qName.equalsIgnoreCase("Image"))
            newsEventsData.setImage(elementText);
        else if (qName.equalsIgnoreCase("Thumb"))
            newsEventsData.setThumb(elementText);
        else if (qName.equalsIgnoreCase("SeriesId"))
            newsEventsData.setSeriesId(elementText);
        else if (qName.equalsIgnoreCase("Featured"))
            newsEventsData.setFeatured(elementText);
        else if (qName.equalsIgnoreCase("ShareUrl"))
            newsEventsData.setSharedUrl(elementText);
        else if (qName.equalsIgnoreCase("AllDayEvent"))
            newsEventsData.setAllDayEvent(elementText);
    }

    @Override
    public void characters(char ch[], int start, int length) {
        // Text that arrives before any start tag has no buffer yet and is skipped.
        if (stringBuilder != null) {

            for (int i = start; i < start + length; i++)
                stringBuilder.append(ch[i]);
        }
    }

}
