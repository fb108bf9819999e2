package ml.pluto7073.meteor.map;

import ml.pluto7073.meteor.operators.Operator;
import ml.pluto7073.meteor.serializers.Serializer;
import ml.pluto7073.meteor.util.DataResult;

/**
 * Reads a value from the entries of a map and writes it as entries into a map builder.
 */
public interface MapSerializer<Result> {

    <T> DataResult<Result> read(Operator<T> ops, MapLike<T> input);

    <T> MapBuilder<T> write(Operator<T> ops, Result value, MapBuilder<T> builder);

    /**
     * A Serializer for a whole map: read takes the map from the input, and write builds the map
     * on the prefix.
     */
    default Serializer<Result> codec() {
        // Adapts this map reader and writer to a Serializer working on any format value.
        return new Serializer<>() {
            @Override
            public <T> DataResult<Result> read(Operator<T> ops, T input) {
                // Input that is not a map gives getMap's error, and read is then never called.
                return ops.getMap(input).flatMap(map -> MapSerializer.this.read(ops, map));
            }

            @Override
            public <T> DataResult<T> write(Operator<T> ops, Result value, T prefix) {
                // Entries go into a fresh builder and are built onto the prefix, so a map prefix
                // keeps its own entries.
                return MapSerializer.this.write(ops, value, ops.mapBuilder()).build(prefix);
            }
        };
    }

}
