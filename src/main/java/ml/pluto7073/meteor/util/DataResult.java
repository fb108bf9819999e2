package ml.pluto7073.meteor.util;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The result of a read or write: a success holds a value; an error holds a message and may hold a
 * partial value, which is null where it has none.
 */
public final class DataResult<R> {

    /**
     * Has one method, so a Supplier<String> can serve as an Error through a method reference.
     */
    public interface Error {
        String message();
    }

    // The value of a success, or the partial value of an error.
    private final R value;
    private final Error error;

    private DataResult(R value, Error error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return error(message, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        // The supplier is called on every message() call, not once when the error is made.
        return new DataResult<>(partial, message::get);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public Optional<Error> error() {
        return Optional.ofNullable(error);
    }

    public R orElseThrow() {
        if (error != null) throw new IllegalStateException(error.message());
        // A success made with null returns null here.
        return value;
    }

    public R partialOrThrow() {
        if (error == null) throw new IllegalStateException("A success has no partial value");
        // An error with no partial returns null.
        return value;
    }

    /**
     * An error keeps its message, and its partial value is mapped where it has one.
     */
    public <R2> DataResult<R2> map(Function<? super R, ? extends R2> function) {
        // A success always calls function, even when its value is null. An error with no partial
        // never calls it.
        return new DataResult<>(error != null && value == null ? null : function.apply(value), error);
    }

    /**
     * An error keeps its message and drops its partial value.
     */
    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<? extends R2>> function) {
        // The map(r -> r) widens the returned result to R2 and keeps that result's own partial.
        return error != null ? new DataResult<>(null, error) : function.apply(value).map(r -> r);
    }

    /**
     * Always a success.
     */
    public <R2> DataResult<R2> mapOrElse(Function<? super R, ? extends R2> ifSuccess, Function<? super Error, ? extends R2> ifError) {
        // The function for an error turns it into a value.
        return success(error == null ? ifSuccess.apply(value) : ifError.apply(error));
    }

    /**
     * Gives the first error of this and other, else the function applied to both values.
     */
    public <R2, R3> DataResult<R3> apply2(BiFunction<? super R, ? super R2, ? extends R3> function, DataResult<R2> other) {
        // This one's error is checked before other's. Partials are dropped, and function runs only
        // when both succeed.
        return flatMap(first -> other.flatMap(second -> success(function.apply(first, second))));
    }

}
