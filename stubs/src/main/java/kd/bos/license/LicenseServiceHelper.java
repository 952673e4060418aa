// Host platform stand-in: the licence service; it always refuses.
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
