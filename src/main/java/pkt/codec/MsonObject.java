/*
 * Declares an `Mson` subtype that adds no fields or methods.
 */
package pkt.codec;

public class MsonObject extends Mson{

}
