/*
 * Names the four rectangle edges, numbering LEFT, TOP, RIGHT and BOTTOM from 1 to 4.
 */
package com.garnebex.djcoreview.view.draw;

public class Edges {
    public enum Edge {
        LEFT(1),
        TOP(2),
        RIGHT(3),
        BOTTOM(4);

        Edge(int drawableValue) {
            mValue = drawableValue;
        }

        protected int mValue;
    }
}
