/*
 * Category tag carried by each IndicatorType and tested by its isDataType and isIndexType.
 */
package app.chart2;

public enum IndicatorKind
{
    None,
    Data,
    Index,
}
