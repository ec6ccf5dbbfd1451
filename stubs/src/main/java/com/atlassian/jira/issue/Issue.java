// Stand-in for the Jira host: an issue, loaded from the store's data file; the objects it names
// are looked up in the store.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import java.sql.Timestamp;

import standin.JiraStore;

public class Issue {
    private Long id;
    private String key;
    private Long projectId;
    private String issueTypeId;
    private String parent;
    private String assignee;
    private String priorityId;
    private String statusId;
    private String summary;
    private String description;
    private Long originalEstimate;
    private Timestamp dueDate;
    private Timestamp created;

    public Long getId() { return id; }

    public String getKey() { return key; }

    public Long getProjectId() { return projectId; }

    public Project getProjectObject() { return JiraStore.get().getProject(projectId); }

    public String getIssueTypeId() { return issueTypeId; }

    public IssueType getIssueType() { return JiraStore.get().getIssueType(issueTypeId); }

    public Issue getParentObject() { return parent == null ? null : JiraStore.get().getIssueByKeyIgnoreCase(parent); }

    public ApplicationUser getAssignee() { return JiraStore.get().getUserByKey(assignee); }

    public Priority getPriority() { return JiraStore.get().getPriority(priorityId); }

    public Status getStatus() { return JiraStore.get().getStatus(statusId); }

    public String getSummary() { return summary; }

    public String getDescription() { return description; }

    public Long getOriginalEstimate() { return originalEstimate; }

    public Timestamp getDueDate() { return dueDate; }

    public Timestamp getCreated() { return created; }
}
