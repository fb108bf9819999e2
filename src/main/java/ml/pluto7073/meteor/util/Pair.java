/*
 * Two values held together; MapLike.entries gives each map entry as one.
 */
package ml.pluto7073.meteor.util;

public record Pair<F, S>(F first, S second) {
}
