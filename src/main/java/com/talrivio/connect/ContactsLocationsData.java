/*
 * Collects records as parallel lists, one list per field, where every setter appends instead of
 * replacing. Record i is the i-th entry of each list, so callers must call each setter once per
 * record, in the same record order, to keep the lists aligned. Getters return the live lists
 * rather than copies, so changes made through them alter this object's data.
 */
package com.talrivio.connect;

import java.util.ArrayList;

public class ContactsLocationsData {

    /**
     * All lists start empty and are never cleared here, so data only grows for the life of the
     * object.
     */
    private ArrayList<String> id = new ArrayList<String>();
    private ArrayList<String> name = new ArrayList<String>();
    private ArrayList<String> title = new ArrayList<String>();
    private ArrayList<String> firstName = new ArrayList<String>();
    private ArrayList<String> lastName = new ArrayList<String>();
    private ArrayList<String> address = new ArrayList<String>();
    private ArrayList<String> addressExtra = new ArrayList<String>();
    private ArrayList<String> city = new ArrayList<String>();
    private ArrayList<String> state = new ArrayList<String>();
    private ArrayList<String> zip = new ArrayList<String>();
    private ArrayList<String> latitude = new ArrayList<String>();
    private ArrayList<String> longitude = new ArrayList<String>();
    private ArrayList<String> email = new ArrayList<String>();
    private ArrayList<String> phone = new ArrayList<String>();
    private ArrayList<String> cell = new ArrayList<String>();
    private ArrayList<String> fax = new ArrayList<String>();
    private ArrayList<String> image = new ArrayList<String>();
    private ArrayList<String> thumb = new ArrayList<String>();


    public  ArrayList<String> getId() { return id; }
    /**
     * Appends rather than overwrites: calling setId twice adds two entries, and the id list
     * becomes longer than any field not set twice.
     */
    public void setId(String value) {
        id.add(value);
    }


    /**
     * The returned list is the object's own, so adding to or removing from it shifts the index
     * alignment with the other fields.
     */
    public  ArrayList<String> getName() { return name; }
    public void setName(String value) {
        name.add(value);
    }


    public  ArrayList<String> getTitle() { return title; }
    public void setTitle(String value) {
        title.add(value);
    }


    public  ArrayList<String> getFirstName() { return firstName; }
    public void setFirstName(String value) {
        firstName.add(value);
    }


    public  ArrayList<String> getLastName() { return lastName; }
    public void setLastName(String value) {
        lastName.add(value);
    }


    public  ArrayList<String> getAddress() { return address; }
    public void setAddress(String value) {
        address.add(value);
    }


    public  ArrayList<String> getAddressExtra() { return addressExtra; }
    public void setAddressExtra(String value) {
        addressExtra.add(value);
    }


    public  ArrayList<String> getCity() { return city; }
    public void setCity(String value) {
        city.add(value);
    }


    public  ArrayList<String> getState() { return state; }
    public void setState(String value) {
        state.add(value);
    }


    public  ArrayList<String> getZip() { return zip; }
    public void setZip(String value) {
        zip.add(value);
    }


    /**
     * Coordinates are kept as strings, exactly as given, with no parsing or range check.
     */
    public  ArrayList<String> getLatitude() { return latitude; }
    public void setLatitude(String value) {
        latitude.add(value);
    }


    public  ArrayList<String> getLongitude() { return longitude; }
    public void setLongitude(String value) {
        longitude.add(value);
    }


    public  ArrayList<String> getEmail() { return email;    }
    public void setEmail(String value) {
        email.add(value);
    }


    public  ArrayList<String> getPhone() { return phone;    }
    public void setPhone(String value) {
        phone.add(value);
    }


    public  ArrayList<String> getCell() { return cell; }
    public void setCell(String value) {
        cell.add(value);
    }


    public  ArrayList<String> getFax() { return fax;    }
    public void setFax(String value) {
        fax.add(value);
    }


    public  ArrayList<String> getImage() { return image;    }
    public void setImage(String value) {
        image.add(value);
    }


    public  ArrayList<String> getThumb() { return thumb;    }
    /**
     * Like every setter here, null is accepted and stored as an entry, which keeps the index
     * aligned with the other fields.
     */
    public void setThumb(String value) {
        thumb.add(value);
    }

}
