/*
 * Drawing unit that a runner prepares and then executes, unless it is skipped as cacheable.
 */
package app.chart.render.task;

public interface ChartData {
    boolean isCacheable();
    void prepare();
    void execute();
}
