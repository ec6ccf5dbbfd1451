// Stand-in for the Jira host: hands out the components of the running host (here one store).
package com.atlassian.jira.component;

import com.atlassian.jira.config.ConstantsManager;

public class ComponentAccessor {
    private static Object components;

    public static void initialise(Object components) {
        ComponentAccessor.components = components;
    }

    /**
     * Every type gets the one stored object cast to it. Jira instead looks components up by type.
     */
    public static <T> T getComponent(Class<T> type) {
        return type.cast(components);
    }

    public static ConstantsManager getConstantsManager() {
        return getComponent(ConstantsManager.class);
    }
}
