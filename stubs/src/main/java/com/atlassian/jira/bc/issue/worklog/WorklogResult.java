// Stand-in for the Jira host: a validated worklog, ready to be created or deleted.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.issue.worklog.Worklog;

public class WorklogResult {
    private final Worklog worklog;

    public WorklogResult(Worklog worklog) {
        this.worklog = worklog;
    }

    public Worklog getWorklog() { return worklog; }
}
