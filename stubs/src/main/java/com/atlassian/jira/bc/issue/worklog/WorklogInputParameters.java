// Stand-in for the Jira host: what a caller asks to log.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.issue.Issue;

import java.util.Date;

public interface WorklogInputParameters {
    Issue getIssue();

    Date getStartDate();

    String getTimeSpent();

    String getComment();
}
