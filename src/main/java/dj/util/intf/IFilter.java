package dj.util.intf;

/**
 * Keeps the elements it accepts.
 */
public interface IFilter<E> {
	boolean isOK(E e);
}
