/*
 * Holds a value of one of two types, or, when built by of with ignoreBoth, both or neither.
 * ofFirst and ofSecond fix the side by the factory used, while of decides each side by whether its
 * supplier returned null. Callers test isFirst or isSecond before calling first or second, since
 * an absent side throws UnsupportedOperationException.
 */
package ml.pluto7073.meteor.util;

import java.util.function.Consumer;
import java.util.function.Supplier;

public interface Either<F, S> {

    boolean isFirst();
    boolean isSecond();

    F first();
    S second();

    default void ifFirst(Consumer<F> consumer) {
        if (isFirst()) {
            consumer.accept(first());
        }
    }

    default void ifSecond(Consumer<S> consumer) {
        if (isSecond()) {
            consumer.accept(second());
        }
    }

    /**
     * Runs each consumer whose side is present, so an Either holding both runs both, and one
     * holding neither runs none.
     */
    default void consume(Consumer<F> ifFirst, Consumer<S> ifSecond) {
        ifFirst(ifFirst);
        ifSecond(ifSecond);
    }

    /**
     * Only the supplier for the chosen side is called.
     */
    static <F, S> Either<F, S> supplyIf(Supplier<Boolean> condition, Supplier<F> first, Supplier<S> second) {
        if (condition.get()) return ofFirst(first.get());
        else return ofSecond(second.get());
    }

    /**
     * The side is fixed by this factory, so a null first still counts as present and first()
     * returns null.
     */
    static <F, S> Either<F, S> ofFirst(F first) {
        return new Either<>() {
            @Override
            public boolean isFirst() {
                return true;
            }

            @Override
            public boolean isSecond() {
                return false;
            }

            @Override
            public F first() {
                return first;
            }

            @Override
            public S second() {
                throw new UnsupportedOperationException();
            }
        };
    }

    static <F, S> Either<F, S> ofSecond(S second) {
        return new Either<>() {
            @Override
            public boolean isFirst() {
                return false;
            }

            @Override
            public boolean isSecond() {
                return true;
            }

            @Override
            public F first() {
                throw new UnsupportedOperationException();
            }

            @Override
            public S second() {
                return second;
            }
        };
    }

    /**
     * Both suppliers are called before any check. Unless ignoreBoth is set, exactly one must give
     * a non-null value; with ignoreBoth, both or neither may be present, and each side counts as
     * present only when non-null.
     */
    static <F, S> Either<F, S> of(Supplier<F> first, Supplier<S> second, boolean ignoreBoth) {
        F f = first.get();
        S s = second.get();

        if (f != null && s != null && !ignoreBoth) throw new IllegalArgumentException("Either can only be either, not both");
        if (f == null && s == null && !ignoreBoth) throw new IllegalArgumentException("Either must have a value");

        return new Either<>() {
            @Override
            public boolean isFirst() {
                return f != null;
            }

            @Override
            public boolean isSecond() {
                return s != null;
            }

            @Override
            public F first() {
                if (f == null) throw new UnsupportedOperationException();
                return f;
            }

            @Override
            public S second() {
                if (s == null) throw new UnsupportedOperationException();
                return s;
            }
        };
    }

}
