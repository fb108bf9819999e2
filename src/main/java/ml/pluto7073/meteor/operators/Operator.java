package ml.pluto7073.meteor.operators;

import java.util.stream.Stream;

import ml.pluto7073.meteor.list.ListBuilder;
import ml.pluto7073.meteor.map.MapBuilder;
import ml.pluto7073.meteor.map.MapLike;
import ml.pluto7073.meteor.util.DataResult;

/**
 * A data format T, implemented by the library's caller and handed in to every read and write.
 * The create methods make format values; each get method gives an error when the input is not of
 * that kind. empty() is the value that nothing has been written onto yet.
 */
public interface Operator<T> {

    /**
     * Used where nothing has been written yet; JavaOperator returns null here.
     */
    T empty();

    T createByte(byte value);
    T createShort(short value);
    T createInt(int value);
    T createLong(long value);
    T createFloat(float value);
    T createDouble(double value);
    T createBoolean(boolean value);
    T createString(String value);

    /**
     * Gives a Number of any width; the test narrows the read 300 to byte 44.
     */
    DataResult<Number> getNumber(T input);
    DataResult<String> getString(T input);
    DataResult<Boolean> getBoolean(T input);
    /**
     * An error here means the input is not a list, not that an element is bad.
     */
    DataResult<Stream<T>> getList(T input);
    DataResult<MapLike<T>> getMap(T input);

    /**
     * Each call gives a new builder, so separate writes don't share entries.
     */
    ListBuilder<T> listBuilder();
    MapBuilder<T> mapBuilder();

}
