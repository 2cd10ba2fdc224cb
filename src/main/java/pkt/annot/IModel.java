package pkt.annot;

/**
 * A spot model that an object array belongs to.
 */
public interface IModel
{
}
