/*
 * Returns all projects from the project manager as a JSON array, once the jwt query parameter
 * passes AuthenticationHelper. ProjectSerializer, registered for the whole Project type hierarchy,
 * decides the shape of each entry.
 */
package com.veldetia.veldetia.servlet;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.veldetia.veldetia.adapter.ProjectSerializer;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectServlet extends HttpServlet {
    private static final Logger log = LoggerFactory.getLogger(ProjectServlet.class);
    @JiraImport
    private  ProjectManager projectManager;


    public ProjectServlet(ProjectManager projectManager) {
        this.projectManager = projectManager;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String jwt = req.getParameter("jwt");
        // A missing or rejected token ends the request with 401 before any project is read.
        if(!AuthenticationHelper.getInstance().CheckMessage(jwt)){
            resp.sendError(401, "Incorrect authorization.");
            return;
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        // The adapter is registered for the hierarchy so that concrete Project implementations are
        // also written by ProjectSerializer.
        gsonBuilder.registerTypeHierarchyAdapter(Project.class, new ProjectSerializer());
        Gson gson = gsonBuilder.create();
        resp.setContentType("application/json");

        List<Project> projects = getProjects();
        String responseString = gson.toJson(projects);
        resp.getWriter().write(responseString);
    }

    private List<Project> getProjects() {
        // Applies no filtering of its own; the response lists whatever getProjectObjects returns.
        return projectManager.getProjectObjects();
    }

}
