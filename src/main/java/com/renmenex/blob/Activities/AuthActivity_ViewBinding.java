/*
 * Connects AuthActivity's annotated fields to the views of its inflated layout.
 * ButterKnife.bind(this) in AuthActivity.onCreate looks up this class by its name and calls the
 * constructor. The constructor finds each view by id under the given root and assigns it straight
 * to the target's field.
 */
package com.renmenex.blob.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmenex.blob.Drawing.ExperienceView;
import com.renmenex.blob.R;

public class AuthActivity_ViewBinding implements Unbinder {
    /**
     * Each lookup throws when its id is absent; the typed lookups also throw when the view has
     * another class. The quoted text names the field in that error.
     */
    public AuthActivity_ViewBinding(AuthActivity target, View view) {
        // Untyped lookup, so any View subclass is accepted here.
        target.updateIndicator = Utils.findRequiredView(view, R.id.update_indicator, "field 'updateIndicator'");
        target.ivProfilePictureView = Utils.findRequiredViewAsType(view, R.id.profilePicture, "field 'ivProfilePictureView'", ImageView.class);
        target.tvUserName = Utils.findRequiredViewAsType(view, R.id.user_name, "field 'tvUserName'", TextView.class);
        target.ivMyUserInfoIcon = Utils.findRequiredViewAsType(view, R.id.my_user_info_icon, "field 'ivMyUserInfoIcon'", ImageView.class);
        target.btnLogin = Utils.findRequiredViewAsType(view, R.id.btn_fb_login, "field 'btnLogin'", Button.class);
        target.btnClose = Utils.findRequiredViewAsType(view, R.id.btn_close, "field 'btnClose'", Button.class);
        target.expView = Utils.findRequiredViewAsType(view, R.id.exp_progress, "field 'expView'", ExperienceView.class);
        target.ivUserRoleMark = Utils.findRequiredViewAsType(view, R.id.iv_role_mark, "field 'ivUserRoleMark'", ImageView.class);
        target.ivVipMark = Utils.findRequiredViewAsType(view, R.id.iv_vip_mark, "field 'ivVipMark'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The binding keeps no references to release.
    }
}
