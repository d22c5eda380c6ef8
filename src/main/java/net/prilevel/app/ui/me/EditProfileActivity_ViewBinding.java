/*
 * Wires EditProfileActivity to its layout. The constructor looks up each required view, assigns it
 * to the activity's field, and attaches debouncing click listeners that call the activity's
 * handlers. Both the avatar area (start_rlt) and camera_layout route to onAvatarClick, next_tv
 * routes to onSaveAvatarClick, and skip routes to skip. Views with listeners are kept in fields so
 * unbind can detach them; unbind nulls the target first, so a second call throws.
 */
package net.prilevel.app.ui.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity_ViewBinding;
import net.prilevel.app.widget.FrescoImageView;

public class EditProfileActivity_ViewBinding extends BaseActivity_ViewBinding {
  private EditProfileActivity target;

  /**
   * Held only so unbind can remove the click listeners; the activity's own fields are cleared
   * separately.
   */
  private View avatarClickView;
  private View cameraClickView;
  private View saveAvatarView;
  private View skipView;

  public EditProfileActivity_ViewBinding(EditProfileActivity target, View source) {
    super(target, source);
    this.target = target;

    // findRequiredViewAsType throws for a missing or wrongly typed view, with the quoted field
    // name in its message.
    target.mAvatarImage = Utils.findRequiredViewAsType(source, R.id.avatar_img, "field 'mAvatarImage'", FrescoImageView.class);
    target.avatarImg = Utils.findRequiredViewAsType(source, R.id.start_img, "field 'avatarImg'", ImageView.class);
    target.avatarLoadingImg = Utils.findRequiredViewAsType(source, R.id.register_start_loading_img, "field 'avatarLoadingImg'", ImageView.class);
    target.cameraImg = Utils.findRequiredViewAsType(source, R.id.camera_img, "field 'cameraImg'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.login_title_tv, "field 'titleTv'", TextView.class);
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.login_content_tv, "field 'contentTv'", TextView.class);
    target.btnTv = Utils.findRequiredViewAsType(source, R.id.login_btn_tv, "field 'btnTv'", TextView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.avatar_rlt, "field 'rootLayout'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.start_rlt, "method 'onAvatarClick'");
    avatarClickView = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a double tap
    // opens one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onAvatarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_layout, "method 'onAvatarClick'");
    cameraClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onAvatarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_tv, "method 'onSaveAvatarClick'");
    saveAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onSaveAvatarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip, "method 'skip'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.skip();
      }
    });
  }

  @Override
  public void unbind() {
    EditProfileActivity target = this.target;
    // The target doubles as a bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarImage = null;
    target.avatarImg = null;
    target.avatarLoadingImg = null;
    target.cameraImg = null;
    target.titleTv = null;
    target.contentTv = null;
    target.btnTv = null;
    target.rootLayout = null;

    // Listeners are removed so the views no longer hold references back to the activity.
    avatarClickView.setOnClickListener(null);
    avatarClickView = null;
    cameraClickView.setOnClickListener(null);
    cameraClickView = null;
    saveAvatarView.setOnClickListener(null);
    saveAvatarView = null;
    skipView.setOnClickListener(null);
    skipView = null;

    super.unbind();
  }
}
