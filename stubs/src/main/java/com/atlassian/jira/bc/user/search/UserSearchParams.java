// Stand-in for the Jira host: the bounds of a user search; every stored user is active.
package com.atlassian.jira.bc.user.search;

public class UserSearchParams {
    private int maxResults;

    public int getMaxResults() { return maxResults; }

    public static class Builder {
        private final UserSearchParams params = new UserSearchParams();

        /**
         * Ignored here, as are both active flags. Jira applies them.
         */
        public Builder allowEmptyQuery(boolean allow) { return this; }

        public Builder includeActive(boolean include) { return this; }

        public Builder includeInactive(boolean include) { return this; }

        public Builder maxResults(int max) { params.maxResults = max; return this; }

        public UserSearchParams build() { return params; }
    }
}
