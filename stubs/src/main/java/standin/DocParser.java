// Stand-in for the document parser: a page per form feed, called back on the caller's thread.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kd.ai.gai.mservice.GaiRagCallBackServiceImpl;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DocParser {
    private static final Log logger = LogFactory.getLog(DocParser.class);

    public static void parse(long bizTaskId, String url) {
        JSONArray pages = new JSONArray();
        try {
            URL u = new URL(url);
            if (!u.getProtocol().equals("file") && !(u.getProtocol().equals("http") && u.getHost().matches("127\\.0\\.0\\.1|localhost"))) {
                throw new IllegalArgumentException("not a file: or loopback URL");
            }
            try (InputStream in = u.openStream()) {
                String[] texts = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\f");
                for (int i = 0; i < texts.length; i++) {
                    pages.add(new JSONObject().fluentPut("pageNum", i + 1).fluentPut("pageDocument", texts[i]));
                }
            }
        } catch (Exception e) {
            logger.error("DocParser: " + url, e);
        }
        try {
            new GaiRagCallBackServiceImpl().ragOcrRagNotify(new JSONObject().fluentPut("bizTaskId", bizTaskId).fluentPut("pdfContents", pages).toJSONString());
        } catch (Exception e) {
            logger.error("ragOcrRagNotify " + bizTaskId, e);
        }
    }
}
