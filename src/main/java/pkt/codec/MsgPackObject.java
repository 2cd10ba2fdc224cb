package pkt.codec;

import java.util.HashMap;

/**
 * A plain HashMap used as the root object that MsgPackEncoder packs.
 */
public class MsgPackObject extends HashMap<Object,Object>
{

}
