// Stand-in for the Jira host: an issue as the issue manager hands it out.
package com.atlassian.jira.issue;

public class MutableIssue extends Issue {
}
