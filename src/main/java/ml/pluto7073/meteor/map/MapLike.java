package ml.pluto7073.meteor.map;

import java.util.stream.Stream;

import ml.pluto7073.meteor.util.Pair;

/**
 * A read view of a map: lookup by name, and all entries as key/value pairs.
 */
public interface MapLike<T> {

    /**
     * The value under key, or null where the key is absent.
     */
    T get(String key);

    /**
     * Keys come as format values, not as plain strings.
     */
    Stream<Pair<T, T>> entries();

}
