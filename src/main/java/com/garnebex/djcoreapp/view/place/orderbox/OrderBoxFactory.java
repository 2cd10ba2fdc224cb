/*
 * Creates the container view group for a given product type.
 */
package com.garnebex.djcoreapp.view.place.orderbox;

import android.view.ViewGroup;

import com.garnebex.djcore.data.trade.ProductType;

public interface OrderBoxFactory {
    ViewGroup createContainer(ProductType prodId);
}
