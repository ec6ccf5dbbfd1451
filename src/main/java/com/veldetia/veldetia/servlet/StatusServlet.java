/*
 * Returns the issue statuses from the constants manager as a JSON array shaped by
 * StatusSerializer. Before that, the jwt query parameter must pass AuthenticationHelper. The
 * single GET handler authenticates, builds Gson, loads the statuses and writes the array.
 */
package com.veldetia.veldetia.servlet;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.veldetia.veldetia.adapter.StatusSerializer;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusServlet extends HttpServlet {
    private static final Logger log = LoggerFactory.getLogger(StatusServlet.class);
    @JiraImport
    private ConstantsManager constantsManager;

    public StatusServlet(ConstantsManager constantsManager) {
        this.constantsManager = constantsManager;
    }


    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String jwt = req.getParameter("jwt");
        // A missing or rejected token answers 401, and no status is read.
        if(!AuthenticationHelper.getInstance().CheckMessage(jwt)){
            resp.sendError(401, "Incorrect authorization.");
            return;
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        // The adapter is registered for the hierarchy so that concrete Status implementations are
        // written by StatusSerializer.
        gsonBuilder.registerTypeHierarchyAdapter(Status.class, new StatusSerializer());
        Gson gson = gsonBuilder.create();
        resp.setContentType("application/json");

        List<Status> statuses = getStatuses();
        String responseString = gson.toJson(statuses);
        resp.getWriter().write(responseString);

    }

    private List<Status> getStatuses() {
        // Copies whatever collection getStatuses returns into a List before serialization.
        return constantsManager.getStatuses().stream().collect(Collectors.toList());
    }


}
