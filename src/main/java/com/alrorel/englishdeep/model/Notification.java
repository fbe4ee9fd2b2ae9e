/*
 * Read-only holder for one notification's title, description and creation time; toString prints
 * all three for logging.
 */
package com.alrorel.englishdeep.model;

public class Notification {

    /**
     * No setters exist, so the fields stay null unless filled from outside this class.
     */
    String title, description, creationtime;

    @Override
    public String toString() {
        return "Notification{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", creationtime='" + creationtime + '\'' +
                '}';
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreationtime() {
        return creationtime;
    }
}
