/*
 * Gson adapter that writes a Jira worklog as id, author, started, timeSpent and comment, the shape
 * WorklogDeserializer reads back. The stored seconds become readable text in getTimeSpent.
 */
package com.veldetia.veldetia.adapter;

import com.atlassian.jira.issue.worklog.Worklog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;

public class WorklogSerializer implements JsonSerializer<Worklog> {
    @Override
    public JsonElement serialize(Worklog src, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("id", src.getId());
        jsonObject.add("author", Common.GetUserElement(src.getAuthorObject()));
        // Wrapping the start Date in a Timestamp reuses the shared formatter, so the start date
        // must be set.
        jsonObject.addProperty("started", Common.GetFormattedString(new Timestamp(src.getStartDate().getTime())));
        jsonObject.addProperty("timeSpent", getTimeSpent(src.getTimeSpent()));
        jsonObject.addProperty("comment", src.getComment());

        return jsonObject;
    }

    // Formats seconds as "1w 2d 3h 4m" (8h days, 5d weeks), rounded to whole minutes with a one-minute minimum
    private String getTimeSpent(Long duration) {
        StringBuilder res = new StringBuilder();
        long time = duration;

        // Remainders over 30 seconds round up, and 60 seconds or less becomes one minute. For 95
        // s, mod is 35, and 95 + 60 − 35 = 120 gives 2m.
        if (time > 60) {
            long mod = time % 60;
            if (mod > 30) {
                time += 60;
            }
            time = time - mod;
        } else {
            time = 60;
        }
        if (time / 60 > 0) {
            time /= 60;
            // A unit is printed only when its remainder is nonzero, so 3600 s gives "1h". For 3725
            // s, 62 minutes gives "2m ", then one hour gives "1h 2m ".
            if (time % 60 != 0) {
                res.insert(0, time % 60 + "m ");
            }
            if (time / 60 > 0) {
                time /= 60;
                if (time % 8 != 0) {
                    res.insert(0, time % 8 + "h ");
                }

                if (time / 8 > 0) {
                    time /= 8;
                    if (time % 5 != 0) {
                        res.insert(0, time % 5 + "d ");
                    }

                    time /= 5;
                    if (time > 0) {
                        res.insert(0, time + "w ");
                    }
                }
            }
        }
        // At least one minute always remains, so some unit was printed and there is a trailing
        // space to drop.
        res.deleteCharAt(res.length() - 1);
        return res.toString();
    }

}
