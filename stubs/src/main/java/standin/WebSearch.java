// Stand-in for the outside web search server: the text files in stubs/search-corpus are the web.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSONObject;

public class WebSearch {

    public static String search(String secretId, String secretKey, String query, int count) {
        JSONObject resp = new JSONObject();
        if (secretId == null || secretId.isBlank() || secretKey == null || secretKey.isBlank()) {
            return resp.fluentPut("error", "AuthFailure: secret id or key is empty").toJSONString();
        }
        String[] words = Arrays.stream(query.toLowerCase().split("[^\\p{L}\\p{N}]+"))
                .filter(w -> !w.isEmpty()).distinct().toArray(String[]::new);
        List<JSONObject> hits = new ArrayList<>();
        try (Stream<Path> files = Files.list(Path.of("stubs/search-corpus"))) {
            for (Path f : files.sorted().toList()) {
                String text = Files.readString(f).trim();
                long n = Arrays.stream(words).filter(text.toLowerCase()::contains).count();
                if (n > 0) {
                    hits.add(new JSONObject(true).fluentPut("title", text.split("\n", 2)[0])
                            .fluentPut("content", text).fluentPut("score", (double) n / words.length));
                }
            }
        } catch (IOException e) {
            return resp.fluentPut("error", "InternalError: " + e.getMessage()).toJSONString();
        }
        hits.sort(Comparator.comparingDouble((JSONObject h) -> -h.getDoubleValue("score")));
        return resp.fluentPut("results", hits.subList(0, Math.min(count, hits.size()))).toJSONString();
    }
}
