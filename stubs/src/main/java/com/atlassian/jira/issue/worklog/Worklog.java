// Stand-in for the Jira host: work logged on an issue, loaded from the store's data file or
// created by the store; time spent is in seconds.
package com.atlassian.jira.issue.worklog;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Date;

import standin.JiraStore;

public class Worklog {
    private Long id;
    private Long issueId;
    private String author;
    private Date startDate;
    private Long timeSpent;
    private String comment;

    public Worklog(Long id, Long issueId, String author, Date startDate, Long timeSpent, String comment) {
        this.id = id;
        this.issueId = issueId;
        this.author = author;
        this.startDate = startDate;
        this.timeSpent = timeSpent;
        this.comment = comment;
    }

    public Long getId() { return id; }

    public Long getIssueId() { return issueId; }

    public ApplicationUser getAuthorObject() { return JiraStore.get().getUserByKey(author); }

    public Date getStartDate() { return startDate; }

    public Long getTimeSpent() { return timeSpent; }

    public String getComment() { return comment; }
}
