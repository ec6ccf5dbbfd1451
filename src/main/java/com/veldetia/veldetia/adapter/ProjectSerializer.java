/*
 * Gson adapter that writes a Jira project as its id, key and name, the same object that issues
 * embed under fields.project.
 */
package com.veldetia.veldetia.adapter;

import com.atlassian.jira.project.Project;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ProjectSerializer implements JsonSerializer<Project> {
    @Override
    public JsonElement serialize(Project src, Type typeOfSrc, JsonSerializationContext context) {

        return Common.GetProjectElement(src);
    }

}
