/*
 * Expects checkKM to throw a business exception carrying the license error code rather than return
 * false.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.*;

import kd.ai.gai.core.engine.Errors;
import kd.bos.exception.KDBizException;
import org.junit.jupiter.api.Test;

class GaiLicenseServiceImplTest {

    @Test
    void checkKMEndsInLicenceRefusal() {
        KDBizException e = assertThrows(KDBizException.class, () -> new GaiLicenseServiceImpl().checkKM());
        assertEquals(Errors.LICENSE_ERROR.getCode(), e.getErrorCode().getCode());
    }
}
