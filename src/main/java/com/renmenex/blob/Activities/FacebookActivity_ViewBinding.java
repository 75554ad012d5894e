/*
 * Binds FacebookActivity's layout views to its @BindView fields. ButterKnife.bind(this) in the
 * activity creates this object, and the constructor assigns each field from the view with the
 * matching id. findRequiredView and findRequiredViewAsType throw when a view is missing or has the
 * wrong type, and the message names the field. unbind here does nothing.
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

public class FacebookActivity_ViewBinding implements Unbinder {
    private FacebookActivity target;

    public FacebookActivity_ViewBinding(FacebookActivity target, View view) {
        this.target = target;

        // updateIndicator is a plain View, so it is looked up without a type check.
        target.updateIndicator = Utils.findRequiredView(view, R.id.update_indicator, "field 'updateIndicator'");
        target.ivProfilePictureView = Utils.findRequiredViewAsType(view, R.id.profilePicture, "field 'ivProfilePictureView'", ImageView.class);
        target.tvUserName = Utils.findRequiredViewAsType(view, R.id.user_name, "field 'tvUserName'", TextView.class);
        target.ivMyUserInfoIcon = Utils.findRequiredViewAsType(view, R.id.my_user_info_icon, "field 'ivMyUserInfoIcon'", ImageView.class);
        target.btnLogin = Utils.findRequiredViewAsType(view, R.id.btn_fb_login, "field 'btnLogin'", Button.class);
        target.btnClose = Utils.findRequiredViewAsType(view, R.id.btn_close, "field 'btnClose'", Button.class);
        target.expView = Utils.findRequiredViewAsType(view, R.id.exp_progress, "field 'expView'", ExperienceView.class);
    }

    @Override
    public void unbind() {
    }
}
