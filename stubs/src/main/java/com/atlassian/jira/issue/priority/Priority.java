// Stand-in for the Jira host: an issue priority, loaded from the store's data file.
package com.atlassian.jira.issue.priority;

public class Priority {
    private String id;
    private String name;
    private String description;

    public String getId() { return id; }

    public String getName() { return name; }

    public String getDescription() { return description; }
}
