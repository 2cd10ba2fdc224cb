package pkt.codec;

/**
 * A KeyElement for map keys, built without a JSON key so its text form prints only the number.
 */
class MapKeyElement extends KeyElement
{
    MapKeyElement(int key)
    {
        super(null, key);

    }

}
