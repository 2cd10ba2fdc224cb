/*
 * Holds three values that may each be null, compared and hashed by value, so a Triple can serve as
 * a map key made of three parts. get1, get2 and get3 return the values in constructor order.
 */
package dj.util;

/**
 * Three values kept together.
 */
public class Triple<A, B, C> {
	final A m_1;
	final B m_2;
	final C m_3;

	public Triple(A a, B b, C c) {
		m_1 = a;
		m_2 = b;
		m_3 = c;
	}

	public static <A, B, C> Triple<A, B, C> of(A a, B b, C c) {
		return new Triple<A, B, C>(a, b, c);
	}

	public A get1() {
		return m_1;
	}

	public B get2() {
		return m_2;
	}

	public C get3() {
		return m_3;
	}

	/**
	 * Equal when the other object is a Triple and each position is equal, null matching only null;
	 * the element types are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Triple)) return false;
		Triple<?, ?, ?> t = (Triple<?, ?, ?>) o;
		return eq(m_1, t.m_1) && eq(m_2, t.m_2) && eq(m_3, t.m_3);
	}

	static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Combines the positions as 31 times the running value plus the next hash, with null as 0;
		// Triple.of(1, 2, 3) gives 31 * (31 * 1 + 2) + 3 = 1026.
		return 31 * (31 * hash(m_1) + hash(m_2)) + hash(m_3);
	}

	static int hash(Object o) {
		return o == null ? 0 : o.hashCode();
	}

	@Override
	public String toString() {
		return "(" + m_1 + ", " + m_2 + ", " + m_3 + ")";
	}
}
