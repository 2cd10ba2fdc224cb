package pkt.def_gen;

/**
 * Options of the packet class generator.
 */
class PacketGen
{
	/** Optional fields are generated as private members when set. */
	static boolean sm_bOptionUsePrivate = false;
}
