/*
 * Parses a gender string and renders each constant as localized text.
 */
package com.renmenex.blob.Models;

import com.renmenex.blob.AppController;
import com.renmenex.blob.R;

public enum Gender {
    MALE,FEMALE,UNKNOWN;
    public static Gender fromString(String gender){
        // Matching is exact and case-sensitive, so "Male" gives UNKNOWN.
        switch (gender){
            case "male":
                return  MALE;
            case "female":
                return FEMALE;
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        // MALE shows index 0 of the sex array and FEMALE index 1; UNKNOWN skips the array and
        // shows "-".
        String[] values = AppController.getAppContext().getResources().getStringArray(R.array.sex);
        switch (this){
            case FEMALE:
                return  values[1];
            case MALE:
                return  values[0];
            case UNKNOWN:
                return "-";
        }
        // Each of the three constants returns above, so this line is not reached.
        return null;

    }
}
