/*
 * Implements the format over boxed Java values with one stateless shared instance. Each get method
 * is a type check through as, whose failure message names the expected class and the input. The
 * builders gather entries in a DataResult that turns into an error at the first failed add, and
 * build joins them behind a copy of the prefix, treating a null prefix as empty.
 */
package ml.pluto7073.meteor.example;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import ml.pluto7073.meteor.list.ListBuilder;
import ml.pluto7073.meteor.map.MapBuilder;
import ml.pluto7073.meteor.map.MapLike;
import ml.pluto7073.meteor.operators.Operator;
import ml.pluto7073.meteor.util.DataResult;
import ml.pluto7073.meteor.util.Pair;

/**
 * The example's Operator, over plain Java values: Number, String, Boolean, List<Object> for lists
 * and Map<String, Object> in insertion order for maps. null stands for "nothing written yet".
 */
public class JavaOperator implements Operator<Object> {

    public static final JavaOperator INSTANCE = new JavaOperator();

    @SuppressWarnings("unchecked")
    private static <R> DataResult<R> as(Class<?> kind, Object input) {
        // isInstance is false for null, so a null input gives an error such as "Not a Number:
        // null".
        return kind.isInstance(input) ? DataResult.success((R) input) : DataResult.error(() -> "Not a " + kind.getSimpleName() + ": " + input);
    }

    @Override
    public Object empty() {
        return null;
    }

    @Override
    public Object createByte(byte value) {
        // Each create method boxes its argument, so getNumber later accepts any of these as a
        // Number.
        return value;
    }

    @Override
    public Object createShort(short value) {
        return value;
    }

    @Override
    public Object createInt(int value) {
        return value;
    }

    @Override
    public Object createLong(long value) {
        return value;
    }

    @Override
    public Object createFloat(float value) {
        return value;
    }

    @Override
    public Object createDouble(double value) {
        return value;
    }

    @Override
    public Object createBoolean(boolean value) {
        return value;
    }

    @Override
    public Object createString(String value) {
        return value;
    }

    @Override
    public DataResult<Number> getNumber(Object input) {
        return as(Number.class, input);
    }

    @Override
    public DataResult<String> getString(Object input) {
        return as(String.class, input);
    }

    @Override
    public DataResult<Boolean> getBoolean(Object input) {
        return as(Boolean.class, input);
    }

    @Override
    public DataResult<Stream<Object>> getList(Object input) {
        // The check is on List only; the elements are streamed as they are.
        return JavaOperator.<List<Object>>as(List.class, input).map(List::stream);
    }

    @Override
    public DataResult<MapLike<Object>> getMap(Object input) {
        return JavaOperator.<Map<String, Object>>as(Map.class, input).map(JavaOperator::mapLike);
    }

    private static MapLike<Object> mapLike(Map<String, Object> values) {
        return new MapLike<>() {
            @Override
            public Object get(String key) {
                // Map.get gives null for a missing key, as MapLike requires.
                return values.get(key);
            }

            @Override
            public Stream<Pair<Object, Object>> entries() {
                return values.entrySet().stream().map(entry -> new Pair<>(entry.getKey(), entry.getValue()));
            }
        };
    }

    @Override
    public ListBuilder<Object> listBuilder() {
        return new ListBuilder<>() {
            // Once an add fails this stays an error, since apply2 keeps the first error and drops
            // later elements.
            private DataResult<List<Object>> elements = DataResult.success(new ArrayList<>());

            @Override
            public ListBuilder<Object> add(DataResult<Object> element) {
                elements = elements.apply2((list, value) -> {
                    // The list is changed in place and returned, so no copy is made per element.
                    list.add(value);
                    return list;
                }, element);
                return this;
            }

            @Override
            public DataResult<Object> build(Object prefix) {
                // added is this builder's list and list is the prefix's; a prefix that is not a
                // List gives a "Not a List" error unless an add failed first.
                return elements.apply2((added, list) -> {
                    // Copying the prefix leaves it unchanged and works for immutable lists such as
                    // List.of; for example, prefix [1] with [2, 3] added gives [1, 2, 3].
                    List<Object> result = new ArrayList<>(list);
                    result.addAll(added);
                    return result;
                }, prefix == null ? DataResult.success(List.of()) : as(List.class, prefix));
            }
        };
    }

    @Override
    public MapBuilder<Object> mapBuilder() {
        return new MapBuilder<>() {
            // LinkedHashMap keeps entries in the order they were added.
            private DataResult<Map<String, Object>> entries = DataResult.success(new LinkedHashMap<>());

            @Override
            public MapBuilder<Object> add(Object key, DataResult<Object> value) {
                entries = entries.apply2((map, v) -> {
                    // Keys must be Strings; any other key throws ClassCastException here.
                    map.put((String) key, v);
                    return map;
                }, value);
                return this;
            }

            @Override
            public DataResult<Object> build(Object prefix) {
                return entries.apply2((added, map) -> {
                    Map<String, Object> result = new LinkedHashMap<>(map);
                    // putAll after the prefix copy lets a written entry replace a prefix entry of
                    // the same name.
                    result.putAll(added);
                    return result;
                }, prefix == null ? DataResult.success(Map.<String, Object>of()) : as(Map.class, prefix));
            }
        };
    }

}
