/*
 * Converts values of a given type to and from a generic data form through an Operator, which
 * supplies the getters and create methods for that form. Each Serializer pairs read, which yields
 * a DataResult holding the value or an error, with write, which builds output onto a prefix.
 * Ready-made constants cover numbers, strings and booleans. The default and static methods combine
 * serializers: wrapping one as a named map field, converting through a pair of functions, choosing
 * a serializer by a key, or building either, optional, list, array and string-keyed map forms from
 * element serializers.
 */
package ml.pluto7073.meteor.serializers;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.stream.Stream;

import ml.pluto7073.meteor.list.ListBuilder;
import ml.pluto7073.meteor.map.MapBuilder;
import ml.pluto7073.meteor.map.MapLike;
import ml.pluto7073.meteor.map.MapSerializer;
import ml.pluto7073.meteor.operators.Operator;
import ml.pluto7073.meteor.util.DataResult;
import ml.pluto7073.meteor.util.Either;
import ml.pluto7073.meteor.util.Pair;

public interface Serializer<Result> {

    <T> DataResult<Result> read(Operator<T> ops, T input);

    <T> DataResult<T> write(Operator<T> ops, Result value, T prefix);

    /**
     * Starts a write from ops.empty() as the prefix, for values that stand alone such as list
     * elements and map values.
     */
    default <T> DataResult<T> writeStart(Operator<T> ops, Result value) {
        return write(ops, value, ops.empty());
    }

    @Override
    String toString();

    /**
     * Adapts this serializer to a single entry of a map: reading looks up the entry under name,
     * and writing adds it under that name as a string key. The value is written from ops.empty(),
     * and its DataResult goes to the builder as is, so a failed write is left for the builder to
     * carry.
     */
    default MapSerializer<Result> withField(String name) {
        return new MapSerializer<>() {
            @Override
            public <T> DataResult<Result> read(Operator<T> ops, MapLike<T> input) {
                return Serializer.this.read(ops, input.get(name));
            }

            @Override
            public <T> MapBuilder<T> write(Operator<T> ops, Result value, MapBuilder<T> builder) {
                return builder.add(ops.createString(name), Serializer.this.write(ops, value, ops.empty()));
            }
        };
    }

    /**
     * Both directions run through this serializer, so to is applied only to a successful read and
     * from always runs before writing; array below uses this to turn a list into an array and
     * back.
     */
    default <R2> Serializer<R2> map(final Function<Result, R2> to, final Function<R2, Result> from) {
        return new Serializer<>() {
            @Override
            public <T> DataResult<R2> read(Operator<T> ops, T input) {
                return Serializer.this.read(ops, input).map(to);
            }

            @Override
            public <T> DataResult<T> write(Operator<T> ops, R2 value, T prefix) {
                return Serializer.this.write(ops, from.apply(value), prefix);
            }
        };
    }
    
    /**
     * Uses "type" as the key name when none is given.
     */
    default <R2> Serializer<R2> dispatch(final Function<? super R2, ? extends Result> type, final Function<? super Result, Serializer<? extends R2>> codec) {
        return dispatch("type", type, codec);
    }

    default <R2> Serializer<R2> dispatch(String typeName, final Function<? super R2, ? extends Result> type, final Function<? super Result, Serializer<? extends R2>> codec) {
        // Wraps the two total functions so every result is a success, letting the partial form
        // handle both cases.
        return partialDispatch(typeName, type.andThen(DataResult::success), codec.andThen(DataResult::success));
    }

    default <R2> Serializer<R2> partialDispatch(String typeName, final Function<? super R2, DataResult<? extends Result>> type, final Function<? super Result, DataResult<? extends Serializer<? extends R2>>> codec) {
        // Passes the key name, this serializer for the key value, and both lookup functions to
        // KeyDispatchSerializer, and returns the serializer it builds.
        return new KeyDispatchSerializer<>(typeName, this, codec, type).codec();
    }

