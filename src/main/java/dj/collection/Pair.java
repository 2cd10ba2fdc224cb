/*
 * Holds two values as one pair with value equality, a matching hash, and an ordering that compares
 * the first components and uses the second components only to break ties.
 */
package dj.collection;

public class Pair<FIRST, SECOND> implements Comparable<Pair<FIRST, SECOND>> {
  public final FIRST  first;
  public final SECOND second;

  private Pair(FIRST first, SECOND second) {
    this.first = first;
    this.second = second;
  }

  public static <FIRST, SECOND> Pair<FIRST, SECOND> of(FIRST first, SECOND second) {
    return new Pair<FIRST, SECOND>(first, second);
  }

  @Override
  @SuppressWarnings({ "unchecked" })
  public int compareTo(Pair<FIRST, SECOND> o) {
    int cmp = compare(first, o.first);
    return cmp == 0 ? compare(second, o.second) : cmp;
  }

  @SuppressWarnings({ "unchecked" })
  private static int compare(Object o1, Object o2) {
    // Null sorts before any non-null and two nulls are equal, so (null, x) precedes ("a", y);
    // non-null values must implement Comparable or the cast throws ClassCastException.
    return o1 == null ? o2 == null ? 0 : -1 : o2 == null ? +1 : ((Comparable) o1).compareTo(o2);
  }

  @Override
  public int hashCode() {
    // Null components hash as 0, so (null, null) hashes to 0.
    return 31 * hashcode(first) + hashcode(second);
  }

  private static int hashcode(Object o) {
    return o == null ? 0 : o.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Pair)) return false;

    if (this == o) return true;

    return equal(first, ((Pair<?, ?>) o).first) && equal(second, ((Pair<?, ?>) o).second);
  }

  private boolean equal(Object o1, Object o2) {
    return o1 == null ? o2 == null : (o1 == o2 || o1.equals(o2));
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ')';
  }
}
