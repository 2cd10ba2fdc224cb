/*
 * Three content modes, each carrying a fixed integer code of 1, 2 or 3 that getValue returns.
 */
package com.garnebex.djcore.data.news;

public enum ContentMode {
    Content( 1 ),
    Relations( 2 ),
    ContentRelations( 3 );

    private int value = 0;

    ContentMode( int value ) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
