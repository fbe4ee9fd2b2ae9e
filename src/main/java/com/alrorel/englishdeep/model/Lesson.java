/*
 * Holds one lesson's record as plain mutable fields with getters and setters, with a toString for
 * logging. Its courseid_fk field has the same name and type as the one in Audio. The image and
 * islesson fields are reached only through their accessors.
 */
package com.alrorel.englishdeep.model;

public class Lesson {

    /**
     * All four Integer fields start null, so code that unboxes islesson or audios must check for
     * null first. The fields are package-private, so classes in this package can set them directly
     * without the setters.
     */
    Integer lessonid_pk, courseid_fk, audios, islesson;
    String title, description, duration, creationtime, modificationtime, image;

    @Override
    public String toString() {
        return "Lesson{" +
                "lessonid_pk=" + lessonid_pk +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", courseid_fk=" + courseid_fk +
                ", duration='" + duration + '\'' +
                ", audios=" + audios +
                ", creationtime='" + creationtime + '\'' +
                ", modificationtime='" + modificationtime + '\'' +
                '}';
    }

    public Integer getIslesson() {
        return islesson;
    }

    public void setIslesson(Integer islesson) {
        this.islesson = islesson;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getLessonid_pk() {
        return lessonid_pk;
    }

    public void setLessonid_pk(Integer lessonid_pk) {
        this.lessonid_pk = lessonid_pk;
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

    public Integer getCourseid_fk() {
        return courseid_fk;
    }

    public void setCourseid_fk(Integer courseid_fk) {
        this.courseid_fk = courseid_fk;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Integer getAudios() {
        return audios;
    }

    public void setAudios(Integer audios) {
        this.audios = audios;
    }

    public String getCreationtime() {
        return creationtime;
    }

    public void setCreationtime(String creationtime) {
        this.creationtime = creationtime;
    }

    public String getModificationtime() {
        return modificationtime;
    }

    public void setModificationtime(String modificationtime) {
        this.modificationtime = modificationtime;
    }


}
