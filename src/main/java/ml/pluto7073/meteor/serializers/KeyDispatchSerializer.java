package ml.pluto7073.meteor.serializers;

import java.util.function.Function;

import ml.pluto7073.meteor.map.MapBuilder;
import ml.pluto7073.meteor.map.MapLike;
import ml.pluto7073.meteor.map.MapSerializer;
import ml.pluto7073.meteor.operators.Operator;
import ml.pluto7073.meteor.util.DataResult;

/**
 * Writes a value as a map holding its key under the key's name and the value itself, written with
 * the serializer for that key, under "value".
 */
public class KeyDispatchSerializer<K, V> implements MapSerializer<V> {

    private final String typeName;
    private final Serializer<K> keySerializer;
    private final Function<? super K, ? extends DataResult<? extends Serializer<? extends V>>> codec;
    private final Function<? super V, ? extends DataResult<? extends K>> type;

    /**
     * codec picks the serializer for a key, and type gives a value's key; either may return an
     * error.
     */
    public KeyDispatchSerializer(String typeName, Serializer<K> keySerializer, Function<? super K, ? extends DataResult<? extends Serializer<? extends V>>> codec, Function<? super V, ? extends DataResult<? extends K>> type) {
        this.typeName = typeName;
        this.keySerializer = keySerializer;
        this.codec = codec;
        this.type = type;
    }

    @Override
    public <T> DataResult<V> read(Operator<T> ops, MapLike<T> input) {
        // An absent key name or "value" hands null to the serializer. A failing key read stops
        // before codec is called.
        return keySerializer.read(ops, input.get(typeName)).flatMap(codec).flatMap(serializer -> serializer.read(ops, input.get("value")));
    }

    @Override
    public <T> MapBuilder<T> write(Operator<T> ops, V value, MapBuilder<T> builder) {
        // The key is computed once and used for both entries, so both agree on it.
        DataResult<? extends K> key = type.apply(value);
        // Added even when the key failed, so the builder carries that error and build fails.
        builder.add(ops.createString(typeName), key.flatMap(k -> keySerializer.writeStart(ops, k)));
        // A failed key or an error from codec becomes this entry's error; its message is passed
        // through unchanged.
        return builder.add(ops.createString("value"), key.flatMap(codec).flatMap(serializer -> writeValue(ops, serializer, value)));
    }

    // The serializer chosen by the value's own key takes that value, so the cast holds.
    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> writeValue(Operator<T> ops, Serializer<? extends V> serializer, V value) {
        return ((Serializer<V>) serializer).writeStart(ops, value);
    }

}
