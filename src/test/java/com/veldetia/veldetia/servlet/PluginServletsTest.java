/*
 * Starts a Jetty server that serves the plug-in's servlets over an in-memory Jira store loaded
 * from the sample data, then calls each endpoint over HTTP and checks the status codes and the
 * JSON that comes back. The server and one valid token are made once in start and shared by every
 * test. The store is not reloaded between tests, so the tests that post or delete keep to the
 * VEL-3 and OPS-1 worklogs and to date ranges that no other test reads.
 */
package com.veldetia.veldetia.servlet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.JiraStore;
import standin.StandInHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each job over HTTP, with the servlets registered from the plug-in's descriptor by the stand-in
 * host on the sample data; the secret is set by the build (veldetia.jwt.secret).
 */
class PluginServletsTest {
    /**
     * Set by the build as a system property; if it is missing this is null, and token throws on
     * secret.getBytes inside start, so every test fails.
     */
    private static final String SECRET = System.getProperty("veldetia.jwt.secret");
    private static final HttpClient client = HttpClient.newHttpClient();
    private static Server server;
    /**
     * Signed with SECRET under the CALLER issuer; every request expected to pass carries it.
     */
    private static String jwt;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets Jetty pick a free port, and send reads the real address back through
        // server.getURI().
        server = StandInHost.start(0, JiraStore.load(StandInHost.sampleData()));
        // token sets the expiry 60 minutes ahead, so this one token serves the whole run.
        jwt = StandInHost.token(StandInHost.CALLER, SECRET);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /**
     * Builds the URL under /plugins/servlet/veldetia/ and appends the token as a query parameter,
     * joined with "&" when the path already has a query and "?" otherwise: "projects" gives
     * projects?jwt=..., "issues?includeMainIssues=true" gives ...&jwt=...; a null token leaves the
     * bare separator.
     */
    private static HttpResponse<String> send(String method, String path, String token, String body) throws Exception {
        String url = server.getURI().resolve("/plugins/servlet/veldetia/" + path)
                + (path.contains("?") ? "&" : "?") + (token == null ? "" : "jwt=" + token);
        // A null body sends none, which the GET calls use; POST and DELETE carry their JSON, since
        // the worklog servlet takes the worklog from the body.
        HttpRequest.BodyPublisher content = body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body);
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .method(method, content).build();
        // Sends synchronously and returns whatever status comes back, so callers assert on 4xx
        // codes themselves.
        return client.send(request, HttpResponse.BodyHandlers.ofString());
    }

    private static int status(String path) throws Exception {
        return send("GET", path, jwt, null).statusCode();
    }

    private static JsonArray get(String path) throws Exception {
        HttpResponse<String> response = send("GET", path, jwt, null);
        // The body is the failure message, so a refused request shows the server's reason.
        assertEquals(200, response.statusCode(), response.body());
        // Throws if the response is not a JSON array.
        return JsonParser.parseString(response.body()).getAsJsonArray();
    }

    /**
     * Each element must be an object with a string member of that name, or get(name) yields null
     * and the loop throws.
     */
    private static List<String> values(JsonArray items, String name) {
        List<String> values = new ArrayList<>();
        for (JsonElement item : items)
            values.add(item.getAsJsonObject().get(name).getAsString());
        return values;
    }

    @Test
    void onlyTokensSignedWithTheSecretByTheCallerPass() throws Exception {
        // A good token passes first, so the 401s below come from the token alone.
        assertEquals(200, status("projects"));
        for (String path : List.of("issues", "projects", "statuses", "users", "worklogs"))
            assertEquals(401, send("GET", path, null, null).statusCode(), path);
        // Right issuer, wrong secret: the signature does not match.
        assertEquals(401, send("GET", "projects", StandInHost.token(StandInHost.CALLER, SECRET + "-other"), null).statusCode());
        // Right secret, but an issuer other than CALLER.
        assertEquals(401, send("GET", "projects", StandInHost.token("com.example.other", SECRET), null).statusCode());
    }

    @Test
    void issuesListEveryIssueAndAnUnassignedOneWithoutAssignee() throws Exception {
        // Both flags true return every issue, in store order.
        JsonArray issues = get("issues?includeMainIssues=true&includeSubIssues=true");
        assertEquals(List.of("VEL-1", "VEL-2", "VEL-3", "OPS-1"), values(issues, "key"));
        // Index 2 is VEL-3, which has no assignee: the member is absent both at top level and
        // under fields.
        JsonObject unassigned = issues.get(2).getAsJsonObject();
        assertNull(unassigned.get("assignee"));
        assertNull(unassigned.getAsJsonObject("fields").get("assignee"));
        // Index 1 is VEL-2, a sub-issue whose parent is VEL-1.
        assertEquals("VEL-1", issues.get(1).getAsJsonObject().getAsJsonObject("fields").getAsJsonObject("parent").get("key").getAsString());
    }

    @Test
    void issuesAreChosenByMainAndSubFlags() throws Exception {
        assertEquals(List.of("VEL-1", "VEL-3", "OPS-1"), values(get("issues?includeMainIssues=true&includeSubIssues=false"), "key"));
        // VEL-2 is the only sub-issue, so the two flags split the four issues between them.
        assertEquals(List.of("VEL-2"), values(get("issues?includeMainIssues=false&includeSubIssues=true"), "key"));
        assertEquals(0, get("issues?includeMainIssues=false&includeSubIssues=false").size());
        // A missing flag and a value that is not true or false are both refused rather than
        // defaulted.
        assertEquals(400, status("issues?includeMainIssues=true"));
        assertEquals(400, status("issues?includeMainIssues=yes&includeSubIssues=true"));
    }

    @Test
    void projectsAreListed() throws Exception {
        assertEquals(List.of("VEL", "OPS"), values(get("projects"), "key"));
    }

    @Test
    void statusesCarryTheirCategory() throws Exception {
        // Index 2 of the status list is Done in the sample data.
        JsonObject done = get("statuses").get(2).getAsJsonObject();
        assertEquals("Done", done.get("name").getAsString());
        assertEquals("done", done.getAsJsonObject("statusCategory").get("key").getAsString());
    }

    @Test
    void usersAreListedWithTheirKeyAsAccountId() throws Exception {
        JsonArray users = get("users");
        assertEquals(List.of("alice", "bob", "carol"), values(users, "name"));
        // accountId carries the user key, the value that worklog authors are given by below.
        assertEquals("JIRAUSER10100", users.get(0).getAsJsonObject().get("accountId").getAsString());
    }

    @Test
    void worklogsInTheRangeAreListedWithTimeSpentAsText() throws Exception {
        // The range holds only worklog 1 of VEL-1.
        JsonArray worklogs = get("worklogs?issueKey=VEL-1&startDate=2024-03-04&endDate=2024-03-05");
        assertEquals(List.of("1"), values(worklogs, "id"));
        // The stored seconds come back as duration text.
        assertEquals("1d 2h 30m", worklogs.get(0).getAsJsonObject().get("timeSpent").getAsString());
        assertEquals("alice", worklogs.get(0).getAsJsonObject().getAsJsonObject("author").get("name").getAsString());
    }

    /**
     * The lower-case key vel-1 still finds VEL-1, as issue keys are matched ignoring case.
     */
    @Test
    void worklogRangeTakesItsStartAndLeavesItsEnd() throws Exception {
        // Worklog 2 starts at 2024-03-05 00:00 and worklog 3 at 2024-03-06 00:00.
        assertEquals(List.of("2"), values(get("worklogs?issueKey=vel-1&startDate=2024-03-05&endDate=2024-03-06"), "id"));
        // A missing endDate is refused.
        assertEquals(400, status("worklogs?issueKey=VEL-1&startDate=2024-03-05"));
        // An endDate that is not a yyyy-MM-dd date is refused.
        assertEquals(400, status("worklogs?issueKey=VEL-1&startDate=2024-03-05&endDate=tomorrow"));
    }

    @Test
    void workIsLoggedAsTheAuthorFromItsText() throws Exception {
        String body = "{\"id\":0,\"author\":{\"accountId\":\"JIRAUSER10101\"},\"started\":\"2024-03-07\","
                + "\"timeSpent\":\"1w 2d 3h 4m\",\"comment\":\"Logged\"}";
        assertEquals(200, send("POST", "worklogs?issueKey=VEL-3", jwt, body).statusCode());
        // Read back through the list endpoint, the only worklog on VEL-3 that day.
        JsonObject logged = get("worklogs?issueKey=VEL-3&startDate=2024-03-07&endDate=2024-03-08").get(0).getAsJsonObject();
        // Stored as seconds and turned back into the same text.
        assertEquals("1w 2d 3h 4m", logged.get("timeSpent").getAsString());
        assertEquals("bob", logged.getAsJsonObject("author").get("name").getAsString());
        assertEquals("Logged", logged.get("comment").getAsString());
        // A listed worklog, posted back as it is, keeps its start time.
        JsonObject listed = get("worklogs?issueKey=VEL-1&startDate=2024-03-04&endDate=2024-03-05").get(0).getAsJsonObject();
        // The listed JSON, with its id, author and started time, is accepted as a new worklog
        // body.
        assertEquals(200, send("POST", "worklogs?issueKey=VEL-3", jwt, listed.toString()).statusCode());
        JsonObject copied = get("worklogs?issueKey=VEL-3&startDate=2024-03-04&endDate=2024-03-05").get(0).getAsJsonObject();
        // Compares the JSON values, so the full started time must survive the round trip, not just
        // the date.
        assertEquals(listed.get("started"), copied.get("started"));
    }

    @Test
    void worklogChangesThatFailAreRefusedWithTheReason() throws Exception {
        // "lots" has no number-and-unit part, so validation refuses it.
        String badTime = "{\"id\":0,\"author\":{\"accountId\":\"JIRAUSER10101\"},\"started\":\"2024-03-08\",\"timeSpent\":\"lots\"}";
        HttpResponse<String> refused = send("POST", "worklogs?issueKey=VEL-3", jwt, badTime);
        assertEquals(400, refused.statusCode());
        // The reason from the store's validation error reaches the response body.
        assertTrue(refused.body().contains("Time spent must be a duration"), refused.body());
        // An author key that no user has, with the same bad time spent, is refused too.
        assertEquals(400, send("POST", "worklogs?issueKey=VEL-3", jwt, badTime.replace("JIRAUSER10101", "JIRAUSER99")).statusCode());
        // No worklog has id 99, so the delete fails validation.
        assertEquals(400, send("DELETE", "worklogs?issueKey=VEL-1", jwt, "{\"id\":99,\"author\":{\"accountId\":\"JIRAUSER10100\"}}").statusCode());
        // None of the refused posts left a worklog on 2024-03-08.
        assertEquals(0, get("worklogs?issueKey=VEL-3&startDate=2024-03-08&endDate=2024-03-09").size());
    }

    @Test
    void aWorklogIsDeletedAsItsAuthor() throws Exception {
        // The range covers all of 2024, so it holds every OPS-1 worklog in the sample data from
        // that year.
        String range = "worklogs?issueKey=OPS-1&startDate=2024-01-01&endDate=2025-01-01";
        // Checked first, so the empty result afterwards shows that the delete took effect.
        assertFalse(get(range).isEmpty());
        String body = "{\"id\":4,\"author\":{\"accountId\":\"JIRAUSER10102\"}}";
        // Worklog 4 is deleted, with its author's account id in the body.
        assertEquals(200, send("DELETE", "worklogs?issueKey=OPS-1", jwt, body).statusCode());
        // Worklog 4 was the only OPS-1 worklog in the range.
        assertEquals(0, get(range).size());
    }
}
