// Stand-in for AppIntro's ISlidePolicy (com.github.paolorotolo.appintro), not served for androidx.
package com.github.paolorotolo.appintro;

public interface ISlidePolicy {
    boolean isPolicyRespected();

    void onUserIllegallyRequestedNextPage();
}
