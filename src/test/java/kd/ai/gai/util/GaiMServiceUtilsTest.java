/*
 * Checks that pojoToObject turns a DTO, or each DTO of a list, into a map keyed by property names
 * from its getters, and that it throws KDBizException with the RAG_REPO_PARAMS_ERR code on null.
 * Also checks that buildOKRs and buildErrRs give JSON replies with errorCode, message and data.
 */
package kd.ai.gai.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.domain.dto.Assistant;
import kd.bos.exception.KDBizException;

class GaiMServiceUtilsTest {

    @Test
    void pojoToObjectTurnsDtosIntoMapsOfTheirGettersAndRefusesNull() throws Throwable {
        Assistant a = new Assistant();
        a.setNumber("A901");
        a.setAllStaff(true);
        // The empty second DTO still yields an entry, so the list keeps its size of two.
        List<?> out = (List<?>) GaiMServiceUtils.pojoToObject(List.of(a, new Assistant()));
        assertEquals(2, out.size());
        assertEquals("A901", ((Map<?, ?>) out.get(0)).get("number"));
        assertEquals(true, ((Map<?, ?>) out.get(0)).get("allStaff"));
        Map<?, ?> item = (Map<?, ?>) GaiMServiceUtils.pojoToObject(new Item());
        // Map equality demands exactly these keys. The inherited getNumber counts, while getClass
        // and the one-argument getLabel add no entry.
        assertEquals(Map.of("number", "I1", "label", "box"), item);
        KDBizException e = assertThrows(KDBizException.class, () -> GaiMServiceUtils.pojoToObject(null));
        assertEquals(GaiErrorCode.RAG_REPO_PARAMS_ERR.getCode(), e.getErrorCode().getCode());
    }

    public static class Numbered {
        public String getNumber() { return "I1"; }
    }

    public static class Item extends Numbered {
        public String getLabel() { return "box"; }
        public String getLabel(String lang) { return lang + ":box"; }
    }

    @Test
    void okAndErrorRepliesAreJson() {
        JSONObject ok = JSON.parseObject(GaiMServiceUtils.buildOKRs(List.of(7), "done"));
        // The success code comes back as the string "0", and the list passes through as the data
        // array.
        assertEquals("0", ok.getString("errorCode"));
        assertEquals("done", ok.getString("message"));
        assertEquals(7, ok.getJSONArray("data").getIntValue(0));
        JSONObject err = JSON.parseObject(GaiMServiceUtils.buildErrRs("E42", "bad input"));
        assertEquals("E42", err.getString("errorCode"));
        assertEquals("bad input", err.getString("message"));
    }
}
