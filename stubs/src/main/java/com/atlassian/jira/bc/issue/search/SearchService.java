// Stand-in for the Jira host: handed to the plug-in, which never calls it.
package com.atlassian.jira.bc.issue.search;

public interface SearchService {
}
