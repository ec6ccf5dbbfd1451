// Stand-in for the Jira host: a user, loaded from the store's data file.
package com.atlassian.jira.user;

public class ApplicationUser {
    private String key;
    private String name;
    private String emailAddress;
    private String displayName;

    public String getKey() { return key; }

    public String getName() { return name; }

    public String getEmailAddress() { return emailAddress; }

    public String getDisplayName() { return displayName; }
}
