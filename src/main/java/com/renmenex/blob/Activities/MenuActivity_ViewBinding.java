/*
 * Assigns each of MenuActivity's @BindView fields from the given root view, found by id and cast
 * to the field's type. ButterKnife.bind(this) in MenuActivity reaches this constructor.
 * Utils.findRequiredViewAsType gets a field description for the error it raises when a required
 * view is missing or has the wrong type. The ids and types here must match the annotations in
 * MenuActivity and the views in its layout.
 */
package com.renmenex.blob.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmenex.blob.R;

public class MenuActivity_ViewBinding implements Unbinder {
  /**
   * Runs once, during the activity's bind call, and assigns every annotated field. A required
   * lookup that fails stops the binding with an error naming that field.
   */
  public MenuActivity_ViewBinding(MenuActivity activity, View view) {
    activity.gameModesSpinner = Utils.findRequiredViewAsType(view, R.id.game_mode_spinner, "field 'gameModesSpinner'", Spinner.class);
    activity.tvNickname = Utils.findRequiredViewAsType(view, R.id.et_nickname, "field 'tvNickname'", TextView.class);
    activity.tvIP = Utils.findRequiredViewAsType(view, R.id.tv_ip, "field 'tvIP'", TextView.class);
    activity.ivGetNewIp = Utils.findRequiredViewAsType(view, R.id.iv_get_new_ip, "field 'ivGetNewIp'", ImageView.class);
    activity.tvCoins = Utils.findRequiredViewAsType(view, R.id.coins_value, "field 'tvCoins'", TextView.class);
    activity.coinsContainer = Utils.findRequiredViewAsType(view, R.id.coins_container, "field 'coinsContainer'", LinearLayout.class);
    activity.ivMassBooster = Utils.findRequiredViewAsType(view, R.id.iv_mass_booster_mark, "field 'ivMassBooster'", ImageView.class);
    activity.tvMassBoosterValue = Utils.findRequiredViewAsType(view, R.id.mass_booster_value, "field 'tvMassBoosterValue'", TextView.class);
    activity.ivMassBoosterPlusMark = Utils.findRequiredViewAsType(view, R.id.mass_booster_plus_mark, "field 'ivMassBoosterPlusMark'", ImageView.class);
    activity.ivExpBooster = Utils.findRequiredViewAsType(view, R.id.iv_exp_booster_mark, "field 'ivExpBooster'", ImageView.class);
    activity.tvExpBoosterValue = Utils.findRequiredViewAsType(view, R.id.exp_booster_value, "field 'tvExpBoosterValue'", TextView.class);
    activity.ivExpBoosterPlusMark = Utils.findRequiredViewAsType(view, R.id.exp_booster_plus_mark, "field 'ivExpBoosterPlusMark'", ImageView.class);
    activity.ivBuyVip = Utils.findRequiredViewAsType(view, R.id.iv_buy_vip, "field 'ivBuyVip'", ImageView.class);
    activity.ivQuests = Utils.findRequiredViewAsType(view, R.id.iv_quests, "field 'ivQuests'", ImageView.class);
    activity.ivqComletedMark = Utils.findRequiredViewAsType(view, R.id.iv_q_completed_mark, "field 'ivqComletedMark'", ImageView.class);
    activity.ivPartners = Utils.findRequiredViewAsType(view, R.id.iv_partners, "field 'ivPartners'", ImageView.class);
    activity.tvHint = Utils.findRequiredViewAsType(view, R.id.tv_hint, "field 'tvHint'", TextView.class);
    activity.ivHexa = Utils.findRequiredViewAsType(view, R.id.iv_hexa, "field 'ivHexa'", ImageView.class);
    activity.ivSnake = Utils.findRequiredViewAsType(view, R.id.iv_snake, "field 'ivSnake'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
