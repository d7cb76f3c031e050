/*
 * Data of one match as Gson maps it to and from the REST API: id, title, description and main
 * image URL. Only title and description have setters, so id and mainImage come only from the
 * server's JSON.
 */
package com.calrofen.winners11.model;

public class Model {

    private String id;
    private String title;
    private String description;
    private String mainImage;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMainImage() {
        return mainImage;
    }
}
