package com.renmenex.blob.Other;

import android.graphics.Color;

import com.renmenex.blob.Models.SeasonalEvent;
import com.renmenex.blob.Models.SkinCategory;
import com.renmenex.blob.game.Cell;
import com.renmenex.blob.game.SkinManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HalloweenHelper {
    private static int standardColor = Color.parseColor("#ff7c08");

    /**
     * Both bounds are exclusive and use the year of date, so the window cannot span a year end;
     * midnight on the start day itself is outside. With showsBaseSub true, halloweenStuff must also be
     * set.
     */
    public SeasonalEvent getActiveEvent(Date date, boolean showsBaseSub) {
        // Month is 0 indexed
        SeasonalEvent returnValue = SeasonalEvent.NONE;

        Calendar now = Calendar.getInstance();
        now.setTime(date);

        int year = now.get(Calendar.YEAR);

        GregorianCalendar startDate = new GregorianCalendar(year, SeasonalEvent.HALLOWEEN.startMonth, SeasonalEvent.HALLOWEEN.startDay);
        GregorianCalendar endDate = new GregorianCalendar(year, SeasonalEvent.HALLOWEEN.endMonth, SeasonalEvent.HALLOWEEN.endDay);
        if ((date.getTime() > startDate.getTimeInMillis()) && (date.getTime() < endDate.getTimeInMillis()) && (!showsBaseSub || GameSettings.halloweenStuff)) {
            returnValue = SeasonalEvent.HALLOWEEN;
        }

        return returnValue;
    }

    // Halloween skin for special cells during halloween
    public static void applyHalloweenSkin(Cell cell) {
        if (GameSettings.seasonalEvent == SeasonalEvent.HALLOWEEN) {
            if (cell.isSpecial) {
                String skinName;
                if (cell.isTinted) {
                    skinName = SkinConfig.mcNames[0];
                } else {
                    // e.g. id 7 with 3 pack names picks index 1.
                    skinName = SkinConfig.packNames[cell.id % SkinConfig.packNames.length];
                }

                SkinManager.getInstance().requestAtlas(cell, skinName, SkinCategory.SYSTEM);
                cell.hasSkin = true;
            }
        }
    }

}
