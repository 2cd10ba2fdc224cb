package pkt.codec;

/**
 * Mson 数组，承载解码后的数组类数据
 */
public class MsonArray extends Mson {}
