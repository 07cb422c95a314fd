/*
 * Holds a feed as parallel string lists, one per field, where position i in every list describes
 * the same item. Setters append to their list instead of replacing it, and getters return the live
 * list, so the size of getId is the item count callers loop over. The lists stay aligned only when
 * callers call each needed setter once per item, in item order.
 */
package com.talrivio.connect;

import java.util.ArrayList;

public class NewsEventsData {
    /**
     * Twelve lists; featured and allDayEvent hold flag strings that NewsEvents compares against T.
     */
    private ArrayList<String> id,date,startTime,endTime,title,blurb,image,thumb,seriesId,featured,sharedUrl, allDayEvent;

    /**
     * Every list starts empty, so a new object reports zero items, not null.
     */
    public NewsEventsData()
    {
        id = new ArrayList<>();
        date = new ArrayList<>();
        startTime = new ArrayList<>();
        endTime = new ArrayList<>();
        title = new ArrayList<>();
        blurb = new ArrayList<>();
        image = new ArrayList<>();
        thumb =  new ArrayList<>();
        seriesId = new ArrayList<>();
        featured = new ArrayList<>();
        sharedUrl = new ArrayList<>();
        allDayEvent = new ArrayList<>();
    }

    public ArrayList<String> getId() {
        return id;
    }

    /**
     * Appends: three calls give three ids and an item count of three.
     */
    public void setId(String id) {
        this.id.add(id);
    }

    public ArrayList<String> getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date.add(date);
    }

    public ArrayList<String> getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime.add(startTime);
    }

    public ArrayList<String> getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime.add(endTime);
    }

    public ArrayList<String> getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title.add(title);
    }

    public ArrayList<String> getBlurb() {
        return blurb;
    }

    public void setBlurb(String blurb) {
        this.blurb.add(blurb);
    }

    public ArrayList<String> getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image.add(image);
    }

    public ArrayList<String> getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb.add(thumb);
    }

    public ArrayList<String> getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId.add(seriesId);
    }

    public ArrayList<String> getFeatured() {
        return featured;
    }

    /**
     * The split copies built in NewsEvents never call this, so their featured lists stay empty.
     */
    public void setFeatured(String featured) {
        this.featured.add(featured);
    }

    public ArrayList<String> getSharedUrl() {
        return sharedUrl;
    }

    public void setSharedUrl(String sharedUrl) {
        this.sharedUrl.add(sharedUrl);
    }

    public ArrayList<String> getAllDayEvent() {
        return allDayEvent;
    }

    public void setAllDayEvent(String allDayEvent) {
        this.allDayEvent.add(allDayEvent);
    }
}
