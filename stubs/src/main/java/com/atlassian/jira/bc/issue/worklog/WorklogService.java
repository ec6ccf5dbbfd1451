// Stand-in for the Jira host: logs and deletes work as a given user. A validation that fails
// returns null and leaves its errors in the context.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.issue.worklog.Worklog;

public interface WorklogService {
    WorklogResult validateCreate(JiraServiceContextImpl context, WorklogInputParameters params);

    Worklog createAndAutoAdjustRemainingEstimate(JiraServiceContextImpl context, WorklogResult result, boolean dispatchEvent);

    WorklogResult validateDelete(JiraServiceContextImpl context, Long worklogId);

    boolean deleteAndAutoAdjustRemainingEstimate(JiraServiceContextImpl context, WorklogResult result, boolean dispatchEvent);
}
