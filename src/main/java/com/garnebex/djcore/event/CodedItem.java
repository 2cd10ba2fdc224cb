package com.garnebex.djcore.event;

/**
 * An item with a code and a name, such as an error code and its message.
 */
public interface CodedItem extends NamedItem
{
}
