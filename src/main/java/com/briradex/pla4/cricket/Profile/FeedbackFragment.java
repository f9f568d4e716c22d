/*
 * Collects a feedback type and text and posts them, with the user's name, email and id, to the
 * "feedback" endpoint. The spinner's first entry is a placeholder, and submission is refused while
 * it or an empty text is chosen. A "success" status shows thanks and resets the form, and the back
 * button replaces this screen with the app landing fragment.
 */
package com.briradex.pla4.cricket.Profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment{
    Spinner typeSpinner;
    EditText feedbackInput;
    JSONObject user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_improve,container,false);

        setElevation(rootView.findViewById(R.id.topbar));

        // Index 0 is the placeholder checked by the submit handler and restored by showThanks.
        String[] improve = {"Type", "Appreciation",  "Bug report","Feature Addition", "Abuse"};
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,improve);
        typeSpinner = (Spinner) rootView.findViewById(R.id.feedbacktype);
        typeSpinner.setAdapter(typeAdapter);
        feedbackInput = (EditText) rootView.findViewById(R.id.feedback);
        UserSession data = getDataManager().getProfile();
        try {
            // The session user is parsed once here and read by each submit.
            user = new JSONObject(data.getUserJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Button submit = (Button) rootView.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject feedback = new JSONObject();
                try {
                    // Refuses to send when the placeholder type is still chosen or the text is
                    // empty.
                    if (typeSpinner.getSelectedItem().toString().equals("Type") || feedbackInput.getText().toString().length() == 0) {
                        Toast.makeText(getActivity(),"Enter feedback",Toast.LENGTH_LONG).show();
                    } else {
                        feedback.put("name", user.get("name").toString());
                        // Either way the payload carries an email key, holding the stored value or
                        // an empty string.
                        if (!user.get("email").toString().equals("")){
                            feedback.put("email", user.get("email").toString());
                        } else {
                            feedback.put("email", "");
                        }
                        feedback.put("user_id", user.get("_id").toString());
                        feedback.put("type", typeSpinner.getSelectedItem().toString());
                        feedback.put("feedback", feedbackInput.getText().toString());
                        sendFeedback(feedback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        getDataManager().setCurrentScreen("Improve");
        FrameLayout back = (FrameLayout) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        return rootView;
    }

    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.profile_container,new AppLandingFragment()).commit();
    }

    public void showThanks() {
        Toast.makeText(getActivity(),"Thank you", Toast.LENGTH_LONG).show();
        feedbackInput.setText("");
        typeSpinner.setSelection(0);
    }

    /**
     * Posts without a connectivity check. The progress dialog is hidden on every callback path,
     * and a status other than "success" hides it without any message, leaving the form filled.
     */
    public void sendFeedback(final JSONObject feedback) {
        showProgressDialog();
        getConnectionTracker().post("feedback", feedback, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Only this status clears the form through showThanks.
                    if (result.get("status").toString().equals("success")) {
                        try {
                            showThanks();
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                    hideProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                }
            }

            @Override
            public void onError(String msg) {
                showRecheckInternetError();
                hideProgressDialog();
            }
        });
    }
}
