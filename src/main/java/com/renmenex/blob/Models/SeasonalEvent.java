/*
 * Defines seasonal events by a start and end day and month; NONE holds zero in all four fields.
 */
package com.renmenex.blob.Models;

public enum SeasonalEvent {
    NONE,
    HALLOWEEN (24,9 , 5,10)
    ;

    public final int startDay;
    public final int startMonth;
    public final int endDay;
    public final int endMonth;


    SeasonalEvent(){
        startDay=0; endDay=0;
        startMonth=0; endMonth=0;
    }
    /**
     * Arguments run start day, start month, end day, end month; new constants must keep that
     * order.
     */
    SeasonalEvent(int startDay, int startMonth,int endDay, int endMonth){
        this.startDay = startDay;
        this.startMonth = startMonth;
        this.endDay = endDay;
        this.endMonth = endMonth;
    }

}
