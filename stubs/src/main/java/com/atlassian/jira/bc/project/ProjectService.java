// Stand-in for the Jira host: handed to the plug-in, which never calls it.
package com.atlassian.jira.bc.project;

public interface ProjectService {
}
