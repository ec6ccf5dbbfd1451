// Stand-in for the Jira host: reads issues.
package com.atlassian.jira.issue;

import java.util.Collection;
import java.util.List;

import org.ofbiz.core.entity.GenericEntityException;

public interface IssueManager {
    MutableIssue getIssueByKeyIgnoreCase(String key);

    Collection<Long> getIssueIdsForProject(Long projectId) throws GenericEntityException;

    List<Issue> getIssueObjects(Collection<Long> ids);
}
