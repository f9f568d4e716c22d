/*
 * Shows and edits the user's notification preferences: a master switch plus tone, vibrate and
 * light switches, all backed by one JSON object stored as a string. The object is parsed from the
 * user session on create and kept in notificationSettings. Each switch listener writes its key and
 * saves the whole object through the data manager. Turning the master switch on or off rebuilds
 * the object with all four keys set alike and enables or disables the sub-switches. Back replaces
 * the screen with NotificationsFragment.
 */
package com.briradex.pla4.cricket.Profile.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.briradex.pla4.cricket.Profile.NotificationsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.data.model.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsFragment extends BaseFragment {

    /**
     * Holds status, tone, vibrate and light, each "on" or "off". All four listeners share it; the
     * master listener replaces it with a new object, so the sub-listeners always write into
     * whichever instance is current.
     */
    JSONObject notificationSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_notification_settings, container, false);
        setElevation(v.findViewById(R.id.topbar));
        // If the stored string is not valid JSON or lacks any of the four keys, get throws and
        // control jumps to the catch at the end. No switch then gets a listener, but the back
        // button below is still wired.
        try {
            final Switch notificationsOnOff = v.findViewById(R.id.notiication_on_off);
            final Switch toneOnOff = v.findViewById(R.id.tone_on_off);
            final Switch vibrateOnOff = v.findViewById(R.id.vibrate_on_off);
            final Switch lightOnOff = v.findViewById(R.id.light_on_off);
            final UserSession userSession = getDataManager().getProfile();
            notificationSettings = new JSONObject(userSession.getNotificationSettings());
            // Only the exact string "on" counts as on; any other value reads as off. When status
            // is off, the sub-switches are unchecked and disabled whatever their own stored values
            // are.
            if (notificationSettings.get("status").toString().equals("on")) {
                notificationsOnOff.setChecked(true);
                if (notificationSettings.get("tone").toString().equals("on")) {
                    toneOnOff.setChecked(true);
                } else {
                    toneOnOff.setChecked(false);
                }
                if (notificationSettings.get("vibrate").toString().equals("on")) {
                    vibrateOnOff.setChecked(true);
                } else {
                    vibrateOnOff.setChecked(false);
                }
                if (notificationSettings.get("light").toString().equals("on")) {
                    lightOnOff.setChecked(true);
                } else {
                    lightOnOff.setChecked(false);
                }
            } else {
                notificationsOnOff.setChecked(false);
                toneOnOff.setChecked(false);
                toneOnOff.setEnabled(false);
                vibrateOnOff.setChecked(false);
                vibrateOnOff.setEnabled(false);
                lightOnOff.setChecked(false);
                lightOnOff.setEnabled(false);
            }
            // Listeners are attached only after the initial setChecked calls above, so loading the
            // saved state triggers no save.
            notificationsOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        // setChecked on a sub-switch fires its listener even when called from
                        // code. That listener writes into the old notificationSettings and saves it. The
                        // fresh object built below is saved last, so it is the final stored value.
                        toneOnOff.setChecked(true);
                        toneOnOff.setEnabled(true);
                        vibrateOnOff.setChecked(true);
                        vibrateOnOff.setEnabled(true);
                        lightOnOff.setChecked(true);
                        lightOnOff.setEnabled(true);
                        notificationSettings = new JSONObject();
                        try {
                            notificationSettings.put("status", "on");
                            notificationSettings.put("tone", "on");
                            notificationSettings.put("vibrate", "on");
                            notificationSettings.put("light", "on");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getDataManager().saveNotificationSettings(notificationSettings.toString());
                    } else {
                        // Mirrors the on branch. Disabling a switch does not stop setChecked from
                        // firing its listener, but a callback fires only on an actual change.
                        // Example: with tone already off and vibrate on, only the vibrate listener
                        // saves "off" into the old object, then the fresh all-off object is saved
                        // last.
                        toneOnOff.setEnabled(false);
                        toneOnOff.setChecked(false);
                        vibrateOnOff.setChecked(false);
                        vibrateOnOff.setEnabled(false);
                        lightOnOff.setChecked(false);
                        lightOnOff.setEnabled(false);
                        notificationSettings = new JSONObject();
                        try {
                            notificationSettings.put("status", "off");
                            notificationSettings.put("tone", "off");
                            notificationSettings.put("vibrate", "off");
                            notificationSettings.put("light", "off");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getDataManager().saveNotificationSettings(notificationSettings.toString());
                    }

                }
            });


            toneOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        if (isChecked) {
                            // The sub-switch listeners change one key in the shared notificationSettings and
                            // save the whole object. The other keys keep their current values.
                            notificationSettings.put("tone", "on");
                        } else {
                            notificationSettings.put("tone", "off");
                        }
                        // Saves on every toggle, including toggles made in code by the master
                        // listener.
                        getDataManager().saveNotificationSettings(notificationSettings.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });




            // Same pattern as tone, for the vibrate key.
            vibrateOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        if (isChecked) {
                            notificationSettings.put("vibrate", "on");
                        } else {
                            notificationSettings.put("vibrate", "off");
                        }
                        getDataManager().saveNotificationSettings(notificationSettings.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Same pattern as tone, for the light key.
            lightOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        if (isChecked) {
                            notificationSettings.put("light", "on");
                        } else {
                            notificationSettings.put("light", "off");
                        }
                        getDataManager().saveNotificationSettings(notificationSettings.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even when loading failed, so the screen is still recorded and back still works.
        getDataManager().setCurrentScreen("NotificationSettings");
        FrameLayout back = v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfile();
            }
        });
        return v;
    }

    /**
     * Returns to NotificationsFragment in profile_container. The transaction is committed without
     * a back-stack entry.
     */
    public void showProfile() {
        getFragmentManager().beginTransaction().replace(R.id.profile_container, new NotificationsFragment()).commit();
    }
}
