// Stand-in for the Jira host: a project, loaded from the store's data file.
package com.atlassian.jira.project;

public class Project {
    private Long id;
    private String key;
    private String name;

    public Long getId() { return id; }

    public String getKey() { return key; }

    public String getName() { return name; }
}
