/*
 * Holds the decoder's state: the top-level map of int keys to values, the pending key, and a stack
 * of open containers. At top level `setKey` must come before `setValue`; inside a container,
 * values go to the top container. `refreshStack` closes full containers from the innermost
 * outward.
 */
package pkt.codec;

import java.util.Stack;

import pkt.java.PacketDecodeException;
import pkt.util.BArray;

@SuppressWarnings({"rawtypes", "unchecked"})
public class PacketResult {
    protected MsonDMap m_map = new MsonDMap();
    Stack<MsonContainer> m_stackDecode = new Stack<>();
    // 0 means no key is pending, which is why 0 is never accepted as a key.
    protected int m_nKey = 0;

    public void setKey(int nKey) throws PacketDecodeException
    {
        if (m_nKey != 0)
            throw new PacketDecodeException(" decode binary packet error, there is no value for key=" + m_nKey);

        if (nKey == 0)
            throw new PacketDecodeException(" decode binary packet error, key=" + nKey + " is not valid");

        if (m_map.get_byKey(Integer.valueOf(nKey)) != null)
            throw new PacketDecodeException(" decode binary packet error, key=" + nKey + " duplicated.");

        m_nKey = nKey;
    }

    public int getKey() throws PacketDecodeException
    {
        int n = m_nKey;
        if (n == 0)
            throw new PacketDecodeException(" decode binary packet error, key=" + m_nKey + " did not be set");
        return n;
    }

    // A pending key is required even inside containers; this works because the key is cleared only
    // when a top-level value is stored.
    public void setValue(DValue value) throws PacketDecodeException
    {
        if (m_nKey == 0)
            throw new PacketDecodeException(" decode binary packet error, key did not be set");

        if (stackIsEmpty())
        {
            m_map.put(m_nKey, value);
            m_nKey = 0;
        }
        else  // stack is not empty
        {
            MsonContainer mc = this.peekStack();
            if (mc.isArray())
                mc.addValue(value);
            else
            {
                // An object container alternates between an int key and its value; a key that is
                // not a `DInt` fails the cast.
                if (mc.isHashKey()) // the container expects a value for its hash key
                    mc.addValue(value);
                else // the value is an int key
                    mc.addKey(((DInt)value).getValue());
            }
        }
    }

    public MsonDMap getResult()
    {
        return m_map;
    }

    public MsonContainer pushStack(MsonContainer container)
    {
        return m_stackDecode.push(container);
    }

    public MsonContainer peekStack()
    {
        return m_stackDecode.peek();
    }

    public MsonContainer popStack()
    {
        return m_stackDecode.pop();
    }

    public boolean stackIsEmpty()
    {
        return m_stackDecode.isEmpty();
    }

    // Loops so that a container completed by its last element can in turn complete its parent. For
    // example, a count-1 array holding a full count-0 object closes both, consuming two DELIMITs.
    public BArray refreshStack(BArray bPacket) throws PacketDecodeException
    {
        while (true)
        {
            if (m_stackDecode.isEmpty())
                break;

            MsonContainer mc = this.peekStack();
            if (mc.isFull())
            {
                this.popStack();

                // The outermost finished container goes into the map under the pending key, and
                // that key is then reset to 0.
                if (stackIsEmpty())
                    setValue(mc.m_container); // here when a object or array should be set into PacketResult, after setValue(), key will be auto set as 0
                else
                {
                    this.peekStack().addValue(mc.m_container);
                }
                bPacket = MsonDecoder.advanceDelimit(bPacket, true); // advance 0x00, after add object value, there should be a 0x00 separate with next element block.
            }
            else
                break;
        }

        return bPacket;
    }
}
