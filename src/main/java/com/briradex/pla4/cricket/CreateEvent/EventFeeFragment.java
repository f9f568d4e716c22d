/*
 * Edits the fee part of the event being created. It loads the basic-data JSON from the data
 * manager and fills the form from its "fee" object. When Add is pressed, it writes the form back
 * into that object and hands the whole JSON to the data manager. The country and currency are kept
 * in fields: loadFee sets them from saved data or from the user's country, and setCurrency
 * overwrites them. Add and back both replace create_container with BasicDataFragment. loadFee must
 * run after every view and the radio listener are bound, because it writes into them.
 */
package com.briradex.pla4.cricket.CreateEvent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.CountryPicker;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFeeFragment extends BaseFragment {

    RelativeLayout currencyLayout;
    TextView currencyText;
    EditText amountEdit;
    RadioGroup perGroup;
    EditText termsEdit;
    RelativeLayout addButton;

    /**
     * Defaults that apply only until loadFee or setCurrency replaces them; per stays "event"
     * unless the radio group reports another choice.
     */
    String country = "UnitedStates";
    String currency = "$";
    String per = "event";

    /**
     * Basic-data JSON read once when the view is created; Add puts the updated fee into it and
     * passes the whole object back to the data manager.
     */
    JSONObject eventJson;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created from getScorecardBasicData, so that object must hold a "fee" object with a "status"
        // key, or loadFee and Add fail.
        View rootView = inflater.inflate(R.layout.event_fee, container, false);
        setElevation((RelativeLayout) rootView.findViewById(R.id.app_bar));

        eventJson = getDataManager().getScorecardBasicData();

        currencyLayout = (RelativeLayout) rootView.findViewById(R.id.currency_layout);
        currencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker inside create_container; nothing here reads its result, so the
                // chosen pair has to arrive through setCurrency.
                final CountryPicker country_picker = new CountryPicker(requireActivity(), getFragmentManager());
                country_picker.showPicker(R.id.create_container);
            }
        });

        currencyText = (TextView) rootView.findViewById(R.id.currency);
        amountEdit = (EditText) rootView.findViewById(R.id.amount);
        termsEdit = (EditText) rootView.findViewById(R.id.terms_and_conditions);

        addButton = (RelativeLayout) rootView.findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add goes ahead only when both fields are non-empty; length is not trimmed, so
                // text made only of spaces counts as filled.
                if (!(amountEdit.length() == 0 || termsEdit.length() == 0)) {
                    try {
                        JSONObject fee = eventJson.getJSONObject("fee");
                        // status "yes" is the flag that makes loadFee restore these values next
                        // time instead of deriving them from the user's country.
                        fee.put("status", "yes");
                        fee.put("country", country);
                        fee.put("currency", currency);
                        fee.put("per", per);
                        fee.put("amount", amountEdit.getText().toString());
                        fee.put("terms_and_conditions", termsEdit.getText().toString());

                        // getJSONObject returned the nested object itself, so this put stores it
                        // again under the same key; the changes are already in eventJson.
                        eventJson.put("fee", fee);
                        getDataManager().setBasicDataAndSchedulingBasicData(eventJson);
                        // Navigation happens only after the save; on a JSONException the screen
                        // stays as it is and only a stack trace is printed.
                        getFragmentManager().beginTransaction().replace(R.id.create_container, new BasicDataFragment()).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Amount is checked first, so when both fields are empty only the amount toast
                    // appears.
                    if (amountEdit.length() == 0) {
                        showToast("Please Give Amount");
                    } else if (termsEdit.length() == 0) {
                        showToast("Please Give Terms & Conditions");
                    }
                }
            }
        });
        ((FrameLayout) rootView.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        perGroup = (RadioGroup) rootView.findViewById(R.id.per);
        perGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than R.id.event, including -1 after a cleared check, maps
                // to "match".
                if (i == R.id.event) {
                    per = "event";
                } else {
                    per = "match";
                }
            }
        });

        // Runs after the per listener is set, so perGroup.check inside loadFee goes through that
        // listener and updates per to the restored choice.
        loadFee();

        getDataManager().setCurrentPage("EventFee");
        return rootView;
    }

    public void setCurrency(String currency, String country) {
        this.country = country;
        this.currency = currency;

        // Display form is the currency, a space, then the country: the defaults would give "$
        // UnitedStates". loadFee builds the same form.
        String currencyAndCountry = currency + " " + this.country;
        currencyText.setText(currencyAndCountry);

        Logger.logInfo("ada", currency + country);
    }

    public void loadFee() {
        try {
            JSONObject fee = eventJson.getJSONObject("fee");
            // A missing "fee", "status" or other key throws JSONException, which is caught below
            // and leaves the defaults and empty fields in place.
            if (fee.get("status").toString().equals("yes")) {
                country = fee.get("country").toString();
                currency = fee.get("currency").toString();
                String currencyAndCountry = currency + " " + country;
                currencyText.setText(currencyAndCountry);
                amountEdit.setText(fee.get("amount").toString());
                termsEdit.setText(fee.get("terms_and_conditions").toString());
                if (fee.get("per").toString().equals("event")) {
                    perGroup.check(R.id.event);
                } else {
                    perGroup.check(R.id.match);
                }

            } else {
                // With no saved fee, the country comes from the stored user JSON and the picker
                // maps it to a currency; amount, terms and per keep their layout values.
                country = new JSONObject(getDataManager().getUserJson()).getString("country");
                final CountryPicker country_picker = new CountryPicker(requireActivity(), getFragmentManager());
                currency = country_picker.currencyFor(country);

                String currencyAndCountry = currency + " " + country;
                currencyText.setText(currencyAndCountry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void goBack() {
        // Same transaction that Add commits, but without saving the form.
        getFragmentManager().beginTransaction().replace(R.id.create_container, new BasicDataFragment()).commit();
    }
}
