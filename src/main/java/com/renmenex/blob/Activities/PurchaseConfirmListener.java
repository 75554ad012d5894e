package com.renmenex.blob.Activities;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Models.RewardType;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.R;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.utils.Toaster;

/**
 * OK in CoinsActivity's purchase dialog. Free coins are earned by watching a rewarded video (the
 * server grants them when it ends); a booster is bought from the server for coins.
 */
class PurchaseConfirmListener implements SweetAlertDialog.OnSweetClickListener {
    private final CoinsActivity activity;
    private final ShopItem item;

    PurchaseConfirmListener(CoinsActivity activity, ShopItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(SweetAlertDialog dialog) {
        dialog.dismissWithAnimation();
        if (item.type == RewardType.FREECOINS) {
            activity.adLoading = false;
            activity.progressDialog.show();
            activity.loadRewardAd();
        } else {
            ServerApi.buyItem(item.id, msg -> {
                Toaster.showText(String.format(activity.getString(R.string.bought_succeed), item.name), 1);
                return true;
            });
        }
    }
}
