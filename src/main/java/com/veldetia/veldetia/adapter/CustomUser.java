/*
 * Immutable holder for the four author fields WorklogDeserializer reads from a worklog's author
 * object, each null when its key is absent. email comes from the emailAddress key, and accountId
 * from the user key Common writes.
 */
package com.veldetia.veldetia.adapter;

public class CustomUser  {
    private String name;
    private String email;
    private String accountId;
    private String displayName;


    public CustomUser(String name,
                      String email,
                      String accountId,
                      String displayName) {
        this.name = name;
        this.email = email;
        this.accountId = accountId;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
