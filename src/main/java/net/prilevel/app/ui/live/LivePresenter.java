/*
 * Abstract base presenter that ties live screens to LiveView and LiveApi.
 */
package net.prilevel.app.ui.live;

import net.prilevel.app.base.BasePresenter;

public abstract class LivePresenter extends BasePresenter<LiveView, LiveApi> {
}
