/*
 * Role for structs that can hand back a single carried value through getOne.
 */
package pkt.field.values.struct;

/**
 * 获取第1个元素，必须有第1个元素
 */
public interface ICarry {
	Object getOne(); //返回第1个元素
}
