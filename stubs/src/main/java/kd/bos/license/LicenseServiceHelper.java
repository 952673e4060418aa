// Stand-in for the host platform: the licence service. It always refuses: nothing is licensed.
package kd.bos.license;

import java.util.ArrayList;
import java.util.List;

public class LicenseServiceHelper {
    public static boolean checkFunctionLicense(String formId, long id) {
        return false;
    }

    public static List<String> getUserBizGroups(long userId) {
        return new ArrayList<>();
    }
}
