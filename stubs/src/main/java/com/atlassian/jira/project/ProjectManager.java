// Stand-in for the Jira host: reads projects.
package com.atlassian.jira.project;

import java.util.List;

public interface ProjectManager {
    List<Project> getProjectObjects();
}
