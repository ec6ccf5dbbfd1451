// Stand-in for the Jira host: marks a component that the host hands to the plug-in.
package com.atlassian.plugin.spring.scanner.annotation.imports;

public @interface JiraImport {
}
