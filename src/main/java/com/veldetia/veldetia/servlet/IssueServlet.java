/*
 * Serves issues from all projects as JSON, filtered by whether their type is a sub-task type.
 * doGet checks the jwt parameter, validates the two boolean flags, and then picks one of three
 * loaders or an empty list before serializing with IssueSerializer. All three loaders take the
 * same walk: list every project, fetch the issue ids of each project, and load those issues. The
 * filtered loaders keep only issues whose type id appears in a list of sub-task or non-sub-task
 * type ids built before the walk. Database failures are rethrown unchecked as DataAccessException.
 */
package com.veldetia.veldetia.servlet;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.veldetia.veldetia.adapter.IssueSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ofbiz.core.entity.GenericEntityException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueServlet extends HttpServlet {
    private static final Logger log = LoggerFactory.getLogger(IssueServlet.class);

    @JiraImport
    private  IssueService issueService;
    @JiraImport
    private  ProjectService projectService;
    @JiraImport
    private  SearchService searchService;
    @JiraImport
    private TemplateRenderer templateRenderer;
    @JiraImport
    private JiraAuthenticationContext authenticationContext;
    @JiraImport
    private ConstantsManager constantsManager;
    @JiraImport
    private IssueManager issueManager;
    @JiraImport
    private ProjectManager projectManager;

    /**
     * Jira supplies these components through the constructor, and the fields keep them for the
     * life of the servlet.
     */
    public IssueServlet(IssueService issueService, ProjectService projectService, SearchService searchService,
                        TemplateRenderer templateRenderer, JiraAuthenticationContext authenticationContext,
                        ConstantsManager constantsManager, IssueManager issueManager, ProjectManager projectManager) {
        this.issueService = issueService;
        this.projectService = projectService;
        this.searchService = searchService;
        this.templateRenderer = templateRenderer;
        this.authenticationContext = authenticationContext;
        this.constantsManager = constantsManager;
        this.issueManager = issueManager;
        this.projectManager = projectManager;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String jwt = req.getParameter("jwt");
        // Authentication runs first, so a caller without a valid token gets 401 before any
        // parameter is examined.
        if(!AuthenticationHelper.getInstance().CheckMessage(jwt)){
            resp.sendError(401, "Incorrect authorization.");
            return;
        }

        String subIssuesParam = req.getParameter("includeSubIssues");
        String mainIssuesParam = req.getParameter("includeMainIssues");

        // Both flags are required. A missing one gives 400 before its value is checked.
        if (subIssuesParam == null || mainIssuesParam == null) {
            resp.sendError(400, "includeSubIssues or includeMainIssues not provided.");
            return;
        }
        // Values are matched case-insensitively, so "TRUE" and "False" are accepted. Anything
        // else, such as "yes" or "1", falls to the 400 branch.
        if (("true".equalsIgnoreCase(subIssuesParam) || "false".equalsIgnoreCase(subIssuesParam))
              && ("true".equalsIgnoreCase(mainIssuesParam) || "false".equalsIgnoreCase(mainIssuesParam))) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeHierarchyAdapter(Issue.class, new IssueSerializer());
            Gson gson = gsonBuilder.create();
            resp.setContentType("application/json");

            // Each flag is known here to be true or false, so exactly one of the four branches
            // below assigns issues. For example, includeSubIssues=false with
            // includeMainIssues=true selects getMainIssues.
            List<Issue> issues = null;
            if ("true".equalsIgnoreCase(subIssuesParam) && "true".equalsIgnoreCase(mainIssuesParam)) {
                issues = getIssues();
            }

            if ("false".equalsIgnoreCase(subIssuesParam) && "true".equalsIgnoreCase(mainIssuesParam)) {
                issues = getMainIssues();
            }

            if ("true".equalsIgnoreCase(subIssuesParam) && "false".equalsIgnoreCase(mainIssuesParam)) {
                issues = getSubIssues();
            }

            if ("false".equalsIgnoreCase(subIssuesParam) && "false".equalsIgnoreCase(mainIssuesParam)) {
                // When both flags are false, no data is loaded and the response body is [].
                issues = new ArrayList<>();
            }

            String responseString = gson.toJson(issues);
            resp.getWriter().write(responseString);
        } else {
            resp.sendError(400, "includeSubIssues or includeMainIssues can only be true or false.");
        }
    }

    /**
     * Loads every issue of every project with no type filter. Each project costs one id query and
     * one batch load.
     */
    private List<Issue> getIssues() {
        List<Project> projects = projectManager.getProjectObjects();
        List<Issue> issues = new ArrayList<>();
        try {
            for (Project p : projects) {
                issues.addAll(issueManager.getIssueObjects(issueManager.getIssueIdsForProject(p.getId())));
            }
        } catch (GenericEntityException e) {
            // The checked exception from the id lookup is wrapped unchecked, so it escapes doGet
            // without a JSON body.
            throw new DataAccessException(e);
        }

        return issues;
    }

    private List<Issue> getMainIssues() {
        List<Project> projects = projectManager.getProjectObjects();
        List<Issue> issues = new ArrayList<>();
        try {
            // Collects the ids of issue types that are not sub-tasks. An issue is kept only when
            // its type id is in this list.
            List<String> issueTypeIds = ComponentAccessor.getConstantsManager().getAllIssueTypeObjects()
                    .stream()
                    .filter(i -> !i.isSubTask())
                    .map(IssueConstant::getId).collect(Collectors.toList());

            for (Project p : projects) {
                for (Issue issue : issueManager.getIssueObjects(issueManager.getIssueIdsForProject(p.getId()))) {
                    // contains is a linear scan of the type-id list, repeated for each issue.
                    if (issueTypeIds.contains(issue.getIssueTypeId())){
                        issues.add(issue);
                    }
                }
            }
        } catch (GenericEntityException e) {
            throw new DataAccessException(e);
        }

        return issues;
    }

    private List<Issue> getSubIssues() {
        List<Project> projects = projectManager.getProjectObjects();
        List<Issue> issues = new ArrayList<>();
        try {
            // Same walk as getMainIssues with the filter inverted, so only sub-task types are
            // kept.
            List<String> issueTypeIds = ComponentAccessor.getConstantsManager().getAllIssueTypeObjects()
                    .stream()
                    .filter(i -> i.isSubTask())
                    .map(IssueConstant::getId).collect(Collectors.toList());

            for (Project p : projects) {
                for (Issue issue : issueManager.getIssueObjects(issueManager.getIssueIdsForProject(p.getId()))) {
                    if (issueTypeIds.contains(issue.getIssueTypeId())){
                        issues.add(issue);
                    }
                }
            }
        } catch (GenericEntityException e) {
            throw new DataAccessException(e);
        }

        return issues;
    }
}
