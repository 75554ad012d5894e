/*
 * Gson target for the Graph profile response. Fields are filled by reflection from the JSON keys
 * named in each annotation, and toString is the only way the class exposes them.
 */
package com.renmenex.blob.Socials;

import com.google.gson.annotations.SerializedName;

public class FacebookProfile {
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("gender")
    private String gender;
    @SerializedName("first_name")
    private String firstName;
    /**
     * The "id" key is read as a long, so a non-numeric id makes Gson fail to parse the body.
     */
    @SerializedName("id")
    private long userId;
    @SerializedName("locale")
    private String locale;
    @SerializedName("name")
    private String name;

    @Override
    public String toString() {
        return "FacebookProfile{" +
                "birthday='" + birthday + '\'' +
                ", gender='" + gender + '\'' +
                ", first_name='" + firstName + '\'' +
                ", id='" + userId + '\'' +
                ", locale='" + locale + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
