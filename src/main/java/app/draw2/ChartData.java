package app.draw2;

/**
 * A drawable unit; runners call prepare() before execute() on it.
 */
public interface ChartData {
    boolean isCacheable();
    void prepare();
    void execute();
}
