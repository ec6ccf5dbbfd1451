/*
 * Immutable result of WorklogDeserializer, holding the worklog id, its author, start time and
 * comment. timeSpent stays the duration text from the JSON, such as "1h 2m", not seconds.
 * startDate and the text fields are null when their keys are absent.
 */
package com.veldetia.veldetia.adapter;

import java.util.Date;

public class CustomWorklog {

    private Long id;
    private CustomUser user;
    private Date startDate;
    private String timeSpent;
    private String comment;

    public CustomWorklog(Long id,
                         CustomUser user,
                         Date startDate,
                         String timeSpent,
                         String comment) {
        this.id = id;
        this.user = user;
        this.startDate = startDate;
        this.timeSpent = timeSpent;
        this.comment = comment;
    }

    public Long getId() {
        return id;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTimeSpent() { return timeSpent; }

    public String getComment() { return comment; }

    public CustomUser getUser() { return user; }
}
