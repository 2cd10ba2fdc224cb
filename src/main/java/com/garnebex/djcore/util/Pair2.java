/*
 * Immutable pair of two values, with equality and hashing over both members, nulls included.
 */
package com.garnebex.djcore.util;

public class Pair2<F, S> {
	public final F first;
	public final S second;

	public Pair2(F a, S b) {
		first = a;
		second = b;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Pair2 == false)
			return false;

		Pair2 pair2 = (Pair2)o;
		// Null members compare equal only to null, consistent with hashCode accepting nulls.
		return same(pair2.first, first) && same(pair2.second, second);
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// XOR makes swapped pairs hash alike, so (a, b) and (b, a) get the same code while being
		// unequal unless a equals b.
		return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
	}

	public static <A, B> Pair2<A, B> of(A a, B b) {
		return new Pair2<A, B>(a, b);
	}
}
