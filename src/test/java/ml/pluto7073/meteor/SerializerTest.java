/*
 * Round-trips values through the library's serializers over JavaOperator's plain Java values and
 * checks the written forms and error messages. The write helper calls writeStart and throws on any
 * error, and roundTrip feeds that output straight back into read, so a failure on either side
 * stops the test with the error's message.
 */
package ml.pluto7073.meteor;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import ml.pluto7073.meteor.example.JavaOperator;
import ml.pluto7073.meteor.serializers.Serializer;
import ml.pluto7073.meteor.util.DataResult;
import ml.pluto7073.meteor.util.Either;

import static org.junit.jupiter.api.Assertions.*;

class SerializerTest {

    private static final JavaOperator OPS = JavaOperator.INSTANCE;

    private static <R> Object write(Serializer<R> serializer, R value) {
        return serializer.writeStart(OPS, value).orElseThrow();
    }

    private static <R> R roundTrip(Serializer<R> serializer, R value) {
        return serializer.read(OPS, write(serializer, value)).orElseThrow();
    }

    @Test
    void primitivesRoundTripAndNumbersNarrow() {
        assertEquals((byte) 1, roundTrip(Serializer.BYTE, (byte) 1));
        assertEquals((short) 2, roundTrip(Serializer.SHORT, (short) 2));
        assertEquals(3, roundTrip(Serializer.INTEGER, 3));
        assertEquals(4L, roundTrip(Serializer.LONG, 4L));
        assertEquals(5.5f, roundTrip(Serializer.FLOAT, 5.5f));
        assertEquals(6.5, roundTrip(Serializer.DOUBLE, 6.5));
        assertEquals("a", roundTrip(Serializer.STRING, "a"));
        assertEquals(true, roundTrip(Serializer.BOOLEAN, true));
        // 300 does not fit a byte; the read narrows it to 44, which is 300 minus 256.
        assertEquals((byte) 44, Serializer.BYTE.read(OPS, 300).orElseThrow());
        assertFalse(Serializer.INTEGER.read(OPS, "a").isSuccess());
        // Reads do not convert between kinds: 1 is no String and the text "true" is no Boolean.
        assertFalse(Serializer.STRING.read(OPS, 1).isSuccess());
        assertFalse(Serializer.BOOLEAN.read(OPS, "true").isSuccess());
    }

    @Test
    void fieldIsWrittenUnderItsName() {
        // codec wraps the field in a whole map, so a map lacking "x" or a bare 7 fails to read.
        Serializer<Integer> field = Serializer.INTEGER.withField("x").codec();
        assertEquals(Map.of("x", 7), write(field, 7));
        assertEquals(7, field.read(OPS, Map.of("x", 7)).orElseThrow());
        assertFalse(field.read(OPS, Map.of("y", 7)).isSuccess());
        assertFalse(field.read(OPS, 7).isSuccess());
    }

    @Test
    void mapAppliesBothFunctions() {
        // The first function maps on read, Integer to String, and the second on write, so "12" is
        // written as the Integer 12.
        Serializer<String> serializer = Serializer.INTEGER.map(String::valueOf, Integer::parseInt);
        assertEquals(12, write(serializer, "12"));
        assertEquals("12", serializer.read(OPS, 12).orElseThrow());
    }

    @Test
    void dispatchWritesKeyAndValue() {
        Serializer<Object> serializer = Serializer.STRING.dispatch(value -> value instanceof Integer ? "int" : "string",
                key -> key.equals("int") ? Serializer.INTEGER : Serializer.STRING);
        // dispatch names the key "type"; the key "int" picks INTEGER for the value 3.
        assertEquals(Map.of("type", "int", "value", 3), write(serializer, 3));
        assertEquals(3, serializer.read(OPS, Map.of("type", "int", "value", 3)).orElseThrow());
        assertEquals("a", roundTrip(serializer, "a"));
    }

