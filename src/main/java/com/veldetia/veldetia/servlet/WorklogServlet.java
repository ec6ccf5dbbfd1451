/*
 * Reads, creates and deletes worklogs on one Jira issue. Each request first passes the jwt query
 * parameter through AuthenticationHelper. GET takes issueKey plus a startDate/endDate range parsed
 * with Common.SimpleDatePattern, and returns the issue's worklogs in that range via
 * WorklogSerializer. POST and DELETE resolve the issue, parse a CustomWorklog from the JSON body
 * with WorklogDeserializer, and look up the acting user by the worklog's account id. They then
 * call the WorklogService validate step, followed by the matching create or delete.
 */
package com.veldetia.veldetia.servlet;

import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.issue.worklog.WorklogInputParameters;
import com.atlassian.jira.bc.issue.worklog.WorklogInputParametersImpl;
import com.atlassian.jira.bc.issue.worklog.WorklogResult;
import com.atlassian.jira.bc.issue.worklog.WorklogService;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.veldetia.veldetia.adapter.Common;
import com.veldetia.veldetia.adapter.CustomWorklog;
import com.veldetia.veldetia.adapter.WorklogDeserializer;
import com.veldetia.veldetia.adapter.WorklogSerializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorklogServlet extends HttpServlet {

    private static final Logger log = LoggerFactory.getLogger(WorklogServlet.class);


    @JiraImport
    private IssueManager issueManager;

    @JiraImport
    private WorklogManager worklogManager;

    @JiraImport
    private WorklogService worklogService;

    @JiraImport
    private UserManager userManager;

    /**
     * Jira supplies the issue, worklog and user components through this constructor.
     */
    public WorklogServlet(IssueManager issueManager, WorklogManager worklogManager,
                          WorklogService worklogService, UserManager userManager) {
        this.issueManager = issueManager;
        this.worklogManager = worklogManager;
        this.worklogService = worklogService;
        this.userManager = userManager;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String jwt = req.getParameter("jwt");
        if(!AuthenticationHelper.getInstance().CheckMessage(jwt)){
            resp.sendError(401, "Incorrect authorization.");
            return;
        }

        String startDateString = req.getParameter("startDate");
        String endDateString = req.getParameter("endDate");
        String issueKey = req.getParameter("issueKey");

        // Only the two dates are checked for presence here. issueKey is passed to the lookup below
        // without a null check.
        if (startDateString == null || endDateString == null ) {
            resp.sendError(400, "StartDate or EndDate not provided.");
            return;
        }

        Date startDate;
        Date endDate;
        try {
            // A new SimpleDateFormat is built for each parse. parse(String) reads from the start
            // of the text and ignores any trailing characters once the pattern matches.
            startDate = new SimpleDateFormat(Common.SimpleDatePattern).parse(startDateString);
            endDate = new SimpleDateFormat(Common.SimpleDatePattern).parse(endDateString);
        } catch (ParseException ex) {
            resp.sendError(400, "StartDate or EndDate is not in the correct format (yyyy-MM-dd).");
            return;
        }
        Issue issue;
        try {
            // A DataAccessException from the lookup answers 500. A null result, such as for an
            // unknown key, answers 400 below.
            issue = this.issueManager.getIssueByKeyIgnoreCase(issueKey);
        } catch (DataAccessException ex) {
            resp.sendError(500, "DataAccessException");
            return;
        }
        if (issue == null) {
            resp.sendError(400, "Issuekey not provided.");
            return;
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeHierarchyAdapter(Worklog.class, new WorklogSerializer());
        Gson gson = gsonBuilder.create();
        resp.setContentType("application/json");

        // Filters the issue's full worklog list down to the requested range; see getWorklogs.
        List<Worklog> worklogs = getWorklogs(issue, startDate, endDate);
        String responseString = gson.toJson(worklogs);
        resp.getWriter().write(responseString);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String jwt = req.getParameter("jwt");
        // Token check as in GET: a missing or rejected jwt answers 401 and nothing is written.
        if(!AuthenticationHelper.getInstance().CheckMessage(jwt)){
            resp.sendError(401, "Incorrect authorization.");
            return;
        }

        String issueKey = req.getParameter("issueKey");
        MutableIssue issue;
        try {
            issue = this.issueManager.getIssueByKeyIgnoreCase(issueKey);
        } catch (DataAccessException ex) {
            resp.sendError(500, "DataAccessException");
            return;
        }
        if (issue == null) {
            // In POST an unresolved issue answers 500, whereas GET answers 400 for the same case.
            resp.sendError(500, "Issuekey not provided.");
            return;
        }

        // Reads the whole request body and joins its lines back into one string, which Gson parses
        // as a single JSON document.
        String content = req.getReader().lines().collect(Collectors.joining(System.lineSeparator())); // Read json

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeHierarchyAdapter(CustomWorklog.class, new WorklogDeserializer());
        Gson gson = gsonBuilder.create();
        CustomWorklog worklog;
        try {
            // Malformed JSON raises JsonParseException and answers 500. An empty body makes
            // fromJson return null, which answers 400 below.
            worklog = gson.fromJson(content, CustomWorklog.class);
        } catch (JsonParseException ex) {
            resp.sendError(500, "DataAccessException");
            return;
        }
        if (worklog == null) {
            resp.sendError(400, "Worklog not provided.");
            return;
        }

        // Only the issue, start date, time spent and comment go into the parameters. Who logs the
        // work is set separately, through the service context built from the looked-up user.
        WorklogInputParameters parameters = new WorklogInputParametersImpl.Builder().issue(issue)
                .startDate(worklog.getStartDate())
                .timeSpent(worklog.getTimeSpent())
                .comment(worklog.getComment())
                .build();


        // The account id from the body is used as a Jira user key. If no user has that key, user
        // is null and the request ends with 400.
        ApplicationUser user = this.userManager.getUserByKey(worklog.getUser().getAccountId());
        if (user != null) {
            JiraServiceContextImpl jsci = new JiraServiceContextImpl(user);
            // A null result is treated as failed validation. The messages that validation left in
            // the context's error collection become the text of the 400 response.
            WorklogResult result = this.worklogService.validateCreate(jsci, parameters);
            if (result == null) {
                resp.sendError(400, getErrorText(jsci));
                return;
            }
            // Creates the worklog as the looked-up user and adjusts the issue's remaining estimate
            // automatically.
            worklogService.createAndAutoAdjustRemainingEstimate(jsci, result , true);
            resp.setStatus(200);
        } else {
            resp.sendError(400, "User not found.");
        }
    }

    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String jwt = req.getParameter("jwt");
        if(!AuthenticationHelper.getInstance().CheckMessage(jwt)){
            resp.sendError(401, "Incorrect authorization.");
            return;
        }

        String issueKey = req.getParameter("issueKey");
        MutableIssue issue;
        try {
            issue = this.issueManager.getIssueByKeyIgnoreCase(issueKey);
        } catch (DataAccessException ex) {
            resp.sendError(500, "DataAccessException");
            return;
        }
        if (issue == null) {
            resp.sendError(500, "Issuekey not provided.");
            return;
        }

        // DELETE parses the body the same way as POST, but only the worklog's id and user are used
        // afterwards.
        String content = req.getReader().lines().collect(Collectors.joining(System.lineSeparator())); // Read json

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeHierarchyAdapter(CustomWorklog.class, new WorklogDeserializer());
        Gson gson = gsonBuilder.create();
        CustomWorklog customWorklog;
        try {
            customWorklog = gson.fromJson(content, CustomWorklog.class);
        } catch (JsonParseException ex) {
            resp.sendError(500, "DataAccessException");
            return;
        }
        if (customWorklog == null) {
            resp.sendError(400, "Worklog not provided.");
            return;
        }


        ApplicationUser user = this.userManager.getUserByKey(customWorklog.getUser().getAccountId());
        if (user != null) {
            JiraServiceContextImpl jsci = new JiraServiceContextImpl(user);
            // Validation works from the worklog id alone. The issue resolved above is not passed
            // to the service here.
            WorklogResult result = this.worklogService.validateDelete(jsci, customWorklog.getId());
            if (result == null) {
                resp.sendError(400, getErrorText(jsci));
                return;
            }
            // Removes the validated worklog as the looked-up user and adjusts the remaining
            // estimate automatically.
            worklogService.deleteAndAutoAdjustRemainingEstimate(jsci,result, true);
            resp.setStatus(200);
        } else {
            resp.sendError(400, "User not found.");
        }
    }

    // Joins the messages that a failed validation leaves in the service context, field errors included
    private static String getErrorText(JiraServiceContextImpl jsci) {
        // General messages come first, followed by the values of any field errors. For example,
        // messages A and B with one field error C give "A B C".
        ErrorCollection errors = jsci.getErrorCollection();
        return Stream.concat(errors.getErrorMessages().stream(), errors.getErrors().values().stream())
                .collect(Collectors.joining(" "));
    }

    private List<Worklog> getWorklogs(Issue issue, Date startDate, Date endDate) {
        // getByIssue returns every worklog on the issue, and the range filter below is applied to
        // that list with removeIf.
        List<Worklog> worklogs = worklogManager.getByIssue(issue); // Get all worklogs from the issue
        // Keeps worklogs whose start is at or after startDate and strictly before endDate, a
        // half-open range. For example, startDate at 00:00 on one day and endDate at 00:00 two
        // days later keeps two full days. A worklog starting exactly at endDate is dropped.
        worklogs.removeIf(w -> w.getStartDate().compareTo(startDate) < 0 || w.getStartDate().compareTo(endDate) >= 0); // Remove worklogs outside range
        return worklogs;
    }
}
