/*
 * Renders any value as indented, multi-line text for logging. formatValue picks a branch by
 * runtime type. Collections, maps, arrays and other objects pass through formatWithCircularCheck.
 * Strings that look like a JSON object, a JSON array or XML are parsed and laid out again,
 * throwables become stack-trace text, and boxed primitives use toString. Each container writes its
 * opening bracket, then its children through appendEntries and appendIndented, which push every
 * child line one level deeper, then its closing bracket. The visited set is shared instance state,
 * so toPrettyString is synchronized and clears it after each call.
 */
package com.valtator.ahlibrary;

import android.util.Log;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectFormatter {


    /**
     * Built with every limit at -1, so this shared formatter never collapses containers or merges
     * lines.
     */
    public static ObjectFormatter defaultInstance = ObjectFormatter.builder().build();

    /** 给json文件内容转换格式提供的一个值 */
    private final String indent="    ";
    /** 防止循环引用：只记当前路径上的对象，按同一对象判断 */
    private final Set<Object> visited=Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * 格式化配置
     */
    private final FormatterOptions options;

    private ObjectFormatter(FormatterOptions options ){

        // The builder object itself is stored, so limits changed on that builder after build()
        // also change this formatter's output.
        this.options=options;
    }
    /**
     * 格式化JSON对象
     * <p>
     * 格式化JSON对象为易读的格式
     * </p>
     *
     * @param value JSON字符串值
     * @return 格式化后的字符串
     */
    private StringBuilder formatJsonObject(String value) {
        // Keys go through formatString, but values are appended as optString text, so a nested
        // object or array stays as compact JSON on one line, and keys lose their quotes. Example
        // with no limit: {"a":1,"b":2} becomes the four lines "{", "    a:1, ", "    b:2", "}".
        // With mapLimit 1 it becomes {a:1, b:2}.
        StringBuilder sb = new StringBuilder("{");
        try {
            JSONObject jsonObject = new JSONObject(value);
            int length = jsonObject.length();
            Iterator<String> keys = jsonObject.keys();
            boolean limited = isOverLimit(options.mapLimit, length);
            boolean hasNextValue = keys.hasNext();
            while (hasNextValue) {
                if (!limited) {
                    sb.append("\n");
                }
                StringBuilder entrySb = new StringBuilder();
                String key = keys.next();
                entrySb.append(formatString(key)).append(":").append(jsonObject.optString(key));
                hasNextValue = keys.hasNext();
                if (hasNextValue) {
                    entrySb.append(", ");
                }
                appendIndented(sb, entrySb, limited);
            }
            if (!limited) {
                sb.append("\n");
            }
        } catch (Exception e) {
            // Any parse error hands back the original text, so a string that merely starts with
            // '{' and ends with '}' prints unchanged.
            return new StringBuilder(value);
        }
        return sb.append("}");
    }

    /**
     * 格式化字符串
     * <p>
     * 格式化字符串，支持JSON和XML格式
     * </p>
     *
     * @param value 字符串值
     * @return 格式化后的字符串
     */
    private StringBuilder formatString(String value) {
        // Only the first and last characters decide the branch, so surrounding whitespace makes
        // JSON or XML text print verbatim.
        if (value.startsWith("{") && value.endsWith("}")) {
            return formatJsonObject(value);
        } else if (value.startsWith("[") && value.endsWith("]")) {
            return formatJsonArray(value);
        } else if (value.startsWith("<") && value.endsWith(">")) {
            return formatXml(value);
        } else {
            return new StringBuilder(value);
        }
    }

    /**
     * 格式化XML字符串
     * <p>
     * 格式化XML字符串为易读的格式
     * </p>
     *
     * @param xmlString XML字符串
     * @return 格式化后的字符串
     */
    private StringBuilder formatXml(String xmlString) {
        try {
            Source xmlInput = new StreamSource(new StringReader(xmlString));
            StringWriter stringWriter = new StringWriter();
            StreamResult xmlOutput = new StreamResult(stringWriter);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            // Breaks the line after the first '>', so whatever follows the first tag written by
            // the transformer starts on a new line.
            String formatted = xmlOutput.getWriter().toString().replaceFirst(">", ">\n");
            String[] lines = formatted.split("\n");
            // The XML line count is checked against mapLimit. When it is over, each line is only
            // trimmed, which drops the indentation but keeps the line breaks.
            boolean limited = isOverLimit(options.mapLimit, lines.length);
            StringBuilder sb = new StringBuilder();
            if (!limited) {
                sb.append(formatted);
            } else {
                for (String line : lines) {
                    sb.append(line.trim()).append("\n");
                }
            }
            return sb;
        } catch (TransformerException e) {
            return new StringBuilder(xmlString);
        }
    }

    /**
     * 格式化字符串模板
     * <p>
     * 格式化带参数的字符串模板
     * </p>
     *
     * @param fmt 字符串模板
     * @param args 参数
     * @return 格式化后的字符串
     */
    public String format(String fmt, Object... args) {
        // Every argument is pretty-printed, and the results are joined with single spaces and
        // passed as the one format argument, so a template with two or more %s makes String.format
        // throw. Example: format("user=%s", a, b) yields "user=" + pretty(a) + " " + pretty(b).
        // With no arguments, fmt is returned without String.format, so '%' signs in it stay
        // literal.
        String[] formatted = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            formatted[i] = toPrettyString(args[i]);
        }
        return args.length != 0 ? String.format(fmt, String.join(" ", formatted)) : fmt;
    }

    /**
     * 转换为易读的字符串
     * <p>
     * 转换对象为易读的字符串格式
     * </p>
     *
     * @param value 对象值
     * @return 格式化后的字符串
     */
    public synchronized String toPrettyString(Object value) {
        // Synchronized because visited is per-instance state; clearing it afterwards leaves the
        // set empty for the next call.
        StringBuilder sb = formatValue(value);
        visited.clear();
        String[] lines = sb.toString().split("\n");
        // lineLimit drops no text. The first lineLimit-1 lines keep their breaks, and all
        // remaining lines are trimmed and glued together as the last line. Example: lineLimit 3
        // over lines a, b, c, d, e gives a, b and cde. A lineLimit of 0 or 1 puts everything on
        // one line.
        boolean overLimit = isOverLimit(options.lineLimit, lines.length);
        if (overLimit) {
            StringBuilder truncated = new StringBuilder();
            for (int i = 0; i < lines.length; i++) {
                if (i < options.lineLimit - 1) {
                    truncated.append(lines[i]).append("\n");
                } else {
                    truncated.append(lines[i].trim());
                }
            }
            return truncated.toString();
        }
        return sb.toString();
    }

    /**
     * 格式化对象
     * <p>
     * 格式化自定义对象为易读的格式
     * </p>
     *
     * @param value 对象值
     * @return 格式化后的字符串
     */
    private StringBuilder formatObject(Object value) {
        // Classes whose names start with android, java or kotlin print through their own toString.
        // Any other class is expanded into its instance fields, inherited ones included. Example:
        // a class Point with int fields x=1 and y=2 gives "[Point]{", "    x:1, ", "    y:2", "}".
        String className = value.getClass().getName();
        boolean isJavaOrAndroidOrKotlin = className.startsWith("android")
                || className.startsWith("java") || className.startsWith("javax")
                || className.startsWith("kotlin");
        if (isJavaOrAndroidOrKotlin) {
            return new StringBuilder(value.toString());
        } else {
            StringBuilder sb = new StringBuilder("[").append(value.getClass().getSimpleName()).append("]").append("{");
            // Insertion order follows collectFields, with subclass fields before superclass
            // fields. When a superclass field has the same name as a subclass field, put keeps the
            // subclass position but stores the superclass value.
            Map<String, Object> fields = new LinkedHashMap<>();
            collectFields(value, value.getClass(), fields);
            // The field count is compared with mapLimit, not listLimit, so objects collapse under
            // the same rule as maps.
            boolean limited = isOverLimit(options.mapLimit, fields.size());
            Set<Map.Entry<String, Object>> entries = fields.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
            appendEntries(sb, iterator, limited);
            return sb.append("}");
        }
    }

    /**
     * 格式化集合
     * <p>
     * 格式化集合为易读的格式
     * </p>
     *
     * @param values 集合值
     * @return 格式化后的字符串
     */
    private StringBuilder formatCollection(Collection<?> values) {
        StringBuilder sb = new StringBuilder("[");
        // The size is compared with listLimit; arrays arrive here as a copied list and share this
        // limit.
        boolean limited = isOverLimit(options.listLimit, values.size());
        appendEntries(sb, values.iterator(), limited);
        return sb.append("]");
    }

    /**
     * 格式化Map
     * <p>
     * 格式化Map为易读的格式
     * </p>
     *
     * @param values Map值
     * @return 格式化后的字符串
     */
    private StringBuilder formatMap(Map<?, ?> values) {
        StringBuilder sb = new StringBuilder("{");
        // Both keys and values go through formatValue, so a String key that looks like JSON is
        // expanded too.
        boolean limited = isOverLimit(options.mapLimit, values.size());
        appendEntries(sb, values.entrySet().iterator(), limited);
        return sb.append("}");
    }

    /**
     * 格式化JSON数组
     * <p>
     * 格式化JSON数组为易读的格式
     * </p>
     *
     * @param jsonArrayString JSON数组字符串
     * @return 格式化后的字符串
     */
    private StringBuilder formatJsonArray(String jsonArrayString) {
        // Unlike in formatJsonObject, each element goes back through formatString, so nested
        // objects and arrays are laid out as well. Elements are separated by "," with no space, so
        // once listLimit is exceeded, [1, 2, 3] prints as [1,2,3].
        StringBuilder sb = new StringBuilder("[");
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            int length = jsonArray.length();
            boolean limited = isOverLimit(options.listLimit, length);
            for (int i = 0; i < length; i++) {
                StringBuilder entrySb = new StringBuilder();
                if (!limited) {
                    sb.append("\n");
                }
                entrySb.append(formatString(jsonArray.optString(i)));
                if (i != length - 1) {
                    entrySb.append(",");
                }
                appendIndented(sb, entrySb, limited);
            }
            if (!limited) {
                sb.append("\n");
            }
        } catch (Exception e) {
            // Parse failure returns the text unchanged.
            return new StringBuilder(jsonArrayString);
        }
        return sb.append("]");
    }

    /**
     * 格式化值
     * <p>
     * 格式化任意类型的值
     * </p>
     *
     * @param value 值
     * @return 格式化后的字符串
     */
    private StringBuilder formatValue(Object value) {
        // Null becomes empty text, so a null map value prints as "key:" and a null list element as
        // an empty entry.
        if (value == null) {
            return new StringBuilder();
        } else if (value instanceof Collection) {
            return formatWithCircularCheck(value, () -> formatCollection((Collection<?>) value));
        } else if (value instanceof Map) {
            return formatWithCircularCheck(value, () -> formatMap((Map<?, ?>) value));
        } else if (value.getClass().isArray()) {
            return formatWithCircularCheck(value, () -> {
                List<Object> items = new ArrayList<>();
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
                return formatCollection(items);
            });
        } else if (value instanceof String) {
            return formatString((String) value);
        } else if (value instanceof Throwable) {
            return formatThrowable((Throwable) value);
        } else if (value instanceof Integer
                || value instanceof Boolean
                || value instanceof Short
                || value instanceof Character
                || value instanceof Byte
                || value instanceof Long
                || value instanceof Float
                || value instanceof Double) {
            return new StringBuilder(value.toString());
        }
        // Every value not matched above reaches formatObject under the cycle check.
        return formatWithCircularCheck(value, () -> formatObject(value));
    }

    /**
     * 格式化异常
     * <p>
     * 格式化异常为易读的格式
     * </p>
     *
     * @param value 异常值
     * @return 格式化后的字符串
     */
    private StringBuilder formatThrowable(Throwable value) {
        // The stack trace text spans several lines, which appendIndented indents line by line when
        // the throwable is nested in a container.
        return new StringBuilder(Log.getStackTraceString(value));
    }

    /**
     * 追加格式化项目
     * <p>
     * 追加格式化的键值对到字符串构建器
     * </p>
     *
     * @param sb StringBuilder
     * @param iterator 迭代器
     * @param isLimited 是否受限
     */
    private void appendEntries(StringBuilder sb, Iterator<?> iterator, boolean isLimited) {
        // Shared by collections, maps and objects. The ", " separator is added before indenting,
        // so it ends up after the last line of a multi-line entry. When limited, no breaks are
        // added between entries, yet a nested multi-line entry keeps its own breaks. Any item that
        // is a Map.Entry, even inside a plain collection, prints as key:value.
        boolean hasNextValue = iterator.hasNext();
        while (hasNextValue) {
            if (!isLimited) {
                sb.append("\n");
            }
            StringBuilder entrySb = new StringBuilder();
            Object entry = iterator.next();
            if (entry instanceof Map.Entry<?, ?>) {
                Map.Entry<?, ?> node = (Map.Entry<?, ?>) entry;
                entrySb.append(formatValue(node.getKey()))
                        .append(":")
                        .append(formatValue(node.getValue()));
            } else {
                entrySb.append(formatValue(entry));
            }
            hasNextValue = iterator.hasNext();
            if (hasNextValue) {
                entrySb.append(", ");
            }
            appendIndented(sb, entrySb, isLimited);
        }
        if (!isLimited) {
            sb.append("\n");
        }
    }

    /**
     * 追加缩进
     * <p>
     * 追加带缩进的格式化文本
     * </p>
     *
     * @param sb StringBuilder
     * @param text 要追加的字符串
     * @param isLimited 是否受限
     */
    private void appendIndented(StringBuilder sb, StringBuilder text, boolean isLimited) {
        // The caller has already written the break before this entry, so only the first line's
        // indent depends on isLimited. Later lines always get one extra indent, and empty lines
        // are dropped. Example: "[\n    1\n]" becomes "    [", "        1", "    ]", with no
        // trailing break.
        String[] lines = text.toString().split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (i == 0) {
                if (!isLimited) {
                    sb.append(indent);
                }
                sb.append(line);
                if (lines.length > 1) {
                    sb.append("\n");
                }
            } else {
                if (!line.isEmpty()) {
                    sb.append(indent).append(line);

                    if (i < lines.length - 1) {
                        sb.append("\n");
                    }
                }
            }
        }
    }

    /**
     * 收集字段
     * <p>
     * 收集对象的所有字段（包括父类字段）
     * </p>
     *
     * @param object 对象
     * @param clazz 类
     * @param collectorMap 收集字段的Map
     */
    private void collectFields(Object object, Class<?> clazz, Map<String, Object> collectorMap) {
        // Walks up the superclass chain from the given class and stops at the first class whose
        // name starts with android, java or kotlin, so fields declared in library superclasses are
        // never read.
        String className = clazz.getName();
        // 切掉系统的
        boolean isJavaOrAndroidOrKotlin = className.startsWith("android")
                || className.startsWith("java") || className.startsWith("javax")
                || className.startsWith("kotlin");
        if (isJavaOrAndroidOrKotlin) {
            return;
        }
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            boolean isNative = Modifier.isNative(modifiers);
            // Static fields are skipped, so only per-instance state is listed.
            if (isNative || Modifier.isStatic(modifiers)) {
                continue;
            }
            if (!field.isAccessible()) {
                // Needed so private fields can be read through reflection.
                field.setAccessible(true);
            }
            try {
                Object value = field.get(object);
                // Null values are not stored, so those fields vanish from the output and do not
                // count toward mapLimit. A field that cannot be read is skipped silently.
                if (value != null){
                    collectorMap.put(field.getName(), value);
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        if (clazz.getSuperclass() != null) {
            collectFields(object, clazz.getSuperclass(), collectorMap);
        }
    }

    /**
     * 函数式接口，用于渲染StringBuilder
     */
    @FunctionalInterface
    public interface Renderer {
        /**
         * 渲染StringBuilder
         *
         * @return StringBuilder
         */
        StringBuilder render();
    }

    /**
     * 格式化带循环引用检查的对象
     * <p>
     * 检查并处理循环引用，防止栈溢出
     * </p>
     *
     * @param value 对象值
     * @param renderer 渲染器
     * @return 格式化后的字符串
     */
    private StringBuilder formatWithCircularCheck(Object value, Renderer renderer) {
        // Membership is by identity through the IdentityHashMap-backed set, so equal but distinct
        // objects are not taken as cycles. A list that contains itself prints as "[", "
        // {(circle ref):ArrayList}", "]".
        if (visited.contains(value)) {
            return new StringBuilder("{").append("(circle ref):").append(value.getClass().getSimpleName()).append("}");
        } else {
            visited.add(value);
        }
        try {
            return renderer.render();
        } finally {
            // Removal in finally keeps the set limited to the current path, even when rendering
            // throws.
            visited.remove(value);
        }
    }
    /**
     * 获取格式化配置构建器
     * <p>
     * 返回一个新的格式化配置构建器，用于自定义ObjectFormatter的配置
     * </p>
     *
     * @return 格式化配置构建器
     */
    public static FormatterOptions builder() {
        // Each call gives a fresh options object with all limits at -1.
        return new FormatterOptions();
    }
    /**
     * 判断值是否受限
     * <p>
     * 判断值是否超过了限制
     * </p>
     *
     * @param limit 限制值
     * @param value 当前值
     * @return 是否受限
     */
    private boolean isOverLimit(int limit, int value) {
        // A negative limit turns the check off, and a value equal to the limit is not over it:
        // limit 2 with size 2 gives false, and size 3 gives true.
        return limit >= 0 && value > limit;
    }
    
    /**
     * 格式化配置类
     * <p>
     * 用于配置ObjectFormatter的行为，如列表限制、行限制和映射限制
     * </p>
     */
    public static class FormatterOptions {
        /**
         * -1 leaves this limit off, as isOverLimit ignores any negative limit.
         */
        private int listLimit = -1;
        private int lineLimit = -1;
        private int mapLimit = -1;

        /**
         * 设置列表限制
         * <p>
         * 当列表大小超过此限制时，更改列表的处理行为
         * </p>
         *
         * @param listLimit 列表限制值
         * @return FormatterOptions
         */
        public FormatterOptions setListLimit(int listLimit) {
            this.listLimit = listLimit;
            // Setters return this so that calls can be chained before build().
            return this;
        }

        /**
         * 设置行限制
         * <p>
         * 当字符串的行数超过此限制时，更改字符串的处理行为
         * </p>
         *
         * @param lineLimit 行限制值
         * @return FormatterOptions
         */
        public FormatterOptions setLineLimit(int lineLimit) {
            this.lineLimit = lineLimit;
            return this;
        }

        /**
         * 设置映射限制
         * <p>
         * 当映射大小超过此限制时，更改映射的处理行为
         * </p>
         *
         * @param mapLimit 映射限制值
         * @return FormatterOptions
         */
        public FormatterOptions setMapLimit(int mapLimit) {
            this.mapLimit = mapLimit;
            return this;
        }

        /**
         * 构建ObjectFormatter实例
         * <p>
         * 基于当前配置创建新的ObjectFormatter实例
         * </p>
         *
         * @return ObjectFormatter
         */
        public ObjectFormatter build() {
            return new ObjectFormatter(this);
        }
    }
}
