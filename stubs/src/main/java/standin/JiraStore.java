// Stand-in for the Jira host: one in-memory store, loaded from a JSON data file, that serves as
// every component the plug-in is handed.
package standin;

import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.issue.worklog.WorklogInputParameters;
import com.atlassian.jira.bc.issue.worklog.WorklogResult;
import com.atlassian.jira.bc.issue.worklog.WorklogService;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.bc.user.search.UserSearchParams;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class JiraStore implements ConstantsManager, IssueManager, ProjectManager, UserManager, UserSearchService,
        WorklogManager, WorklogService, IssueService, ProjectService, SearchService, JiraAuthenticationContext,
        TemplateRenderer {
    /** A duration part such as "2h": its number and unit (w, d, h or m). */
    private static final Pattern DURATION_PART = Pattern.compile("(\\d+)([wdhm])");
    /** Minutes in each unit, with 8-hour days and 5-day weeks. */
    private static final Map<String, Long> UNIT_MINUTES = Map.of("w", 2400L, "d", 480L, "h", 60L, "m", 1L);

    private List<ApplicationUser> users;
    private List<Project> projects;
    private List<Status> statuses;
    private List<IssueType> issueTypes;
    private List<Priority> priorities;
    private List<MutableIssue> issues;
    private List<Worklog> worklogs;

    /** Dates in the data file are written as yyyy-MM-dd HH:mm:ss. */
    public static JiraStore load(Reader data) {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(data, JiraStore.class);
    }

    public static JiraStore get() {
        return ComponentAccessor.getComponent(JiraStore.class);
    }

    private static <T> T find(Collection<T> items, Predicate<T> match) {
        return items.stream().filter(match).findFirst().orElse(null);
    }

    /** Turns duration text such as "1w 2d 3h 4m" into seconds, with 8-hour days and 5-day weeks. */
    private static long toSeconds(String duration) {
        // Unit sizes are fixed here, where Jira takes them from its time-tracking settings: "1w 2d
        // 3h 4m" gives 2400 + 960 + 180 + 4 = 3544 minutes, 212640 seconds.
        long minutes = 0;
        Matcher part = DURATION_PART.matcher(duration);
        while (part.find()) {
            minutes += Long.parseLong(part.group(1)) * UNIT_MINUTES.get(part.group(2));
        }
        return minutes * 60;
    }

    public Project getProject(Long id) { return find(projects, p -> p.getId().equals(id)); }

    public IssueType getIssueType(String id) { return find(issueTypes, t -> t.getId().equals(id)); }

    public Priority getPriority(String id) { return find(priorities, p -> p.getId().equals(id)); }

    public Status getStatus(String id) { return find(statuses, s -> s.getId().equals(id)); }

    @Override
    public Collection<Status> getStatuses() { return statuses; }

    @Override
    public Collection<IssueType> getAllIssueTypeObjects() { return issueTypes; }

    @Override
    public List<Project> getProjectObjects() { return projects; }

    @Override
    public MutableIssue getIssueByKeyIgnoreCase(String key) { return find(issues, i -> i.getKey().equalsIgnoreCase(key)); }

    @Override
    public Collection<Long> getIssueIdsForProject(Long projectId) {
        return issues.stream().filter(i -> i.getProjectId().equals(projectId)).map(Issue::getId).collect(Collectors.toList());
    }

    @Override
    public List<Issue> getIssueObjects(Collection<Long> ids) {
        return issues.stream().filter(i -> ids.contains(i.getId())).collect(Collectors.toList());
    }

    @Override
    public ApplicationUser getUserByKey(String key) { return find(users, u -> u.getKey().equals(key)); }

    @Override
    public List<ApplicationUser> findUsers(String query, UserSearchParams params) {
        // The query is ignored and the first maxResults stored users are returned in stored order,
        // unlike Jira, which returns only users matching the query.
        return users.stream().limit(params.getMaxResults()).collect(Collectors.toList());
    }

    @Override
    public List<Worklog> getByIssue(Issue issue) {
        return worklogs.stream().filter(w -> w.getIssueId().equals(issue.getId())).collect(Collectors.toList());
    }

    @Override
    public WorklogResult validateCreate(JiraServiceContextImpl context, WorklogInputParameters params) {
        // Only the form of the time text and the start date are checked, unlike Jira, which also
        // checks the user's permission to log work on the issue.
        if (params.getTimeSpent() == null || !params.getTimeSpent().trim().matches("(\\d+[wdhm]\\s*)+")) {
            context.getErrorCollection().addError("timeLogged", "Time spent must be a duration such as 2h 30m.");
            return null;
        }
        if (params.getStartDate() == null) {
            context.getErrorCollection().addError("startDate", "A start date is required.");
            return null;
        }
        long id = worklogs.stream().mapToLong(Worklog::getId).max().orElse(0) + 1;
        return new WorklogResult(new Worklog(id, params.getIssue().getId(), context.getLoggedInApplicationUser().getKey(),
                params.getStartDate(), toSeconds(params.getTimeSpent()), params.getComment()));
    }

    @Override
    public Worklog createAndAutoAdjustRemainingEstimate(JiraServiceContextImpl context, WorklogResult result, boolean dispatchEvent) {
        // The worklog is added as it is; dispatchEvent is ignored and no remaining estimate is
        // changed, unlike Jira, which adjusts the issue's remaining estimate.
        worklogs.add(result.getWorklog());
        return result.getWorklog();
    }

    @Override
    public WorklogResult validateDelete(JiraServiceContextImpl context, Long worklogId) {
        // Any existing worklog id passes, with no permission or author check, unlike Jira, which
        // checks the user's permission to delete the worklog.
        Worklog worklog = find(worklogs, w -> w.getId().equals(worklogId));
        if (worklog == null) {
            context.getErrorCollection().addErrorMessage("No worklog has the id " + worklogId + ".");
            return null;
        }
        return new WorklogResult(worklog);
    }

    @Override
    public boolean deleteAndAutoAdjustRemainingEstimate(JiraServiceContextImpl context, WorklogResult result, boolean dispatchEvent) {
        return worklogs.remove(result.getWorklog());
    }
}
