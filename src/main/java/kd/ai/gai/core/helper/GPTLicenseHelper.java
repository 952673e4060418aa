/*
 * Turns a failed function licence check into a KDBizException with Errors.LICENSE_ERROR; when the
 * check passes, checkLic returns true, so it never returns false.
 */
package kd.ai.gai.core.helper;

import kd.ai.gai.core.engine.Errors;
import kd.bos.exception.KDBizException;
import kd.bos.license.LicenseServiceHelper;

public class GPTLicenseHelper {
    public static boolean checkLic(String formId, long id) {
        if (!LicenseServiceHelper.checkFunctionLicense(formId, id)) {
            throw new KDBizException(Errors.LICENSE_ERROR);
        }
        return true;
    }
}
