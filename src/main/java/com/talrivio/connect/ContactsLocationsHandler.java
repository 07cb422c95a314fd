/*
 * SAX content handler that builds one ContactsLocationsData object from an XML response.
 * startElement clears the shared text buffer at every opening tag and creates the data object at
 * Root. characters fills the buffer, and endElement passes the buffered text to the setter
 * matching the tag name, ignoring case. getResultObject returns that object, or null if no Root
 * element was seen.
 */
package com.talrivio.connect;

import org.xml.sax.Attributes;

public class ContactsLocationsHandler extends APIHandler {
	
	/**
	 * Created only at the Root tag, so field tags must come after Root opens or their setters have
	 * no object to act on.
	 */
	private ContactsLocationsData contactsLocationsData;
	
    private Boolean currentElement = false; 
    /**
     * Holds the text of the most recently opened element. It is null until the first startElement,
     * so text reported before then is dropped.
     */
    private StringBuilder sb;
    
    @Override
    public Object getResultObject() { 
        return contactsLocationsData; 
    } 
 
    @Override 
    public void startElement(String uri, String localName, 
                    String qName, Attributes attributes) { 
        currentElement = true; 
        // A fresh buffer for each opening tag means a closing tag sees only text written since the
        // last opening tag; for example, <City>Springfield</City> passes "Springfield".
        sb = new StringBuilder();
        
		if (qName.equals("Root")) {
			
			contactsLocationsData = new ContactsLocationsData();
        }
    } 
 
    @Override 
    public void endElement(String uri, String localName, String qName) { 
        currentElement = false;
        String element = sb.toString();
        
        // Tag names are compared ignoring case, so "city" and "CITY" both reach setCity. Tags not
        // listed here, including Root, are ignored.
        if (qName.equalsIgnoreCase("Id")) {
			
        	contactsLocationsData.setId(element);
			
        } else if (qName.equalsIgnoreCase("Name")) {
        
			contactsLocationsData.setName(element);
			
		} else if (qName.equalsIgnoreCase("Title")) {
			
        	contactsLocationsData.setTitle(element);
			
        } else if (qName.equalsIgnoreCase("FirstName")) {
			
        	contactsLocationsData.setFirstName(element);
        
		} else if (qName.equalsIgnoreCase("LastName")) {
		
			contactsLocationsData.setLastName(element);
			
		} else if (qName.equalsIgnoreCase("Address")) {
			
        	contactsLocationsData.setAddress(element);
			
        } else if (qName.equalsIgnoreCase("AddressExtra")) {
			
        	contactsLocationsData.setAddressExtra(element);
        
		} else if (qName.equalsIgnoreCase("City")) {
		
			contactsLocationsData.setCity(element);
			
		} else if (qName.equalsIgnoreCase("State")) {
		
			contactsLocationsData.setState(element);
			
		} else if (qName.equalsIgnoreCase("Zip")) {
			
        	contactsLocationsData.setZip(element);
			
        } else if (qName.equalsIgnoreCase("Latitude")) {
			
        	contactsLocationsData.setLatitude(element);
        
		} else if (qName.equalsIgnoreCase("Longitude")) {
		
			contactsLocationsData.setLongitude(element);
			
		} else if (qName.equalsIgnoreCase("Email")) {
		
			contactsLocationsData.setEmail(element);
			
		} else if (qName.equalsIgnoreCase("Phone")) {
			
        	contactsLocationsData.setPhone(element);
			
        } else if (qName.equalsIgnoreCase("Cell")) {
			
        	contactsLocationsData.setCell(element);
        
		} else if (qName.equalsIgnoreCase("Fax")) {
		
			contactsLocationsData.setFax(element);
			
		} else if (qName.equalsIgnoreCase("Image")) {
		
			contactsLocationsData.setImage(element);
			
		} else if (qName.equalsIgnoreCase("Thumb")) {
			
        	contactsLocationsData.setThumb(element);
			
        }
    } 
 
    @Override 
    public void characters(char[] ch, int start, int length) { 
        if (sb != null) 
        { 
                // The parser may deliver an element's text in several chunks, so each chunk is
                // appended rather than replacing the buffer.
                for (int i = start; i < start + length; i++) 
                { 
                        sb.append(ch[i]); 
                } 
        } 
    }     
}
