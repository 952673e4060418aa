/*
 * Looks up the license business groups assigned to a user by delegating to the license service
 * helper.
 */
package kd.ai.gai.core.util;

import java.util.List;

import kd.bos.license.LicenseServiceHelper;

public class GaiLicenseUtils {

    public static List<String> getUserBLG(long userId) {
        return LicenseServiceHelper.getUserBizGroups(userId);
    }
}
