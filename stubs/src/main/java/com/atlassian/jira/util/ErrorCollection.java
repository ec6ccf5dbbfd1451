// Stand-in for the Jira host: the errors a failed validation leaves in a service context, general
// messages and those of a field.
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ErrorCollection {
    private final Collection<String> errorMessages = new ArrayList<>();
    private final Map<String, String> errors = new LinkedHashMap<>();

    public void addErrorMessage(String message) { errorMessages.add(message); }

    public void addError(String field, String message) { errors.put(field, message); }

    public Collection<String> getErrorMessages() { return errorMessages; }

    public Map<String, String> getErrors() { return errors; }
}
