package pkt.field.values.struct;

/*
 * 行，IRow为普通行
 */
public interface IRow { 

}
