/*
 * Pairs a presenter with the activity: the presenter is created and attached right after
 * BaseActivity.onCreate, so it exists before initViews and initData run in onPostCreate, and it is
 * detached before BaseActivity's teardown.
 */
package net.prilevel.app.base;

import android.os.Bundle;

public abstract class BaseMvpActivity<T extends BasePresenter> extends BaseActivity {

    public T presenter;

    public void showLoading(String msg) {
        showBaseLoading(msg, true);
    }

    public void hideLoading() {
        hideBaseLoading();
    }

    protected abstract T createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter may return null; attach and detach are then skipped.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

}
