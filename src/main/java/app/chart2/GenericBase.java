package app.chart2;

// 泛型基底類別
public abstract class GenericBase<T> {
}
