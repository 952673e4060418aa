/*
 * Helps the microservice layer turn objects into lists, maps and boxed values by reflection, and
 * build response payloads. pojoToObject recurses into arrays and collections and keeps the
 * numeric, boolean and character wrappers unchanged. Anything else goes to processElement, which
 * reads its getters into a map without recursing further. The error builder delegates to
 * MserviceResultHelper, and the other two fill a Result and return its toString.
 */
package kd.ai.gai.util;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ai.gai.core.api.mservice.MserviceResultHelper;
import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.ai.gai.aop.Result;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class GaiMServiceUtils {
    /**
     * Turns arrays and collections into Lists, element by element and recursively. The eight
     * wrapper types pass through unchanged. Any other object becomes a map built from its public
     * getters without parameters, inherited ones included.
     * A null anywhere, including a null element, throws.
     */
    public static Object pojoToObject(Object pojo) throws Throwable {
        if (pojo == null) {
            throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.RAG_REPO_PARAMS_ERR));
        }
        Object convert;
        Class<?> clazz = pojo.getClass();
        // Arrays are tested before the wrapper check. An int[] is therefore converted element by
        // element: Array.get boxes each int into an Integer, which then passes through unchanged.
        if (clazz.isArray()) {
            int length = Array.getLength(pojo);
            List<Object> objects = new ArrayList<>(length);
            for (int i = 0 ; i < length ; i++) {
                Object element = Array.get(pojo, i);
                Object e = pojoToObject(element);
                objects.add(e);
            }
            convert = objects;
        } else if (Collection.class.isAssignableFrom(clazz)) {
            Collection<?> collection = (Collection<?>) pojo;
            List<Object> objects = new ArrayList<>(collection.size());

            for (Object element : collection) {
                Object e = pojoToObject(element);
                objects.add(e);
            }
            convert = objects;
        } else if (isPrimitiveOrWrapperType(pojo)) {
            convert = pojo;
        } else {
            convert = processElement(pojo);
        }
        return convert;
    }

    /**
     * With a null argument, getClass throws NullPointerException. pojoToObject rules null out
     * before calling this.
     */
    public static boolean isPrimitiveOrWrapperType(Object pojo) {
        Class<?> clazz = pojo.getClass();
        return clazz != null &&
            (clazz.isPrimitive() ||
            clazz.equals(Integer.class) ||
            clazz.equals(Long.class) ||
            clazz.equals(Double.class) ||
            clazz.equals(Float.class) ||
            clazz.equals(Boolean.class) ||
            clazz.equals(Character.class) ||
            clazz.equals(Byte.class) ||
            clazz.equals(Short.class));
    }

    /**
     * Keys come from public no-argument methods named get... or is..., inherited ones included,
     * with Object's methods such as getClass skipped. The first letter after the prefix is
     * lowercased, so getRepoId gives repoId and isStream gives stream. Values are stored as
     * returned, and a getter that throws surfaces as an InvocationTargetException.
     */
    private static Map<String, Object> processElement(Object pojo) throws Throwable {
        if (pojo == null) {
            throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.RAG_REPO_PARAMS_ERR));
        }
        Map<String, Object> map = new HashMap<>(16);
        Class<?> clazz = pojo.getClass();
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            String name = method.getName();
            if (method.getParameterCount() > 0 || method.getDeclaringClass() == Object.class) {
                continue;
            }
            if (name.startsWith("get")) {
                String fieldName = name.substring(3);
                Object value = method.invoke(pojo);
                map.put(fieldName.substring(0, 1).toLowerCase() + fieldName.substring(1), value);
            } else if (name.startsWith("is")) {
                String fieldName = name.substring(2);
                Object value = method.invoke(pojo);
                map.put(fieldName.substring(0, 1).toLowerCase() + fieldName.substring(1), value);
            }
        }
        return map;
    }

    /**
     * Uses the exception's own error code only for a KDBizException that carries one. Any other
     * throwable, or one without a code, gets defaultErrorCode, and the throwable's message is not
     * included.
     */
    public static Map<String,Object> builErrResp(String requestId, Throwable e, GaiErrorCode defaultErrorCode) {
        Map<String, Object> resp;
        if (e instanceof KDBizException) {
            ErrorCode errorCode = ((KDBizException) e).getErrorCode();
            if (Objects.nonNull(errorCode)) {
                resp = MserviceResultHelper.buildErr(requestId, errorCode);
            } else {
                resp = MserviceResultHelper.buildErr(requestId, defaultErrorCode);
            }
        } else {
            resp = MserviceResultHelper.buildErr(requestId, defaultErrorCode);
        }
        return resp;
    }

    /**
     * Returns the serialized Result carrying the given message and data.
     */
    public static String buildOKRs(Object data, String msg) {
        Result rs = new Result();
        //-- if success, errorCode = "0"
        rs.setErrorCode("0");
        rs.setMessage(msg);
        rs.setData(data);
        return rs.toString();
    }

    /**
     * Same shape as the success response but with no data set.
     */
    public static String buildErrRs(String code, String errMsg) {
        Result rs = new Result();
        rs.setErrorCode(code);
        rs.setMessage(errMsg);
        return rs.toString();
    }
}
