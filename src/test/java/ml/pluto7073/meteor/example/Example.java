/*
 * Prints each value, its written form and the value read back, then the message of a failed read,
 * so the output shows what JavaOperator produces.
 */
package ml.pluto7073.meteor.example;

import java.util.List;

import ml.pluto7073.meteor.serializers.Serializer;

/**
 * Writes a few values with the library's serializers through JavaOperator and reads each back.
 */
public class Example {

    interface Shape {
    }

    record Circle(double radius) implements Shape {
    }

    record Square(double side) implements Shape {
    }

    /**
     * A Circle is keyed "circle" and anything else "square"; each key picks DOUBLE mapped to and
     * from that record, so only the radius or side is written under "value".
     */
    static final Serializer<Shape> SHAPE = Serializer.STRING.dispatch(
            shape -> shape instanceof Circle ? "circle" : "square",
            type -> type.equals("circle") ? Serializer.DOUBLE.map(Circle::new, Circle::radius) : Serializer.DOUBLE.map(Square::new, Square::side));

    public static void main(String[] args) {
        roundTrip(Serializer.list(Serializer.INTEGER), List.of(1, 2, 3));
        roundTrip(Serializer.INTEGER.withField("x").codec(), 7);
        roundTrip(SHAPE, new Circle(2));
        roundTrip(SHAPE, new Square(3));
        // "seven" is a String, not a Number, so the message reads "Not a Number: seven".
        System.out.println("read \"seven\" as INTEGER -> error: " + Serializer.INTEGER.read(JavaOperator.INSTANCE, "seven").error().get().message());
    }

    private static <Result> void roundTrip(Serializer<Result> serializer, Result value) {
        Object written = serializer.writeStart(JavaOperator.INSTANCE, value).orElseThrow();
        System.out.println(value + " -> written: " + written + " -> read back: " + serializer.read(JavaOperator.INSTANCE, written).orElseThrow());
    }

}
