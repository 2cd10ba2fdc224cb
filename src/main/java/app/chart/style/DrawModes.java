/*
 * Maps the integers 1 and 2 to the MIX and SEPARATE drawing modes.
 */
package app.chart.style;

public class DrawModes {
    public enum DrawMode {
        MIX(1),
        SEPARATE(2)
        ;

        protected int mValue;

        DrawMode(int value) {
            mValue = value;
        }

        /**
         * Any other number, such as 0 or 3, yields MIX rather than null or an exception.
         */
        static public DrawMode fromValue(int obj) {
            switch (obj) {
                case 1:
                    return MIX;
                case 2:
                    return SEPARATE;
                default:
                    return MIX;
            }
        }
    }
}
