// Stand-in for the Jira host: the user a service call acts as, and the errors it gathers.
package com.atlassian.jira.bc;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

public class JiraServiceContextImpl {
    private final ApplicationUser user;
    private final ErrorCollection errorCollection = new ErrorCollection();

    public JiraServiceContextImpl(ApplicationUser user) {
        this.user = user;
    }

    public ApplicationUser getLoggedInApplicationUser() { return user; }

    public ErrorCollection getErrorCollection() { return errorCollection; }
}
