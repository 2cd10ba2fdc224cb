package dj.util.intf;

/**
 * Maps one element to another.
 */
public interface IMapper<A, B> {
	B map(A a);
}
