// Stand-in for the Jira host: a status category, loaded from the store's data file.
package com.atlassian.jira.issue.status.category;

public class StatusCategory {
    private Long id;
    private String key;
    private String colorName;

    public Long getId() { return id; }

    public String getKey() { return key; }

    public String getColorName() { return colorName; }
}
