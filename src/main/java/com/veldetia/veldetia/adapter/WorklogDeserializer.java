/*
 * Gson adapter that reads worklog JSON of the shape WorklogSerializer writes into a CustomWorklog,
 * and also accepts a plain date as started. The author object supplies the four user fields,
 * started becomes a Date, and id, timeSpent and comment are copied. Apart from the author object
 * and id, each key is optional, and a missing one gives null. Failures parsing the id or the start
 * date are rethrown as JsonParseException carrying only the original message.
 */
package com.veldetia.veldetia.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class WorklogDeserializer implements JsonDeserializer<CustomWorklog> {
    /**
     * Four optional groups capture, in order, a week, day, hour and minute part, each made of
     * digits followed by its unit letter, with nothing allowed between them. Because every part is
     * optional, the pattern also matches empty text.
     */
    private static final String WorkTimeRegexPattern = "(?:(\\d+w))?(?:(\\d+d))?(?:(\\d+h)?)?(\\d+m)?";

    @Override
    public CustomWorklog deserialize(JsonElement jsonElement,
                                     Type type,
                                     JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jObject = jsonElement.getAsJsonObject();
        JsonObject authorJObject = jObject.getAsJsonObject("author");
        try {
            JsonElement name = authorJObject.get("name");
            JsonElement emailAddress = authorJObject.get("emailAddress");
            JsonElement accountId = authorJObject.get("accountId");
            JsonElement displayName = authorJObject.get("displayName");
            JsonElement started = jObject.get("started");
            Date startDate = null;
            // Text longer than a date is a timestamp as WorklogSerializer writes it, with time and offset
            if(started != null)
                startDate = started.getAsString().length() > Common.SimpleDatePattern.length()
                        ? Date.from(OffsetDateTime.parse(started.getAsString(), Common.dateFormatter).toInstant())
                        : new SimpleDateFormat(Common.SimpleDatePattern ).parse(started.getAsString());
            JsonElement timeSpent = jObject.get("timeSpent");
            JsonElement comment = jObject.get("comment");
            // getAsLong on a non-numeric id string throws NumberFormatException, which the catch
            // below turns into a JsonParseException.
            return new CustomWorklog(
                    jObject.get("id").getAsLong(),
                    new CustomUser(
                            name == null ? null : name.getAsString(),
                            emailAddress == null ? null : emailAddress.getAsString(),
                            accountId == null ? null : accountId.getAsString(),
                            displayName == null ? null : displayName.getAsString()),
                    startDate,
                    timeSpent == null ? null : timeSpent.getAsString(),
                    comment == null ? null : comment.getAsString());
        } catch (ParseException ex) {
            // A short started value that SimpleDateFormat cannot read lands here, and the original
            // exception is not attached as a cause.
            throw new JsonParseException(ex.getMessage());
        } catch (NumberFormatException ex) {
            throw new JsonParseException(ex.getMessage());
        } catch (DateTimeParseException ex) {
            // Raised by OffsetDateTime.parse when a long started value doesn't fit the shared
            // pattern, for example one without milliseconds or without an offset.
            throw new JsonParseException(ex.getMessage());
        }
    }

    // Converts a duration like "1w 2d 3h 4m" to seconds, with 8h days and 5d weeks
    private Long parseTimeSpent(String timeSpent) throws NumberFormatException {
        Long duration = 0L;
        String weeks = timeSpent.replaceAll(WorkTimeRegexPattern, "$1");
        String days = timeSpent.replaceAll(WorkTimeRegexPattern, "$2");
        String hours = timeSpent.replaceAll(WorkTimeRegexPattern, "$3");
        String minutes = timeSpent.replaceAll(WorkTimeRegexPattern, "$4");
        // A week is weighted 5 × 8 × 3600 = 144000 seconds and a day 8 × 3600 = 28800, the same
        // 8-hour day and 5-day week WorklogSerializer uses.
        if (!StringUtils.isEmpty(weeks))
            duration += Long.parseLong(weeks) * 5 * 8 * 60 * 60;
        if (!StringUtils.isEmpty(days))
            duration += Long.parseLong(days) * 8 * 60 * 60;
        if (!StringUtils.isEmpty(hours))
            duration += Long.parseLong(hours) * 60 * 60;
        if (!StringUtils.isEmpty(minutes))
            duration += Long.parseLong(minutes) * 60;
        return duration;
    }
}
