/*
 * Declares a callback that takes an int id and a parameter array and returns a boolean.
 */
package app.chart.render;

public interface ChartHandler {

    public boolean handle(int id, Object[] params);
}
