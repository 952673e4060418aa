package kd.ai.gai.core.api.mservice;

import java.util.Map;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.ai.gai.core.engine.Errors;
import kd.ai.gai.core.engine.Result;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MserviceResultHelperTest {

    @Test
    void errorPaths() {
        Map<String, Object> failed = MserviceResultHelper.build("r1", Result.fail(Errors.LLM_TIMEOUT));
        assertEquals("r1", failed.get("requestId"));
        assertEquals(Errors.LLM_TIMEOUT.getCode(), failed.get("errCode"));
        assertEquals(Errors.LLM_TIMEOUT.getMessage(), failed.get("errMsg"));

        Map<String, Object> gai = MserviceResultHelper.buildErr("r2", GaiErrorCode.PRAMPT_NO_EXIET_ERROR);
        assertEquals(GaiErrorCode.PRAMPT_NO_EXIET_ERROR.getCode(), gai.get("errCode"));
        assertEquals(GaiErrorCode.PRAMPT_NO_EXIET_ERROR.getMsg(), gai.get("errMsg"));

        Map<String, Object> err = MserviceResultHelper.buildErr("r3", new ErrorCode("e9", "boom"));
        assertEquals("e9", err.get("errCode"));
        assertEquals("boom", err.get("errMsg"));
        assertNull(err.get("data"));

        KDBizException e = assertThrows(KDBizException.class,
                () -> GaiExceptionUtil.throwGaiException(GaiErrorCode.COSMIC_APP_PARAMS_LESS));
        assertEquals(GaiErrorCode.COSMIC_APP_PARAMS_LESS.getCode(), e.getErrorCode().getCode());
    }
}
