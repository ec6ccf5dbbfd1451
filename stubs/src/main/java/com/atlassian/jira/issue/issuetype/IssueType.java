// Stand-in for the Jira host: an issue type, loaded from the store's data file.
package com.atlassian.jira.issue.issuetype;

import com.atlassian.jira.issue.IssueConstant;

public class IssueType implements IssueConstant {
    private String id;
    private String name;
    private String description;
    private boolean subTask;

    public String getId() { return id; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public boolean isSubTask() { return subTask; }
}
