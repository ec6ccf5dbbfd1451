/*
 * Gson adapter that turns a Jira user into the same four-field JSON object Common builds for users
 * elsewhere, and a null user into null.
 */
package com.veldetia.veldetia.adapter;

import com.atlassian.jira.user.ApplicationUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ApplicationUserSerializer implements JsonSerializer<ApplicationUser> {
    @Override
    public JsonElement serialize(ApplicationUser src, Type typeOfSrc, JsonSerializationContext context) {

        return Common.GetUserElement(src);
    }

}
