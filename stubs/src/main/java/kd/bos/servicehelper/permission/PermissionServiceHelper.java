// Host platform stand-in: permissions, set by standin.Host.
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {
    private static final Set<String> GRANTS = ConcurrentHashMap.newKeySet();

    public static void admin(long userId) {
        GRANTS.add(userId + "|admin");
    }

    public static void grant(long userId, String entityNumber, String permItemId) {
        GRANTS.add(userId + "|" + entityNumber + "|" + permItemId);
    }

    public static boolean isAdminUser(long userId) {
        return GRANTS.contains(userId + "|admin");
    }

    public static boolean checkPermission(long userId, String entityNumber, String permItemId) {
        return isAdminUser(userId) || GRANTS.contains(userId + "|" + entityNumber + "|" + permItemId);
    }
}
