package dj.util.intf;

/**
 * Orders two elements, as Comparator does.
 */
public interface ISort<E> {
	int compare(E a, E b);
}
