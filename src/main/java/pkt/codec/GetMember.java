package pkt.codec;

/**
 * Base for value access by key code: the defaults return null and ignore writes, so subclasses
 * override only what they support.
 */
public abstract class GetMember
{
    public Object GetValueByKeyCode(int keycode)
    {
       return null;
    }

    public void SetValueByKeyCode(int keycode, Object obj)
    {

    }
}
