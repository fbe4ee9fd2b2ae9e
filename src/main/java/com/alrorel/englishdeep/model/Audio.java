/*
 * Holds one audio item's record as plain mutable fields with getters and setters. Its toString
 * prints every field for logging. The field names match key strings such as AUDIOID_PK and
 * AUDIO_FILE.
 */
package com.alrorel.englishdeep.model;

public class Audio {

    /**
     * Boxed Integer ids start as null, not 0, so unboxing an unset id throws NullPointerException.
     * The fields are package-private, so classes in this package can read and write them without
     * the setters.
     */
    Integer audioid_pk, courseid_fk;
    String title, description, audio_file, pdf_file, creationtime;

    @Override
    public String toString() {
        return "Audio{" +
                "audioid_pk=" + audioid_pk +
                ", courseid_fk=" + courseid_fk +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", audio_file='" + audio_file + '\'' +
                ", pdf_file='" + pdf_file + '\'' +
                ", creationtime='" + creationtime + '\'' +
                '}';
    }

    public Integer getAudioid_pk() {
        return audioid_pk;
    }

    public void setAudioid_pk(Integer audioid_pk) {
        this.audioid_pk = audioid_pk;
    }

    public Integer getCourseid_fk() {
        return courseid_fk;
    }

    public void setCourseid_fk(Integer courseid_fk) {
        this.courseid_fk = courseid_fk;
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

    public String getAudio_file() {
        return audio_file;
    }

    public void setAudio_file(String audio_file) {
        this.audio_file = audio_file;
    }

    public String getPdf_file() {
        return pdf_file;
    }

    public void setPdf_file(String pdf_file) {
        this.pdf_file = pdf_file;
    }

    public String getCreationtime() {
        return creationtime;
    }

    public void setCreationtime(String creationtime) {
        this.creationtime = creationtime;
    }
}
