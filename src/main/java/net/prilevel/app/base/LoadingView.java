/*
 * Contract for views that show a loading indicator with a message and hide it.
 */
package net.prilevel.app.base;

public interface LoadingView {
    void showLoading(String msg);

    void hideLoading();

}
