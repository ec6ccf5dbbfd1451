// Stand-in for the Jira host: the checked error of its entity engine.
package org.ofbiz.core.entity;

public class GenericEntityException extends Exception {
}
