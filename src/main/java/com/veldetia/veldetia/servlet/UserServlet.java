/*
 * Returns Jira users, active and inactive, as JSON shaped by ApplicationUserSerializer, after the
 * jwt query parameter passes AuthenticationHelper. Unlike the other servlets it has no injected
 * fields. It looks up UserSearchService through ComponentAccessor on each request.
 */
package com.veldetia.veldetia.servlet;

import com.atlassian.jira.bc.user.search.UserSearchParams;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.veldetia.veldetia.adapter.ApplicationUserSerializer;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserServlet extends HttpServlet {

    private static final Logger log = LoggerFactory.getLogger(UserServlet.class);

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String jwt = req.getParameter("jwt");
        // A missing or rejected token answers 401 before any user search runs.
        if(!AuthenticationHelper.getInstance().CheckMessage(jwt)){
            resp.sendError(401, "Incorrect authorization.");
            return;
        }
        // Users are loaded before the serializer is built, so an exception from the search
        // propagates out of doGet with no JSON written.
        List<ApplicationUser> users = getUsers();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeHierarchyAdapter(ApplicationUser.class, new ApplicationUserSerializer());
        Gson gson = gsonBuilder.create();
        resp.setContentType("application/json");
        String responseString = gson.toJson(users);
        resp.getWriter().write(responseString);
    }

    private List<ApplicationUser> getUsers() {
        UserSearchService userSearchService = ComponentAccessor.getComponent(UserSearchService.class);
        // Allowing an empty query and including both active and inactive accounts makes the search
        // cover every account state. Results are capped at 100000.
        UserSearchParams userSearchParams = new UserSearchParams.Builder()
                .allowEmptyQuery(true)
                .includeActive(true)
                .includeInactive(true)
                .maxResults(100000)
                .build();
        // The empty query string, together with allowEmptyQuery, asks for all users up to the cap.
        return userSearchService.findUsers("", userSearchParams);
    }
}
