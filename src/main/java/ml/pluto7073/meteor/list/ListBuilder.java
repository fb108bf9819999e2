package ml.pluto7073.meteor.list;

import ml.pluto7073.meteor.util.DataResult;

/**
 * Collects elements for a list; build appends them onto a prefix, or gives an error where an added
 * element was an error or the prefix can't take a list.
 */
public interface ListBuilder<T> {

    /**
     * Returns this builder so adds can be chained.
     */
    ListBuilder<T> add(DataResult<T> element);

    DataResult<T> build(T prefix);

}
