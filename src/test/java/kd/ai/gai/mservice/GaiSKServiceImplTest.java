/*
 * Tests the structured-knowledge schema and data services, which take JSON text with single-quoted
 * strings. The static products helper builds a schema with name and price fields and adds three
 * items. It then waits until each row has a vector written back, and three tests reuse it; rows
 * reads the stored data rows of one schema. The tests cover schema creation, added fields and
 * lookups, vector storage, updates and deletes, and refused adds. They also cover an embedding
 * callback for older text being ignored, and vector, keyword, hybrid and condition searches.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;

import java.util.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import org.junit.jupiter.api.Test;
import standin.ModelGateway;

public class GaiSKServiceImplTest {

    private final GaiSKServiceImpl sk = new GaiSKServiceImpl();
    private final GaiSKDataServiceImpl data = new GaiSKDataServiceImpl();

    // 建模式、加入 p1..p3 并等向量回写，返回模式 id
    public static long products(String number) throws InterruptedException {
        // The schema number and repo number both come from the argument, so each test passes its
        // own number and its rows stay apart from other tests' rows.
        new GaiSKServiceImpl().saveSchema("{'schemaNumber':'" + number + "','repoNumber':'r_" + number + "','vectorModel':'gai-embedding-base',"
                + "'fields':[{'name':'name','type':'text'},{'name':'price','type':'number'}]}");
        new GaiSKDataServiceImpl().batchAddKnowledge("{'schemaNumber':'" + number + "','datas':[{'id':'p1','name':'steel hammer for nails','price':25},"
                + "{'id':'p2','name':'green tea drink','price':8},{'id':'p3','name':'warm wool scarf','price':30}]}");
        // The schema's primary key is read back by number, because only the stored row gives the
        // id that rows filters on.
        long id = (Long) QueryServiceHelper.queryOne("gai_kno_schema", "*", new QFilter[]{new QFilter("number", "=", number)}).getPkValue();
        // Vectors are written back after the add returns. The loop polls up to 100 times at 50 ms,
        // about five seconds, while any row still has a null vector. On timeout it returns anyway,
        // and later asserts expose the gap.
        for (int i = 0; i < 100 && rows(id).stream().anyMatch(r -> r.getString("vector") == null); i++) {
            Thread.sleep(50);
        }
        return id;
    }

    public static List<DynamicObject> rows(long schemaId) {
        return QueryServiceHelper.query("gai_kno_data", "*", new QFilter[]{new QFilter("schema", "=", schemaId)});
    }

    @Test
    void schemaJobs() {
        // No schemaNumber is given, so saveSchema returns a generated one; repoId 7101 and
        // repoNumber r7101 become the other two lookup keys checked below.
        String number = sk.saveSchema("{'repoId':7101,'repoNumber':'r7101','vectorModel':'gai-embedding-base','fields':[{'name':'title','type':'text'}]}");
        assertNotNull(number);
        assertTrue(sk.schemaExist(number));
        sk.addFieldToSchema("{'schemaNumber':'" + number + "','fields':[{'name':'size','type':'number'}]}");
        // The added size field joins the original title field, giving two fields.
        assertEquals(2, JSON.parseObject(sk.getSchemaBySchemaNumber(number)).getJSONArray("fields").size());
        assertEquals(number, JSON.parseObject(sk.getSchemaByRepoId(7101L)).getString("schemaNumber"));
        assertEquals(number, JSON.parseObject(sk.getSchemaByRepoNumber("r7101")).getString("schemaNumber"));
        // Adding a field whose name is already in the schema is refused.
        assertThrows(KDBizException.class, () -> sk.addFieldToSchema("{'schemaNumber':'" + number + "','fields':[{'name':'title'}]}"));
        // A request whose vectorModel is a chat model, with nothing else set, is refused.
        assertThrows(KDBizException.class, () -> sk.saveSchema("{'vectorModel':'gai-chat-pro'}"));
        sk.delSchema(number);
        assertFalse(sk.schemaExist(number));
    }

    @Test
    void dataJobsStoreVectors() throws Exception {
        long id = products("skt_data");
        // With gai-embedding-base, each vector is stored as a JSON array of 64 numbers.
        assertTrue(rows(id).stream().allMatch(r -> JSON.parseArray(r.getString("vector")).size() == 64));
        data.batchUpdateKnowledge("{'schemaNumber':'skt_data','datas':[{'id':'p2','price':9}]}");
        // The update sent only p2's price, yet the condition search on the new price 9 still
        // returns p2's name, so fields left out of an update keep their values.
        assertTrue(sk.search("{'repoSchemaNumber':'skt_data','conditions':[{'field':'price','cp':'=','value':9}]}").contains("green tea"));
        data.batchDeleteKnowledge("{'schemaNumber':'skt_data','ids':['p1','p3']}");
        // Of the three rows, deleting p1 and p3 leaves only p2.
        assertEquals(1, rows(id).size());
        // Adding an id that already exists is refused, and so is a row that has no id and a field
        // the schema lacks.
        assertThrows(KDBizException.class, () -> data.batchAddKnowledge("{'schemaNumber':'skt_data','datas':[{'id':'p2','name':'x'}]}"));
        assertThrows(KDBizException.class, () -> data.batchAddKnowledge("{'schemaNumber':'skt_data','datas':[{'colour':'red'}]}"));
    }

    @Test
    void aVectorAskedForAnEarlierTextNeverLands() throws Exception {
        long id = products("skt_stale");
        // lastStructuredIds records the request ids sent for structured embeddings; the test
        // treats index 0 as the request made for p1's original text.
        String asked = ModelGateway.lastStructuredIds.get(0);
        data.batchUpdateKnowledge("{'schemaNumber':'skt_stale','datas':[{'id':'p1','name':'blue paint'}]}");
        // The callback answers that earlier request with the vector [1.0] after p1's text has
        // changed. The row must keep the new text and must not take that vector.
        new GaiCallBackServiceImpl().embeddingStructuredNotify(new ArrayList<>(List.of(Map.of("id", asked, "errorCode", "0", "result", "[1.0]"))));
        DynamicObject p1 = rows(id).stream().filter(r -> "p1".equals(r.getString("dataid"))).findFirst().orElseThrow();
        assertNotEquals("[1.0]", p1.getString("vector"));
        assertTrue(p1.getString("data").contains("blue paint"));
    }

    @Test
    void searchJobs() throws Exception {
        products("skt_search");
        // %s is filled with each query text, and topK 2 caps the number of results.
        String q = "{'repoSchemaNumber':'skt_search','topK':2,'query':'%s'}";
        // Each search kind should rank the product matching the words first: the hammer is p1, the
        // scarf is p3 and the tea is p2.
        assertEquals("p1", first(sk.vectorSearch(String.format(q, "hammer for nails"))));
        assertEquals("p3", first(sk.keywordSearch(String.format(q, "wool scarf"))));
        assertEquals("p2", first(sk.hybridSearch(String.format(q, "green tea"))));
        // A price above 20 matches p1 (25) and p3 (30) but not p2 (8), so the result has two rows.
        String rows = sk.search("{'repoSchemaNumber':'skt_search','conditions':[{'field':'price','cp':'>','value':20}]}");
        assertEquals(2, JSON.parseObject(rows).getJSONArray("rows").size());
        assertThrows(KDBizException.class, () -> sk.vectorSearch(String.format(q.replace("skt_search", "skt_nope"), "x")));
    }

    /**
     * Reads the id of the first element of a search result array.
     */
    private static String first(String results) {
        return JSON.parseArray(results).getJSONObject(0).getString("id");
    }
}
