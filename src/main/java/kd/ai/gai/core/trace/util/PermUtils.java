/*
 * Checks whether the current request's user holds a permission item on the step-log form, with one
 * shortcut for the add item and one for the query item. Each check reads the user id from the
 * request context at call time.
 */
package kd.ai.gai.core.trace.util;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PermUtils {

    public static final String LOG_FORM_ID = "gai_step_log";
    public static final String PERM_ADD_LOG = "47156aff000000ac";
    public static final String PERM_QUERY_LOG = "47150e89000000ac";

    public static boolean hasAddLogPermission() {
        return hasPermission(PERM_ADD_LOG, LOG_FORM_ID);
    }

    public static boolean hasQueryLogPermission() {
        return hasPermission(PERM_QUERY_LOG, LOG_FORM_ID);
    }

    public static boolean hasPermission(String permItemId, String entityNumber) {
        // The helper takes user, then entity, then permission item, which is the reverse of this
        // method's parameter order.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), entityNumber, permItemId);
    }
}