    /**
     * The number serializers ignore the prefix and return a fresh value; reading accepts any
     * number and narrows it, so an input of 300 read as BYTE gives (byte) 300, which is 44.
     */
    Serializer<Byte> BYTE = new Serializer<>() {
        @Override
        public <T> DataResult<Byte> read(Operator<T> ops, T input) {
            return ops.getNumber(input).map(Number::byteValue);
        }

        @Override
        public <T> DataResult<T> write(Operator<T> ops, Byte value, T prefix) {
            return DataResult.success(ops.createByte(value));
        }
    };
    Serializer<Short> SHORT = new Serializer<>() {
        @Override
        public <T> DataResult<Short> read(Operator<T> ops, T input) {
            return ops.getNumber(input).map(Number::shortValue);
        }

        @Override
        public <T> DataResult<T> write(Operator<T> ops, Short value, T prefix) {
            return DataResult.success(ops.createShort(value));
        }
    };
    Serializer<Integer> INTEGER = new Serializer<>() {
        @Override
        public <T> DataResult<Integer> read(Operator<T> ops, T input) {
            return ops.getNumber(input).map(Number::intValue);
        }

        @Override
        public <T> DataResult<T> write(Operator<T> ops, Integer value, T prefix) {
            return DataResult.success(ops.createInt(value));
        }
    };
    Serializer<Long> LONG = new Serializer<>() {
        @Override
        public <T> DataResult<Long> read(Operator<T> ops, T input) {
            return ops.getNumber(input).map(Number::longValue);
        }

        @Override
        public <T> DataResult<T> write(Operator<T> ops, Long value, T prefix) {
            return DataResult.success(ops.createLong(value));
        }
    };
    Serializer<Float> FLOAT = new Serializer<>() {
        @Override
        public <T> DataResult<Float> read(Operator<T> ops, T input) {
            return ops.getNumber(input).map(Number::floatValue);
        }

        @Override
        public <T> DataResult<T> write(Operator<T> ops, Float value, T prefix) {
            return DataResult.success(ops.createFloat(value));
        }
    };
    Serializer<Double> DOUBLE = new Serializer<>() {
        @Override
        public <T> DataResult<Double> read(Operator<T> ops, T input) {
            return ops.getNumber(input).map(Number::doubleValue);
        }

        @Override
        public <T> DataResult<T> write(Operator<T> ops, Double value, T prefix) {
            return DataResult.success(ops.createDouble(value));
        }
    };
    Serializer<String> STRING = new Serializer<>() {
        @Override
        public <T> DataResult<String> read(Operator<T> ops, T input) {
            return ops.getString(input);
        }

        @Override
        public <T> DataResult<T> write(Operator<T> ops, String value, T prefix) {
            return DataResult.success(ops.createString(value));
        }
    };
    Serializer<Boolean> BOOLEAN = new Serializer<>() {
        @Override
        public <T> DataResult<Boolean> read(Operator<T> ops, T input) {
            return ops.getBoolean(input);
        }

        @Override
        public <T> DataResult<T> write(Operator<T> ops, Boolean value, T prefix) {
            return DataResult.success(ops.createBoolean(value));
        }
    };

    static <F, S> Serializer<Either<F, S>> either(final Serializer<F> first, final Serializer<S> second) {
        return new Serializer<>() {
            @Override
            public <T> DataResult<Either<F, S>> read(Operator<T> ops, T input) {

                // Both serializers are tried on every input, so neither side takes priority.
                DataResult<F> result1 = first.read(ops, input);
                DataResult<S> result2 = second.read(ops, input);

                // Input that both sides accept is ambiguous: the result is an error, but its
                // partial value holds both sides, built with ignoreBoth so Either.of does not
                // throw.
                if (result1.isSuccess() && result2.isSuccess()) {
                    return DataResult.error(() -> "Object matches both " + result1.orElseThrow().getClass() + " and " + result2.orElseThrow().getClass(),
                            Either.of(result1::orElseThrow, result2::orElseThrow, true));
                }
                if (result1.isSuccess()) {
                    return result1.map(Either::ofFirst);
                }
                if (result2.isSuccess()) {
                    return result2.map(Either::ofSecond);
                }
                // When both sides fail, their messages are joined with " | " and the partial value
                // is built from whatever partial result each side has.
                return DataResult.error(() -> "Object matches neither matching classes: " + result1.error().get().message() + " | " + result2.error().get().message(),
                        Either.of(result1::partialOrThrow, result2::partialOrThrow, true));
            }

            @Override
            public <T> DataResult<T> write(Operator<T> ops, Either<F, S> value, T prefix) {
                if (value.isFirst()) {
                    return first.write(ops, value.first(), prefix);
                }
                if (value.isSecond()) {
                    return second.write(ops, value.second(), prefix);
                }
                // Reached only for an Either built by Either.of with both suppliers giving null.
                return DataResult.error(() -> "Either has no value");
            }
        };
    }

