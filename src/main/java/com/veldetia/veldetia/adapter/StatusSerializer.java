/*
 * Gson adapter that writes a Jira status with its icon, description and nested category, matching
 * the status object that issues embed under fields.
 */
package com.veldetia.veldetia.adapter;

import com.atlassian.jira.issue.status.Status;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class StatusSerializer implements JsonSerializer<Status> {
    @Override
    public JsonElement serialize(Status src, Type typeOfSrc, JsonSerializationContext context) {

        return Common.GetStatusElement(src);
    }

}
