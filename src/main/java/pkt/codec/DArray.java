package pkt.codec;

import java.util.ArrayList;

/**
 * A decoded list of values.
 */
public abstract class DArray<Key> extends DValue<Object>
{
	@Override
	public abstract ArrayList<DValue<Key>> getValue();
}