    static <Result> Serializer<Optional<Result>> optional(final Serializer<Result> serializer) {
        return new Serializer<>() {
            @Override
            public <T> DataResult<Optional<Result>> read(Operator<T> ops, T input) {
                // Any read failure becomes Optional.empty() rather than an error, so absent and
                // malformed input both read as empty.
                return serializer.read(ops, input).mapOrElse(Optional::of, e -> Optional.empty());
            }

            @Override
            public <T> DataResult<T> write(Operator<T> ops, Optional<Result> value, T prefix) {
                if (value.isPresent()) {
                    return serializer.write(ops, value.get(), prefix);
                }
                // An empty Optional writes nothing and hands back the prefix unchanged.
                return DataResult.success(prefix);
            }
        };
    }

    static <Result> Serializer<List<Result>> list(final Serializer<Result> elementSerializer) {
        return new Serializer<>() {
            @Override
            public <T> DataResult<List<Result>> read(Operator<T> ops, T input) {
                try {
                    // The element reads are lazy until Stream::toList runs inside this try, so an
                    // element whose read fails throws from orElseThrow during collection, and if
                    // that is an IllegalStateException the catch turns it into an error result for
                    // the whole list.
                    return ops.getList(input).map(stream -> stream.map(t -> elementSerializer.read(ops, t).orElseThrow())).map(Stream::toList);
                } catch (IllegalStateException e) {
                    return DataResult.error(e::getMessage);
                }
            }

            @Override
            public <T> DataResult<T> write(Operator<T> ops, List<Result> value, T prefix) {
                // Each element is written standalone and added as its DataResult; the builder then
                // combines them and writes onto the prefix.
                ListBuilder<T> builder = ops.listBuilder();

                for (Result val : value) {
                    builder.add(elementSerializer.writeStart(ops, val));
                }

                return builder.build(prefix);
            }
        };
    }

    /**
     * The generator, such as String[]::new, gives the array its runtime type.
     */
    static <Result> Serializer<Result[]> array(Serializer<Result> elementSerializer, IntFunction<Result[]> generator) {
        // Writing copies the array into an ImmutableList, which rejects null elements with a
        // NullPointerException.
        return list(elementSerializer).map(list -> list.toArray(generator), ImmutableList::copyOf);
    }

    static <Result> Serializer<Map<String, Result>> string2ObjectMap(final Serializer<Result> serializer) {
        return new Serializer<>() {
            @Override
            public <T> DataResult<Map<String, Result>> read(Operator<T> ops, T input) {
                DataResult<Stream<Pair<T, T>>> entries = ops.getMap(input).map(MapLike::entries);

                try {
                    Stream<Pair<T, T>> pairStream = entries.orElseThrow();
                    // The AtomicReference lets the forEach lambda replace the accumulated result,
                    // since a lambda cannot reassign a local variable.
                    AtomicReference<DataResult<ImmutableMap.Builder<String, Result>>> mapReference = new AtomicReference<>(DataResult.success(new ImmutableMap.Builder<>()));

                    pairStream.forEach(pair -> {
                        DataResult<Result> result = serializer.read(ops, pair.second());
                        // apply2 merges each value read into the builder; the key must read as a
                        // string, and a key that does not throws from orElseThrow inside the
                        // lambda.
                        mapReference.set(mapReference.get()
                                .apply2((b, v) -> b.put(ops.getString(pair.first()).orElseThrow(), v), result));
                    });
                    // ImmutableMap.Builder.build throws IllegalArgumentException if two entries
                    // share a key.
                    return mapReference.get().map(ImmutableMap.Builder::build);
                } catch (IllegalStateException e) {
                    return DataResult.error(e::getMessage);
                }
            }

            @Override
            public <T> DataResult<T> write(Operator<T> ops, Map<String, Result> value, T prefix) {
                MapBuilder<T> builder = ops.mapBuilder();

                for (Map.Entry<String, Result> entry : value.entrySet()) {
                    // Keys are written as strings and values standalone; entries are added in the
                    // given map's iteration order.
                    builder.add(ops.createString(entry.getKey()), serializer.writeStart(ops, entry.getValue()));
                }

                return builder.build(prefix);
            }
        };
    }
    
}
