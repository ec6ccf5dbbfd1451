// Stand-in for the Jira host: a workflow status with its category, loaded from the store's data file.
package com.atlassian.jira.issue.status;

import com.atlassian.jira.issue.status.category.StatusCategory;

public class Status {
    private String id;
    private String name;
    private String description;
    private String iconUrl;
    private StatusCategory statusCategory;

    public String getId() { return id; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getIconUrlHtml() { return iconUrl; }

    public StatusCategory getStatusCategory() { return statusCategory; }
}
