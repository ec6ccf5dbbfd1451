// Stand-in for the Jira host: what a caller asks to log, with its builder.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.issue.Issue;

import java.util.Date;

public class WorklogInputParametersImpl implements WorklogInputParameters {
    private Issue issue;
    private Date startDate;
    private String timeSpent;
    private String comment;

    public Issue getIssue() { return issue; }

    public Date getStartDate() { return startDate; }

    public String getTimeSpent() { return timeSpent; }

    public String getComment() { return comment; }

    public static class Builder {
        private final WorklogInputParametersImpl params = new WorklogInputParametersImpl();

        public Builder issue(Issue issue) { params.issue = issue; return this; }

        public Builder startDate(Date startDate) { params.startDate = startDate; return this; }

        public Builder timeSpent(String timeSpent) { params.timeSpent = timeSpent; return this; }

        public Builder comment(String comment) { params.comment = comment; return this; }

        public WorklogInputParameters build() { return params; }
    }
}
