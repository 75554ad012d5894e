package com.renmenex.blob.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renmenex.blob.R;
import com.renmenex.blob.utils.Analytics;

public class GuideSlideFragment extends Fragment {
    private int imageRes;//icon of the guide slide
    private String text;//text of the guide slide
    /**
     * May be null; then the text gets no click handler.
     */
    private String link;//link to be opened, if user clicks the text

    /**
     * method to redirect user to needed link
     *
     * @param view
     */
    private void openLink(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        getActivity().startActivity(intent);
        // The link itself is logged as the event value.
        Analytics.logEvent("guide2", "click", link);
    }

    /**
     * @param text     - main text of page
     * @param drawable - actual page icon
     * @param link     - link to be opened after clicking the text
     * @return
     */
    public static GuideSlideFragment newInstance(String text, int drawable, String link) {
        GuideSlideFragment fragment = new GuideSlideFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putInt("drawable", drawable);
        args.putString("link", link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without arguments the fields keep their defaults: imageRes 0, text and link null.
        if (getArguments() != null && getArguments().size() != 0){
            imageRes = getArguments().getInt("drawable");
            text = getArguments().getString("text");
            link = getArguments().getString("link");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.guide_frag_slide,container, false);
        TextView title=v.findViewById(R.id.title);
        ImageView image = v.findViewById(R.id.image);
        image.setImageResource(imageRes);
        // The text is parsed as HTML, so any markup in it is rendered rather than shown literally.
        title.setText(Html.fromHtml(text));
        // Only slides with a link are clickable.
        if(link!=null){
            title.setClickable(true);
            title.setOnClickListener(view->openLink(view));
        }
        return v;
    }
}