    @Test
    void partialDispatchFailsOnKeyWithNoSerializer() {
        Serializer<Object> serializer = Serializer.STRING.partialDispatch("kind", value -> DataResult.success(value.getClass().getSimpleName()),
                key -> key.equals("Integer") ? DataResult.success(Serializer.INTEGER) : DataResult.error(() -> "No serializer for " + key));
        // partialDispatch takes the key name, and both key functions give DataResults, so either
        // can fail.
        assertEquals(Map.of("kind", "Integer", "value", 3), write(serializer, 3));
        // The key "String" is written, but its value entry carries the codec's error, which the
        // map builder keeps and build returns.
        assertEquals("No serializer for String", serializer.writeStart(OPS, "a").error().get().message());
        assertFalse(serializer.read(OPS, Map.of("kind", "String", "value", "a")).isSuccess());
    }

    @Test
    void eitherReadsTheSideThatMatches() {
        Serializer<Either<Integer, String>> serializer = Serializer.either(Serializer.INTEGER, Serializer.STRING);
        assertEquals(3, roundTrip(serializer, Either.ofFirst(3)).first());
        assertEquals("a", roundTrip(serializer, Either.ofSecond("a")).second());

        // 3 is a Number, so both INTEGER and DOUBLE read it; an input matching both sides is an
        // error whose partial holds both.
        DataResult<Either<Integer, Double>> both = Serializer.either(Serializer.INTEGER, Serializer.DOUBLE).read(OPS, 3);
        assertFalse(both.isSuccess());
        assertTrue(both.partialOrThrow().isFirst() && both.partialOrThrow().isSecond());

        DataResult<Either<Integer, String>> neither = serializer.read(OPS, true);
        // Each side's own message, from JavaOperator, is joined after the prefix with " | ".
        assertEquals("Object matches neither matching classes: Not a Number: true | Not a String: true", neither.error().get().message());
        assertFalse(neither.partialOrThrow().isFirst() || neither.partialOrThrow().isSecond());
    }

    @Test
    void optionalNeverFailsAndWritesEmptyAsPrefix() {
        // optional gives empty instead of an error for a bad or null input, and writing empty
        // leaves the prefix untouched.
        Serializer<Optional<Integer>> serializer = Serializer.optional(Serializer.INTEGER);
        assertEquals(Optional.of(3), roundTrip(serializer, Optional.of(3)));
        assertEquals(Optional.empty(), serializer.read(OPS, "a").orElseThrow());
        assertEquals(Optional.empty(), serializer.read(OPS, null).orElseThrow());
        assertEquals("prefix", serializer.write(OPS, Optional.empty(), "prefix").orElseThrow());
    }

    @Test
    void listWritesOntoPrefixAndFailsOnBadElement() {
        Serializer<List<Integer>> serializer = Serializer.list(Serializer.INTEGER);
        // JavaOperator's list builder puts the prefix's elements first: [1] plus [2, 3] is [1, 2,
        // 3].
        assertEquals(List.of(1, 2, 3), serializer.write(OPS, List.of(2, 3), List.of(1)).orElseThrow());
        assertEquals(List.of(2, 3), roundTrip(serializer, List.of(2, 3)));
        // The first bad element's message becomes the whole read's error.
        assertEquals("Not a Number: a", serializer.read(OPS, List.of(1, "a")).error().get().message());
    }

    @Test
    void arrayRoundTripsElements() {
        Integer[] read = roundTrip(Serializer.array(Serializer.INTEGER, Integer[]::new), new Integer[] {1, 2});
        assertArrayEquals(new Integer[] {1, 2}, read);
    }

    @Test
    void string2ObjectMapKeepsPrefixAndFailsOnBadInput() {
        Serializer<Map<String, Integer>> serializer = Serializer.string2ObjectMap(Serializer.INTEGER);
        assertEquals(Map.of("a", 1, "b", 2), roundTrip(serializer, Map.of("a", 1, "b", 2)));
        // The prefix entry "p" is kept and the written entry "a" is added; Map.equals ignores
        // order.
        assertEquals(Map.of("p", 0, "a", 1), serializer.write(OPS, Map.of("a", 1), Map.of("p", 0)).orElseThrow());
        assertEquals("Not a Number: x", serializer.read(OPS, Map.of("a", "x", "b", 2)).error().get().message());
        // 3 is not a map at all, so the read fails before any entry is looked at.
        assertFalse(serializer.read(OPS, 3).isSuccess());
    }

}
