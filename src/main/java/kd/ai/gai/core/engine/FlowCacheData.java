/*
 * Process-wide lookups from chat session id to its Context and from root page id to the session
 * opened on that page, held in two static concurrent maps. putContext fills both.
 * restoreRequestContext copies the stored user and tenant into whatever request the current thread
 * holds.
 */
package kd.ai.gai.core.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;

public class FlowCacheData {
    private static final Map<String, Context> CONTEXTS = new ConcurrentHashMap<>();
    private static final Map<String, RootPageIdContext> ROOT_PAGES = new ConcurrentHashMap<>();

    public static Context getContext(String chatSessionId) {
        // ConcurrentHashMap throws on a null key, hence the check; an unknown id also gives null.
        return chatSessionId == null ? null : CONTEXTS.get(chatSessionId);
    }

    public static void putContext(String chatSessionId, Context context) {
        CONTEXTS.put(chatSessionId, context);
        // A context without a page id gets no page entry, and a second session on the same page
        // replaces the first one's entry.
        if (StringUtils.isNotEmpty(context.getRootPageId())) {
            ROOT_PAGES.put(context.getRootPageId(), new RootPageIdContext(chatSessionId));
        }
    }

    public static RootPageIdContext getContextByRootPageId(String rootPageId) {
        return rootPageId == null ? null : ROOT_PAGES.get(rootPageId);
    }

    public static void restoreRequestContext(String chatSessionId) {
        Context context = getContext(chatSessionId);
        if (context != null) {
            RequestContext rc = RequestContext.get();
            rc.setCurrUserId(context.getUserId());
            rc.setTenantId(context.getTenantId());
        }
    }
}
