/*
 * Shows the member profile creation screen by inflating its layout into the container, with no
 * data binding or listeners.
 */
package com.briradex.pla4.cricket.Community.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briradex.pla4.cricket.R;

public class CreateMemberProfileFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_member_profile, container, false);
    }
}
