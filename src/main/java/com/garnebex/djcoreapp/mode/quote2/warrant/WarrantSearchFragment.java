/*
 * Makes the warrant search page use the quote2 search view, built from the hosting activity.
 */
package com.garnebex.djcoreapp.mode.quote2.warrant;

import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchPage;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchViewBase;

public class WarrantSearchFragment extends WarrantSearchPage {
    @Override
    protected WarrantSearchViewBase createWarrantSearchView() {
        return new WarrantSearchView2(getActivity());
    }
}
