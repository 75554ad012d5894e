/*
 * Puts a score into a medal tier by upper bound and gives each tier an icon, a label resource, a
 * color and a description. Tiers after NO_CATEGORY must stay in ascending maxScore order, because
 * fromScore takes the first bound the score fits under.
 */
package com.renmenex.blob.Models;

import android.content.Context;
import android.graphics.Color;

import com.renmenex.blob.Other.NumberFormatter;
import com.renmenex.blob.R;

import java.util.Locale;

public enum MedalCategory {
    NO_CATEGORY(0, 0,0),
    UNDER_100(100, R.drawable.medal_100,R.string.gold),
    UNDER_5K(5000,  R.drawable.medal_5k,R.string.silver), 
    UNDER_15K(15000, R.drawable.medal_15k, R.string.bronze); 

    public final int maxScore;
    public final int iconRes;
    public final int labelRes;

    MedalCategory(int maxScore, int iconRes, int labelRes){
        this.maxScore = maxScore;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
    }

    public static MedalCategory fromScore(Integer score) {
        MedalCategory result = NO_CATEGORY;
        // Null and zero mean no medal; otherwise, for example, 50 gives UNDER_100, 101 gives
        // UNDER_5K, and 15001 passes every bound and gives NO_CATEGORY.
        if(score == null || score == 0) return result;
        MedalCategory[] values = values();
        for (int i = 1; i < values.length; i++) {
            if(score <= values[i].maxScore) {
                return values[i];
            }
        }

        return result;
    }

    public int getColor(Integer score){
        int alpha = 255, r = 0,g = 0, b= 0;
        switch (this){
            case NO_CATEGORY:
                r = g = b = 50;
                break;
            case UNDER_100:
                alpha = 255;
                r = 255;
                break;
            case UNDER_5K:
                // maxScore is this tier's 5000, so step is about 58.8 and red falls from 255 at
                // score 0 to 170 at 5000; score must be non-null in this case and the next.
                double step = (3 * maxScore) / 255.0 ;
                r =  (int) Math.max(255 - (score/step), 0);
                break;
            case UNDER_15K:
                step = (2 * maxScore) / 255.0 ;
                // With step at about 117.6, score 10000 gives 212 and 15000 gives 170, and the
                // same value sets both alpha and blue.
                int value =  (int) Math.max(255 - ((score-UNDER_5K.maxScore)/step), 0);
                alpha=b =value;

                break;
        }
        return Color.argb(alpha, r,g,b);
    }

    public String getDescription(Context context) {
        // The tier's name without "UNDER_" fills the second slot, for example "5K".
        return String.format( context.getString(R.string.medal_description),  context.getString(labelRes), toString().replace("UNDER_","")  );
    }

    public String formatScore( Integer score ) {
        if(score == null || score == 0 ) return "";
        // The result starts with a space, so 1500 becomes " (" plus the formatter's text plus ")".
        return String.format( Locale.ROOT, " (%s)", NumberFormatter.getFormatter().format( score ));
    }
}
