/*
 * Binds BuyCoinsActivity's coin counter and product list by id from the root view into its
 * package-private fields; Utils.findRequiredViewAsType throws, naming the field, if either view is
 * missing or of another type.
 */
package com.renmenex.blob.Activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmenex.blob.R;

public class BuyCoinsActivity_ViewBinding implements Unbinder {
    public BuyCoinsActivity_ViewBinding(BuyCoinsActivity target, View view) {
        target.tvCoins = Utils.findRequiredViewAsType(view, R.id.coins_value, "field 'tvCoins'", TextView.class);
        target.listView = Utils.findRequiredViewAsType(view, R.id.listView, "field 'listView'", ListView.class);
    }

    @Override
    public void unbind() {
        // The binding keeps no references to release.
    }
}
