/*
 * Binds PreLoginActivity's views and click handlers to a source view tree, and releases them again
 * in unbind. The constructor looks up three fields and three clickable views, and keeps each
 * clickable view so unbind can remove its listener later. unbind may run only once after
 * construction, because a second call throws.
 */
package net.prilevel.app.ui.login.view;

import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity_ViewBinding;

public class PreLoginActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Non-null only between construction and the first unbind; null marks the bindings as cleared.
     */
    private PreLoginActivity target;
    /**
     * Kept so unbind can detach the listener set in the constructor; the same holds for the two
     * fields below.
     */
    private View phoneView;
    private View facebookView;
    private View googleView;

    public PreLoginActivity_ViewBinding(PreLoginActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surface, "field 'surfaceView'", SurfaceView.class);
        target.staticBg = Utils.findRequiredView(source, R.id.static_bg, "field 'staticBg'");
        target.tvUserPolicy = Utils.findRequiredViewAsType(source, R.id.tv_user_policy, "field 'tvUserPolicy'", TextView.class);
        // If the id is absent from the layout, the lookup throws and names the missing binding
        // using this description.
        view = Utils.findRequiredView(source, R.id.tv_phone, "method 'onPhoneClick'");
        phoneView = view;
        // The debounced listener forwards to the activity's handler, so a rapid repeat tap does
        // not call onPhoneClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPhoneClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.deal_with_facebook, "method 'onFbClick'");
        facebookView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFbClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.deal_with_google, "method 'onGoogleClick'");
        googleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGoogleClick();
            }
        });
    }

    @Override
    public void unbind() {
        PreLoginActivity target = this.target;
        // Target is read and nulled before anything else, so a second unbind fails fast instead of
        // clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.surfaceView = null;
        target.staticBg = null;
        target.tvUserPolicy = null;

        phoneView.setOnClickListener(null);
        phoneView = null;
        facebookView.setOnClickListener(null);
        facebookView = null;
        googleView.setOnClickListener(null);
        googleView = null;

        // The base class bindings are released last, after this class's own.
        super.unbind();
    }
}
