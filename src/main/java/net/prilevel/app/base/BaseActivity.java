/*
 * Base screen that runs setup in a fixed order. onCreate sets the layout from createLayout, binds
 * views with ButterKnife and applies the status bar. onPostCreate then registers for network
 * changes and calls initViews followed by initData. addSubscriber ties background streams to the
 * DESTROY event and hands results to the main thread. hasPermission and onRequestPermissionsResult
 * share one lazily built PermissionHelper, and one loading dialog is created on first use and
 * dismissed in onDestroy. isFront is true between onResume and onPause, so network-loss toasts
 * appear only while the screen is visible.
 */
package net.prilevel.app.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import app.common.KeyboardUtils2;
import app.common.OverlayPermissionChecker;
import app.common.PermissionHelper;

import com.trello.rxlifecycle3.android.ActivityEvent;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.branch.referral.Branch;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.HashMap;

import net.prilevel.app.R;
import net.prilevel.app.widget.dialog.LoadingDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class BaseActivity extends RxAppCompatActivity implements NetworkUtils.OnNetworkStatusChangedListener {

    /**
     * Created lazily by showBaseLoading and reused for the life of the activity; null until the
     * first show.
     */
    protected LoadingDialog loadingDialog;
    private Unbinder bind;
    /**
     * Built on the first hasPermission call; while it is null, every permission result is treated
     * as a failure.
     */
    private PermissionHelper checker;
    //是否显示
    protected boolean isFront;
    //悬浮窗权限标记
    protected boolean overlaysPermission;

    /**
     * 是否在点击的时候自动隐藏软键盘
     */
    private boolean showHiddenKeyBroadWhenTaping = true;

    /**
     * Back button
     */
    @Optional
    @OnClick(R.id.all_ll_backwrap)
    public void finishActivity() {
        // Reached through the ButterKnife click binding on all_ll_backwrap; @Optional lets layouts
        // without that view bind without error.
        finish();
    }

    /**
     * 异步执行任务
     */
    public <T> void addSubscriber(Observable<T> observable, DisposableObserver<T> c) {
        // Work runs on the io scheduler and is disposed at DESTROY. Errors are logged, and the
        // null fallback, which RxJava refuses, reaches the observer's onError as a
        // NullPointerException whose cause is the error. Results reach the observer on the main
        // thread.
        observable.subscribeOn(Schedulers.io())
                .compose(this.<T>bindUntilEvent(ActivityEvent.DESTROY))
                .onErrorReturn(throwable -> {
                    Log.i("net err", "addSubscriber: " + throwable);
                    return null;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(c);
    }

    public void startActivity(Class cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * The result comes back through onActivityResult with the same requestCode.
     */
    public void startActivityForResult(Class cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    protected void closeKeyBoard() {
        KeyboardUtils2.hideKeyboard(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each finger-down in the window closes the soft keyboard before views see it, unless
        // shouldAutoHiddenKeyBroad returned false; the event is still dispatched normally.
        if (showHiddenKeyBroadWhenTaping && ev.getAction() == MotionEvent.ACTION_DOWN) {
            closeKeyBoard();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Layout resource used by onCreate; returning 0 skips setContentView, so no layout is set
     * here.
     */
    protected abstract int createLayout();

    /**
     * onCreate之后调用
     */
    public void initViews() {

    }

    /**
     * initViews之后调用
     */
    public void initData() {

    }

    /**
     * Read once in onCreate into showHiddenKeyBroadWhenTaping, so its answer after creation has no
     * effect.
     */
    protected boolean shouldAutoHiddenKeyBroad() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (createLayout() != 0) {
            setContentView(createLayout());
        }
        showHiddenKeyBroadWhenTaping = shouldAutoHiddenKeyBroad();
        // Binding must follow setContentView so ButterKnife can find the views, including the back
        // button.
        bind = ButterKnife.bind(this);
        initStatusBar();
    }

    /**
     * Returns true when the overlay permission is held, and on versions below M. When it is
     * missing and openActivity is true, overlaysPermission becomes true unless the lower-cased
     * device brand contains "xiaomi"; with openActivity false the flag is left as it was.
     */
    protected boolean checkDrawOverlaysPermission(boolean openActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = OverlayPermissionChecker.hasOverlayPermission(this, openActivity);
            if (hasPermission) {
                overlaysPermission = false;
                return true;
            }
        } else {
            overlaysPermission = false;
            return true;
        }

        if (openActivity && !Build.BRAND.toLowerCase().contains("xiaomi")) {
            overlaysPermission = true;
        }
        return false;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Unregistered in onDestroy. Because onPostCreate follows onCreate, initViews and then
        // initData run after every subclass onCreate has finished.
        NetworkUtils.registerNetworkStatusChangedListener(this);
        initViews();
        initData();
    }

    public void initStatusBar() {
        ImmersionBar.with(this).init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A null checker means hasPermission was never called, so the result goes to
        // permissionsFail; otherwise every grant result must pass for permissionsGranted, which
        // gets the request code to tell requests apart.
        if (null != this.checker && this.checker.allGranted(grantResults)) {
            this.permissionsGranted(requestCode);
        } else {
            this.permissionsFail();
        }
    }

    public void permissionsGranted(int requestCode) {

    }

    /**
     * Returns true when no permission is denied. Otherwise it starts the system request and
     * returns false; the answer arrives later in onRequestPermissionsResult with the same
     * requestCode.
     */
    public boolean hasPermission(String[] permission, int requestCode) {
        if (checker == null) {
            checker = new PermissionHelper(this);
        }
        boolean denied = checker.anyPermissionDenied(permission);
        if (denied) {
            ActivityCompat.requestPermissions(this, permission, requestCode);
            return false;
        }
        return true;
    }

    public void permissionsFail() {
        showToast("Permission denied！");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    @Override
    protected void onDestroy() {
        // Views are unbound and the dialog dismissed before super.onDestroy, so no click listener
        // or showing dialog outlives the window.
        if (bind != null) {
            bind.unbind();
        }
        NetworkUtils.unregisterNetworkStatusChangedListener(this);
        hideBaseLoading();
        super.onDestroy();
    }

    public void showLoading(Boolean loading) {
        if (loading) {
            showBaseLoading("");
        } else {
            hideBaseLoading();
        }
    }

    public void showLoading(Boolean loading, Boolean cancelable) {
        if (loading) {
            showBaseLoading("", cancelable);
        } else {
            hideBaseLoading();
        }
    }

    public void showBaseLoading(String msg) {
        showBaseLoading(msg, true);
    }

    /**
     * cancelable takes effect only when the dialog is first built: showBaseLoading("", false)
     * followed by showBaseLoading("x", true) leaves it non-cancelable. A null or empty message
     * shows "Loading...".
     */
    public void showBaseLoading(String msg, boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(cancelable);
        }
        if (msg != null && !msg.isEmpty()) {
            loadingDialog.setMessage(msg);
        } else {
            loadingDialog.setMessage("Loading...");
        }
        loadingDialog.show();
    }

    public void hideBaseLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(CharSequence msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showLong(msg);
        }
    }

    public void showResToast(int resId) {
        ToastUtils.showLong(resId);
    }

    public void log(String msg) {
        Log.i(this.getClass().getSimpleName(), msg);
    }

    public void log(String key, String msg) {
        Log.d(key, msg);
    }

    /**
     * Serializes the map with Gson into a JSON body typed as UTF-8 application/json.
     */
    public RequestBody createBody(HashMap map) {
        String requestData = new Gson().toJson(
                map);
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), requestData);
    }

    //获取Branch参数
    public void getBranchParams(DisposableObserver<JSONObject> c) {
        // Emits the latest Branch referring parameters once and never completes; addSubscriber
        // runs it on the io scheduler and delivers to c on the main thread until the activity is
        // destroyed.
        Observable<JSONObject> observable = Observable.create(emitter -> {
            Branch branch = Branch.getInstance();
            JSONObject jo = branch.getLatestReferringParams();
            emitter.onNext(jo);
        });
        addSubscriber(observable, c);
    }

    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
        Log.e("net", "onConnected");
    }

    @Override
    public void onDisconnected() {
        // The toast shows only while the activity is in the foreground; the log entry is written
        // either way.
        if (isFront) {
            ToastUtils.showLong(R.string.net_not_use);
        }
        Log.e("net", "onDisconnected");
    }
}
