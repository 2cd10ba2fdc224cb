package dj.util.intf;

/**
 * The result of IFilterMapper.map: a value, or a failure that leaves the element out.
 */
public class MapResult<B> {
	final boolean m_bFail;
	final B m_result;

	MapResult(boolean bFail, B result) {
		m_bFail = bFail;
		m_result = result;
	}

	public static <B> MapResult<B> ok(B result) {
		return new MapResult<B>(false, result);
	}

	public static <B> MapResult<B> fail() {
		return new MapResult<B>(true, null);
	}

	public boolean isFail() {
		return m_bFail;
	}

	public B getResult() {
		return m_result;
	}
}
