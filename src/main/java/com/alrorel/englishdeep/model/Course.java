/*
 * Holds one course's values with getters only. Nothing here sets the fields, so they keep whatever
 * the code that fills them assigns and stay null otherwise. Boxed types let an absent number stay
 * null rather than zero.
 */
package com.alrorel.englishdeep.model;

public class Course {

    /**
     * Integer rather than int, so an unset value is null and unboxing it at a call site would
     * throw.
     */
    Integer courseid_pk, validity, course_purchased, renewrequest;
    /**
     * Double so that price and renewal charge can be null when unset.
     */
    Double price, renew_charges;
    String title, description, courseimage, duration;

    public Integer getCourseid_pk() {
        return courseid_pk;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCourseimage() {
        return courseimage;
    }

    public Double getPrice() {
        return price;
    }

    public Double getRenew_charges() {
        return renew_charges;
    }

    public Integer getValidity() {
        return validity;
    }

    public String getDuration() {
        return duration;
    }

    public Integer getCourse_purchased() {
        return course_purchased;
    }

    public Integer getRenewrequest() {
        return renewrequest;
    }
}
