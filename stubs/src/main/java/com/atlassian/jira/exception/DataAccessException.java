// Stand-in for the Jira host: the unchecked error of its data access.
package com.atlassian.jira.exception;

public class DataAccessException extends RuntimeException {
    public DataAccessException(Throwable cause) {
        super(cause);
    }
}
