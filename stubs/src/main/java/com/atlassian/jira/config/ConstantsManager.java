// Stand-in for the Jira host: statuses and issue types.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;

import java.util.Collection;

public interface ConstantsManager {
    Collection<Status> getStatuses();

    Collection<IssueType> getAllIssueTypeObjects();
}
