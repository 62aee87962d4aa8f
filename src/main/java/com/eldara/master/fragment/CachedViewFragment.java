/*
 * Builds the detail view of a pushed question once, filling in the asker's name and the question
 * text from the serialized "data" argument. Every later onCreateView hands back that same view.
 */
package com.eldara.master.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldara.master.R;
import com.loopj.http.entity.PushQuestionData;

/**
 * The detail page of a pushed question (arguments "data" = PushQuestionData): the asker and the
 * whole question. Its view is made once and kept.
 */
public class CachedViewFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and fills the view. A later call reuses it and first
        // removes it from any old parent, because a view can have only one parent and the
        // container adds the returned view again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cached_view, container, false);
            // The arguments must be set before the view is first built. A null or empty payload
            // leaves the texts as the layout has them.
            PushQuestionData data = (PushQuestionData) getArguments().getSerializable("data");
            if (data != null && data.getResult() != null) {
                PushQuestionData.PushQuestionResult result = data.getResult();
                if (result.getUser() != null)
                    ((TextView) rootView.findViewById(R.id.tv_user_name)).setText(result.getUser().getUser_name());
                if (result.getQuestion() != null)
                    ((TextView) rootView.findViewById(R.id.tv_content)).setText(result.getQuestion().getQuestion_content());
            }
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }
}
