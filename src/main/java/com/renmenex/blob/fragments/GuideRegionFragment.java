/*
 * An intro slide where the user picks a game region from a radio group. Each pick is stored in
 * AppController, reported to Analytics, and may close the guide at once. While the slide's view
 * exists, a PingMonitor shows delays for NA, EU and AS in a container, and it is stopped when the
 * view is torn down. The slide policy keeps the user on this page until some region button is
 * checked.
 */
package com.renmenex.blob.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.renmenex.blob.Activities.GuideActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.PingMonitor;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.R;
import com.renmenex.blob.utils.Analytics;

public class GuideRegionFragment extends Fragment implements ISlidePolicy {

    private RadioGroup regionGroup;
    private PingMonitor regionDelays;

    @Override
    public boolean isPolicyRespected() {
        // RadioGroup reports -1 when nothing is checked, so the slide counts as done once any
        // button has been picked. regionGroup is only assigned in onCreateView, so this relies on
        // the view having been created.
        return regionGroup.getCheckedRadioButtonId() != -1;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        // Do nothing
    }

    public GuideRegionFragment() {

    }

    /**
     * Maps the checked id to a Region. rb_as gives AS and rb_na gives NA. Any other id falls back
     * to EU, including the EU button itself and -1 from a cleared group.
     */
    private void selectRegion(final RadioGroup group, final int checkedId) {
        Region region = Region.EU;
        switch (checkedId) {
            case R.id.rb_as:
                region = Region.AS;
                break;
            case R.id.rb_na:
                region = Region.NA;
                break;
        }
        AppController.getInstance().setRegion(region);
        Analytics.trackEvent("GuideFragRegion", "select", region.toString());
        // When the analytics flag is set, the whole guide ends here through the hosting
        // GuideActivity. The cast assumes the slide lives in that activity.
        if (Analytics.shouldFinishGuideAfterRegion()) {
            ((GuideActivity) getActivity()).onDonePressed(this);
        }
    }

    public static GuideRegionFragment newInstance() {
        GuideRegionFragment fragment = new GuideRegionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.guide_frag_regions_slide, container, false);
        regionGroup = rootView.findViewById(R.id.radio_group);
        LinearLayout delaysContainer = rootView.findViewById(R.id.ll_delays_container);
        regionGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> selectRegion(group, checkedId));
        // A new monitor is made for each view, and onDestroyView stops it, so a recreated view
        // gets a fresh one.
        regionDelays = new PingMonitor(delaysContainer, new Region[]{Region.NA, Region.EU, Region.AS});
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the monitor built in onCreateView so it does not keep working after its container
        // is gone.
        regionDelays.stop();
    }

}
