/*
 * Declares an empty interface with no methods; AnnounceManagerImpl keeps a field of this type.
 */
package com.garnebex.djappbase.controller.announce;

public interface AllAgreeListener {
}
