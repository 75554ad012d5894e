/*
 * Builds the rows of a coin-pack purchase list from store product details. The constructor drops
 * pairs with no details, sorts the rest by the number after the first underscore of each product
 * id, and caches an inflater. getView reads that same number again as the coin amount, looks up a
 * bonus percentage in CoinShopConfig.coinPackPrices by product id, and shows base coins,
 * bonus-inclusive coins and the store price. Each row's bonus button is tinted from a fixed
 * yellow, with less green the nearer the row is to the top.
 */
package com.renmenex.blob.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenex.blob.Drawing.FancyButton;
import com.renmenex.blob.InAppItems.GPUtils.ProductDetails;
import com.renmenex.blob.Other.NumberFormatter;
import com.renmenex.blob.R;
import com.renmenex.blob.shop.CoinShopConfig;

import java.util.ArrayList;
import java.util.Collections;

public class BuyCoinsAdapter extends BaseAdapter {

    private final ArrayList<ProductDetails> items = new ArrayList<>();

    private final LayoutInflater inflater;
    private int highlightColor = Color.parseColor("#ffd900");

    public BuyCoinsAdapter(Context context, ArrayList<Pair<String, ProductDetails>> listItems) {
        for (Pair<String, ProductDetails> item : listItems) {
            if (item.second != null) this.items.add(item.second);
        }
        // The order is descending: for amounts 500 and 100 the comparator returns 100 - 500 =
        // -400, so the 500 pack comes first. An id with no underscore or a non-numeric second part
        // throws here, while the same parse in getView is caught.
        Collections.sort(items, (o1, o2) -> {
            String o1String = o1.getProductId().split("_")[1];
            int o1Int = Integer.parseInt(o1String);
            String o2String = o2.getProductId().split("_")[1];
            int o2Int = Integer.parseInt(o2String);
            return o2Int - o1Int;
        });
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public ProductDetails getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in its tag, so findViewById runs only when a
        // row is first inflated.
        CoinViewHolder holder;
        View vi = convertView;
        if (convertView == null) {
            holder = new CoinViewHolder();
            vi = inflater.inflate(R.layout.buy_coins_list_item, parent, false);
            holder.priceView = (TextView) vi
                    .findViewById(R.id.tv_price);
            holder.bonusButton = (FancyButton) vi
                    .findViewById(R.id.btn_bonus_rate);
            holder.bonusPriceView = (TextView) vi
                    .findViewById(R.id.tv_bonus_price);
            holder.currencyPriceView = (TextView) vi
                    .findViewById(R.id.tv_currency_price);
            vi.setTag(holder);
        } else
            holder = (CoinViewHolder) vi.getTag();

        ProductDetails item = items.get(position);

        // If the id does not parse, coinCount stays 0, the bonus total shows 0, and priceView
        // keeps whatever text a recycled row last had.
        int coinCount = 0;
        try {
            String amount = item.getProductId().split("_")[1];
            coinCount = Integer.parseInt(amount);
            holder.priceView.setText(NumberFormatter.getFormatter().format(coinCount));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Integer bonusRate = CoinShopConfig.coinPackPrices.get(item.getProductId());
        holder.bonusButton.getTextViewObject().setTypeface(null, Typeface.BOLD);
        holder.bonusButton.setText("+ " + bonusRate + "%");

        // A rate of 20 gives 1.2, so a 500-coin pack shows 600 as its bonus total.
        float bonusMultiplier = (bonusRate / 100f) + 1;
        holder.bonusPriceView.setText(NumberFormatter.getFormatter().format(coinCount * bonusMultiplier));
        holder.currencyPriceView.setText(item.getPrice());
        int colorRed = Color.red(highlightColor);
        int colorGreen = Color.green(highlightColor);
        int colorBlue = Color.blue(highlightColor);
        // level shrinks toward the bottom: with 5 items, position 0 gives 6 and position 4 gives
        // 2, so green drops from 217 by 84 and by 28, and the top row is darkest.
        int level = getCount() - position + 1;
        int adjustStep = 14;
        int adjustedColor = Color.rgb(colorRed, colorGreen - (adjustStep * level), colorBlue);
        holder.bonusButton.setBackgroundColor(adjustedColor);

        return vi;
    }

    private static class CoinViewHolder {
        TextView priceView, bonusPriceView, currencyPriceView;
        FancyButton bonusButton;
    }
}
