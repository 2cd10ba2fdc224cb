package dj.util.intf;

/**
 * Maps one element, or leaves it out by a failed result.
 */
public interface IFilterMapper<A, B> {
	MapResult<B> map(A a);
}
