// Stand-in for the Jira host: handed to the plug-in, which never calls it.
package com.atlassian.jira.security;

public interface JiraAuthenticationContext {
}
