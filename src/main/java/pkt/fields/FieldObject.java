/*
 * Empty common base of ArrayFieldObject and MapFieldObject, adding no state.
 */
package pkt.fields;

public class FieldObject 
{
}
