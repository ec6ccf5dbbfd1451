// Stand-in for the Jira host: a constant such as an issue type.
package com.atlassian.jira.issue;

public interface IssueConstant {
    String getId();
}
