package ml.pluto7073.meteor.map;

import ml.pluto7073.meteor.util.DataResult;

/**
 * Collects entries for a map; build adds them onto a prefix, or gives an error where an added
 * value was an error or the prefix can't take a map.
 */
public interface MapBuilder<T> {

    /**
     * Returns this builder so adds can be chained.
     */
    MapBuilder<T> add(T key, DataResult<T> value);

    DataResult<T> build(T prefix);

}
