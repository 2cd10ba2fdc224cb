package pkt.codec;

/**
 * A decoded object; its members are read through the DMap it gives.
 */
public abstract class DObject<Key> extends DValue<Object>
{
	@Override
	public abstract DMap<Key> getValue();
}
