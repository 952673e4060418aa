// Host platform stand-in: the start. Reads one command a line from stdin (see README.md).
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.StringJoiner;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.Feature;
import kd.ai.httpsse.core.KIterator;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class Host {
    private static final String[] PACKAGES = {"kd.ai.gai.openapi.", "kd.ai.gai.mservice.", "kd.ai.gai.sse.chatservice."};
    private static long userId;
    private static String tenantId = "";

    public static void main(String[] args) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                run(line);
            } catch (Throwable e) {
                Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("error: " + t.getClass().getName() + ": " + t.getMessage());
            }
        }
        // pool threads must not keep the JVM alive
        System.exit(0);
    }

    private static void run(String line) throws Exception {
        String cmd = line.split("\\s+", 2)[0];
        String[] p = line.split("\\s+", cmd.equals("call") || cmd.equals("grant") ? 4 : 3);
        switch (cmd) {
            case "user":
                userId = Long.parseLong(p[1]);
                tenantId = p.length > 2 ? p[2] : "";
                break;
            case "header":
                ServiceApiContext.getRequest().getRequestHeaders().put(p[1], p[2]);
                break;
            case "admin":
                PermissionServiceHelper.admin(Long.parseLong(p[1]));
                break;
            case "grant":
                PermissionServiceHelper.grant(Long.parseLong(p[1]), p[2], p[3]);
                break;
            case "save":
                DynamicObject row = new DynamicObject(p[1]);
                JSON.parseObject(p[2], Feature.OrderedField)
                        .forEach((k, v) -> row.set(k, v instanceof JSON ? ((JSON) v).toJSONString() : v));
                SaveServiceHelper.save(new DynamicObject[]{row});
                System.out.println("=> " + row.getPkValue());
                break;
            case "call":
                call(p[1], p[2], p.length > 3 ? (JSONArray) JSON.parse(p[3], Feature.OrderedField) : new JSONArray());
                break;
            case "sleep":
                Thread.sleep(Long.parseLong(p[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + cmd);
        }
    }

    private static void call(String className, String methodName, JSONArray raw) throws Exception {
        Class<?> clazz = findClass(className);
        Method method = Arrays.stream(clazz.getMethods())
                .filter(m -> m.getName().equals(methodName) && m.getParameterCount() == raw.size() && !m.isBridge())
                .findFirst().orElseThrow(() -> new NoSuchMethodException(clazz.getName() + "." + methodName + "/" + raw.size()));
        Object[] args = new Object[raw.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = JSON.parseObject(JSON.toJSONString(raw.get(i)), method.getGenericParameterTypes()[i]);
        }
        RequestContext ctx = new RequestContext();
        ctx.setCurrUserId(userId);
        ctx.setTenantId(tenantId);
        RequestContext.set(ctx);
        Object target = Modifier.isStatic(method.getModifiers()) ? null : clazz.getDeclaredConstructor().newInstance();
        Object result = method.invoke(target, args);
        if (result instanceof KIterator) {
            StringJoiner items = new StringJoiner("\n");
            ((KIterator<?>) result).forEachRemaining(x -> items.add(String.valueOf(x)));
            result = items.toString();
        }
        System.out.println("=> " + (result == null || result instanceof String ? result : JSON.toJSONString(result)));
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            if (Host.class.getClassLoader().getResource((pkg + name).replace('.', '/') + ".class") != null) {
                return Class.forName(pkg + name);
            }
        }
        return Class.forName(name);
    }
}
