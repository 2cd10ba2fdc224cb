/*
 * A provider item that also names a drawable to show as its banner.
 */
package com.garnebex.djcoreapp.controller.trade.account.select;

public interface BannerProvider extends ProviderItem {
    String getBannerResName();
}
