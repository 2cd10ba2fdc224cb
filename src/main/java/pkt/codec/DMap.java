package pkt.codec;

import java.util.List;

import pkt.def.fields.BaseField;

/**
 * The members of a decoded object, read by field (its key code, or its JSON key in JSON) or by
 * key. The decoder removes each member it has read.
 */
@SuppressWarnings("rawtypes")
public abstract class DMap<Key>
{
	public abstract DMap<Key> cloneMap();

	public abstract int size();

	public abstract DValue get(BaseField field);

	public abstract DValue get_byKey(Key key);

	public abstract void remove(BaseField field);

	public abstract List<Key> keys();
}
