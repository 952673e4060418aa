package kd.ai.gai.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

class GaiMServiceUtilsTest {

    @Test
    void okAndErrorRepliesAreJson() {
        JSONObject ok = JSON.parseObject(GaiMServiceUtils.buildOKRs(List.of(7), "done"));
        assertEquals("0", ok.getString("errorCode"));
        assertEquals("done", ok.getString("message"));
        assertEquals(7, ok.getJSONArray("data").getIntValue(0));
        JSONObject err = JSON.parseObject(GaiMServiceUtils.buildErrRs("E42", "bad input"));
        assertEquals("E42", err.getString("errorCode"));
        assertEquals("bad input", err.getString("message"));
    }
}
