/*
 * Fragment showing the rating bar, starting it at a default rating from resources and writing
 * every rating change into the injected Feedback.
 */
package com.norvavo.android.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvavo.android.R;
import com.norvavo.android.inject.Injector;

public class FeedbackRatingFragment extends Fragment implements ApplauseRatingBar.RatingChangeListener {

    ApplauseRatingBar ratingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.applause_feedback_rating_fragment, container, false);

        int defaultRating = getResources().getInteger(R.integer.applause_default_rating);

        ratingBar = (ApplauseRatingBar) view.findViewById(R.id.applause_rating_bar);
        // The listener is set before setRating, so the default rating also reaches the feedback.
        ratingBar.setOnRatingBarChangeListener(this);
        ratingBar.setRating(defaultRating);

        return view;
    }

    @Override
    public void onRatingChanged(int rating) {
        // Fetches Feedback from the Injector on each change.
        Injector.get().getFeedback().rating = rating;
    }

}
