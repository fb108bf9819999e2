/*
 * Checks Either, which can hold a first value, a second value, both or neither: its factories, the
 * accessors that throw UnsupportedOperationException for an absent side, and the callbacks that
 * run only for a present side.
 */
package ml.pluto7073.meteor;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ml.pluto7073.meteor.util.Either;

import static org.junit.jupiter.api.Assertions.*;

class EitherTest {

    @Test
    void ofFirstAndOfSecondHoldOneSide() {
        Either<Integer, String> first = Either.ofFirst(1);
        assertTrue(first.isFirst() && !first.isSecond());
        assertThrows(UnsupportedOperationException.class, first::second);
        Either<Integer, String> second = Either.ofSecond("a");
        assertTrue(second.isSecond() && !second.isFirst());
        assertThrows(UnsupportedOperationException.class, second::first);
    }

    @Test
    void ofChecksBothAndNeitherUnlessIgnored() {
        // With the flag false, of rejects both sides present and both absent; with it true, both
        // and neither are allowed.
        assertThrows(IllegalArgumentException.class, () -> Either.of(() -> 1, () -> "a", false));
        assertThrows(IllegalArgumentException.class, () -> Either.of(() -> null, () -> null, false));
        assertEquals("a", Either.of(() -> null, () -> "a", false).second());
        Either<Integer, String> both = Either.of(() -> 1, () -> "a", true);
        assertTrue(both.isFirst() && both.isSecond());
        assertThrows(UnsupportedOperationException.class, Either.of(() -> null, () -> null, true)::first);
    }

    @Test
    void supplyIfCallsOnlyTheChosenSupplier() {
        // fail inside the first supplier proves that supplyIf with a false condition never calls
        // it.
        assertEquals("a", Either.supplyIf(() -> false, () -> fail("first called"), () -> "a").second());
    }

    @Test
    void consumersSeeOnlyThePresentSide() {
        List<Object> seen = new ArrayList<>();
        Either.<Integer, String>ofFirst(1).consume(seen::add, seen::add);
        Either.<Integer, String>ofSecond("a").ifFirst(seen::add);
        Either.<Integer, String>ofSecond("b").ifSecond(seen::add);
        // Only 1 from consume and "b" from ifSecond are recorded; ifFirst on a second-side value
        // adds nothing.
        assertEquals(List.of(1, "b"), seen);
    }

}
