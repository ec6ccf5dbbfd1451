/*
 * Gson adapter that writes a Jira issue as id, key, issue type and assignee at the top level. A
 * nested fields object holds parent, project, status, priority, estimate, dates and text. Users,
 * projects and statuses come from Common's builders, so they match the standalone serializers, and
 * the assignee appears in both places.
 */
package com.veldetia.veldetia.adapter;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.priority.Priority;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class IssueSerializer implements JsonSerializer<Issue> {
  @Override
   public JsonElement serialize(Issue src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("id", src.getId());
        jsonObject.addProperty("key", src.getKey());
        jsonObject.add("issueType", getIssueTypeElement(src.getIssueType()));
        // An unassigned issue gets a JSON null here, because GetUserElement returns null for it.
        jsonObject.add("assignee", Common.GetUserElement(src.getAssignee()));

        jsonObject.add("fields",getFieldsElement(src));

        return jsonObject;
    }

    /**
     * Flattens an issue type into id, name, description and a subTask flag written as a JSON
     * boolean.
     */
    public static JsonElement getIssueTypeElement(IssueType src){
        JsonObject result = new JsonObject();

        result.addProperty("id",src.getId());
        result.addProperty("description",src.getDescription());
        result.addProperty("name",src.getName());
        result.addProperty("subTask",src.isSubTask());

        return result;
    }


    public static JsonElement getFieldsElement(Issue src) {
        JsonObject result = new JsonObject();

        // A top-level issue has no parent, so parent becomes JSON null, while a sub-task gets only
        // its parent's key.
        result.add("parent", getParentElement(src.getParentObject()));
        result.add("assignee", Common.GetUserElement(src.getAssignee()));
        // Gson writes JSON null for a missing estimate, so this key is present even then.
        result.addProperty("timeoriginalestimate", src.getOriginalEstimate());
        result.add("project",Common.GetProjectElement(src.getProjectObject()));
        result.addProperty("description", src.getDescription());
        // Unlike the estimate, a missing due or created date leaves its key out entirely, because
        // GetFormattedString needs a timestamp.
        if(src.getDueDate()!=null)
            result.addProperty("dueDate",Common.GetFormattedString(src.getDueDate()));
        if(src.getCreated()!=null)
            result.addProperty("created",Common.GetFormattedString(src.getCreated()));
        result.addProperty("summary", src.getSummary());
        result.add("priority",getIssuePriorityElement(src.getPriority()));
        result.add("status",Common.GetStatusElement(src.getStatus()));

        return result;
    }

    /**
     * Only the key is written, so a parent is never expanded and nesting stops at one level.
     */
    public static JsonElement getParentElement(Issue src){
        if(src==null) return null;
        JsonObject result = new JsonObject();

        result.addProperty("key", src.getKey());

        return result;
    }

    public static JsonElement getIssuePriorityElement(Priority src){
        JsonObject result = new JsonObject();

        result.addProperty("name", src.getName());
        result.addProperty("id", src.getId());
        result.addProperty("description", src.getDescription());

        return result;
    }
}
