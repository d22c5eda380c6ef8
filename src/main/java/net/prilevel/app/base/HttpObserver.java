/*
 * Turns server replies and failures into onSuccess and onFail callbacks. onNext reads the code of
 * an HttpResult item: 200 goes to onSuccess, 501 to onOtherFail, 10001 posts a LogoutEvent, and
 * other codes reach onFail unless onEspecialErrorAndIntercept returns true. onError maps the
 * throwable to a message with getErrorMsg, and an HTTP 440, direct or as a NullPointerException's
 * cause, posts a LogoutEvent. Exceptions thrown by the callbacks are printed and swallowed.
 */
package net.prilevel.app.base;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.reactivex.observers.DisposableObserver;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import net.prilevel.app.R;
import net.prilevel.app.app.App;
import net.prilevel.app.entry.HttpResult;

import okhttp3.ResponseBody;

import events.LogoutEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;
import retrofit2.Response;

public abstract class HttpObserver<T> extends DisposableObserver<T> {

    /**
     * Read from App.instance when each observer is constructed, so App.instance must be set before
     * any observer exists.
     */
    public final String ERROR_MSG = App.instance.getString(R.string.error_common);

    /**
     * Returns "unknown" for null or unrecognized throwables. An HTTP error body is parsed as
     * HttpResult: {"message":"Bad input"} gives "Bad input", a body that fails to read or parse
     * gives ERROR_MSG, and an empty body leaves "unknown" because Gson yields null. Returns null
     * after a 440 token error.
     */
    private String getErrorMsg(Throwable e) {
        String msg = "unknown";
        if (e != null) {
            if (e instanceof HttpException) {
                HttpException httpException = (HttpException) e;
                if (httpException.code() == 440) {
                    onTokenError(e);
                    return null;
                }
                Response response = httpException.response();
                if (response != null) {
                    ResponseBody resPonseBody = response.errorBody();
                    if (resPonseBody != null) {
                        try {
                            String errorMsg = resPonseBody.string();
                            HttpResult err = (new Gson()).fromJson(errorMsg, HttpResult.class);
                            if (err != null) {
                                msg = err.message;
                            }
                        } catch (Exception e1) {
                            msg = ERROR_MSG;
                        }
                    }
                }
            } else if (e instanceof SocketException) {
                msg = "Network Error";
            } else if (e instanceof SocketTimeoutException) {
                msg = "Network Timeout";
            } else if (e instanceof UnknownHostException) {
                msg = "Unknown Host";
            } else if (e instanceof JsonParseException) {
                msg = "Server Response Error";
            } else if (e instanceof NullPointerException) {
                // A NullPointerException caused by a 440 HttpException takes the same token path.
                // One that carries another error, as a null fallback item wraps it, gives that
                // error's message.
                Throwable sub_e = ((NullPointerException) e).getCause();
                if (sub_e instanceof HttpException) {
                    if (((HttpException) sub_e).code() == 440) {
                        onTokenError(e);
                        return null;
                    }
                }
                msg = sub_e != null ? getErrorMsg(sub_e) : ERROR_MSG;
            }
        }
        return msg;
    }

    private void onTokenError(Throwable e) {
        // Type 0 marks a token error, while the 10001 reply posts type 1 with the server message.
        LogoutEvent logoutEvent = new LogoutEvent(0);
        EventBus.getDefault().post(logoutEvent);
    }

    @Override
    public void onError(Throwable e) {
        try {
            // After a token error getErrorMsg returns null, and onFail receives that null.
            String msg = getErrorMsg(e);
            onFail(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNext(T t) {
        try {
            // Items that are not HttpResult are ignored, so no callback runs for them.
            if (t instanceof HttpResult) {
                HttpResult result = ((HttpResult) t);
                switch (result.code) {
                    case 200:
                        this.onSuccess(t);
                        break;
                    case 501:
                        this.onOtherFail(result.message);
                        break;
                    case 10001:
                        LogoutEvent logoutEvent = new LogoutEvent(1, result.message);
                        EventBus.getDefault().post(logoutEvent);
                        break;
                    default:
                        if (!onEspecialErrorAndIntercept(result)) {
                            this.onFail(result.message);
                        }
                        break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拦截该返回码错误
     */
    public boolean onEspecialErrorAndIntercept(HttpResult<Object> result) {
        // By default nothing is intercepted, so every code other than 200, 501 and 10001 reaches
        // onFail; returning true handles the code instead.
        return false;
    }

    protected abstract void onSuccess(T t);

    protected abstract void onFail(String msg);

    public void onOtherFail(String msg) {

    }

    @Override
    public void onComplete() {

    }
}
