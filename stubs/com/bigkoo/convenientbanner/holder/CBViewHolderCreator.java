// Stands in for ConvenientBanner's holder factory (com.bigkoo:convenientbanner, not served): makes
// one Holder per page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H extends Holder> {

    H createHolder();
}
