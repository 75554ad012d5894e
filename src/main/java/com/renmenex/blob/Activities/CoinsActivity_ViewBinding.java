/*
 * Binds CoinsActivity's layout views to its @BindView fields. ButterKnife.bind(this) in the
 * activity builds this object, and its constructor looks up each id in the given view and assigns
 * the result to the matching field. findRequiredViewAsType throws when a view is missing or has
 * the wrong type, and its message names the field, so any id renamed in the layout must be renamed
 * here too. unbind drops the reference to the activity.
 */
package com.renmenex.blob.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmenex.blob.R;

import com.renmenex.blob.Drawing.FancyButton;

public class CoinsActivity_ViewBinding implements Unbinder {
    private CoinsActivity target;

    public CoinsActivity_ViewBinding(CoinsActivity target, View view) {
        this.target = target;

        target.tvCoins = Utils.findRequiredViewAsType(view, R.id.coins_value, "field 'tvCoins'", TextView.class);
        target.btnBuyCoins = Utils.findRequiredViewAsType(view, R.id.btn_buy_coins, "field 'btnBuyCoins'", FancyButton.class);
        target.btnMassBoost_x2 = Utils.findRequiredViewAsType(view, R.id.btn_mass_boost_x2, "field 'btnMassBoost_x2'", FancyButton.class);
        target.btnMassBoost_x3 = Utils.findRequiredViewAsType(view, R.id.btn_mass_boost_x3, "field 'btnMassBoost_x3'", FancyButton.class);
        target.btnExpBoost_x1_5 = Utils.findRequiredViewAsType(view, R.id.btn_exp_boost_x1_5, "field 'btnExpBoost_x1_5'", FancyButton.class);
        target.btnExpBoost_x2 = Utils.findRequiredViewAsType(view, R.id.btn_exp_boost_x2, "field 'btnExpBoost_x2'", FancyButton.class);
        target.btnFreeCoins = Utils.findRequiredViewAsType(view, R.id.btn_free_coins, "field 'btnFreeCoins'", FancyButton.class);
        target.coinsContainer = Utils.findRequiredViewAsType(view, R.id.coins_container, "field 'coinsContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        target = null;
    }
}
