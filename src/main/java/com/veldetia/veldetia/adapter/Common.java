/*
 * Shared builders that flatten Jira users, projects, statuses and status categories into small
 * Gson objects, plus the timestamp format used both for writing and for reading worklog start
 * times back. The serializers delegate here so a user or status has the same shape whether it
 * stands alone or is nested in an issue or worklog.
 */
package com.veldetia.veldetia.adapter;

import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.status.category.StatusCategory;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.Timestamp;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class Common {

    public static final String SimpleDatePattern = "yyyy-MM-dd";
    /**
     * Prints milliseconds and a numeric offset such as +02:00, and +00:00 rather than Z at zero.
     * WorklogDeserializer parses with this same formatter.
     */
    private static final String DatePattern = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSxxx";
    static DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(DatePattern);

    public static String GetFormattedString(Timestamp date) {
        // Reads the timestamp as wall-clock time in the JVM's default zone and attaches that
        // zone's offset, so the text shows the server's local time.
        return date.toLocalDateTime().atZone(ZoneId.systemDefault()).format(dateFormatter);
    }

    public static JsonElement GetUserElement(ApplicationUser src) {
        if(src==null) return null;
        JsonObject result = new JsonObject();
        result.addProperty("name", src.getName());
        result.addProperty("emailAddress", src.getEmailAddress());
        // The user key goes out under accountId, and WorklogDeserializer reads it back under that
        // name.
        result.addProperty("accountId", src.getKey());
        result.addProperty("displayName", src.getDisplayName());

        return result;
    }

    public static JsonElement GetProjectElement(Project src) {
        JsonObject result = new JsonObject();
        result.addProperty("id", src.getId());
        result.addProperty("key", src.getKey());
        result.addProperty("name", src.getName());

        return result;
    }

    public static JsonElement GetStatusElement(Status src) {
        JsonObject result = new JsonObject();
        result.addProperty("description", src.getDescription());
        result.addProperty("iconUrl", src.getIconUrlHtml());
        result.addProperty("name", src.getName());
        result.addProperty("id", src.getId());
        result.add("statusCategory", GetStatusCategoryElement(src.getStatusCategory()));

        return result;
    }

    public static JsonElement GetStatusCategoryElement(StatusCategory src) {
        JsonObject result = new JsonObject();
        result.addProperty("id", src.getId());
        result.addProperty("key", src.getKey());
        result.addProperty("colorName", src.getColorName());

        return result;
    }
}
