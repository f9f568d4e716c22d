/*
 * Runs the first step of changing the profile's mobile number: the user picks a country and enters
 * a number, the server checks it, and then OtpFragment opens. The starting country comes from the
 * device's default ISO code, whose display name is matched against a list loaded by
 * CountryDataLoader to fill the dial code and flag. A bottom-sheet picker with a search filter
 * lets the user choose another country; this updates countryCode and re-creates the formatting
 * text watcher so validation follows the new country. Send OTP validates the number locally and
 * posts its digits to verify_number. Only a reply type other than "old" moves on to OtpFragment,
 * with the digits and the dial code for countryCode.
 */
package com.briradex.pla4.cricket.Profile.friendsearch;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.LoginRegistration.CountryDataLoader;
import com.briradex.pla4.cricket.Util.DividerDecoration;
import com.briradex.pla4.cricket.network.ApiClient;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberFragment extends BaseFragment {
    /**
     * Used only as the Crashlytics log tag in the picker's error paths.
     */
    public String tag = "MobileNumber";
    RelativeLayout countryContainer;
    EditText mobileNumberInput;
    /**
     * Each element is read for its country, dial_code, iso and flag keys. The array starts empty
     * and is replaced by the loaded list in onCreateView.
     */
    JSONArray countries = new JSONArray();
    EditText dialCodeInput;
    ImageView flagView;
    TextView countryNameView;
    Button sendOtpButton;
    /**
     * Drives validation, number formatting and the dial code sent to OtpFragment; after
     * onCreateView it is changed only by the picker.
     */
    String countryCode;
    /**
     * Kept so it can be detached before a new one is attached; otherwise each country change would
     * stack another watcher on the field.
     */
    private TextWatcher textWatcher;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Declared as the base type; the search listener casts it to CountryAdapter to reach filter.
     */
    private RecyclerView.Adapter countryAdapter;
    private RecyclerView countryList;
    private BottomSheetDialog countryDialog;
    /**
     * Shared by the Send OTP button and the country row, which are told apart by view id.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View source) {
            switch (source.getId()) {
                case R.id.send_otp: {
                    if (!mobileNumberInput.getText().toString().equals("")) {
                        // Validation runs on the formatted text as typed, while the server
                        // receives only its digits, so (770) 090-0000 is sent as 7700900000.
                        if (isValidNumber()) {
                            showProgressDialog();
                            verifyNumber(mobileNumberInput.getText().toString().replaceAll("\\D", "").trim());
                        } else {
                            Toast.makeText(getActivity(), "Please Enter Valid Mobile Number", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please Enter Mobile Number", Toast.LENGTH_LONG).show();
                    }
                    break;
                }

                case R.id.country: {
                    showCountryPicker();
                    break;
                }
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_number, container, false);

        getDataManager().setCurrentScreen("SendOtp_changeM");

        TextView titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText("Change Mobile Number");

        countryContainer = (RelativeLayout) view.findViewById(R.id.country);
        countryContainer.setOnClickListener(onClickListener);

        sendOtpButton = (Button) view.findViewById(R.id.send_otp);
        sendOtpButton.setOnClickListener(onClickListener);

        countryNameView = (TextView) view.findViewById(R.id.country_name);
        mobileNumberInput = (EditText) view.findViewById(R.id.mobile_number);
        dialCodeInput = (EditText) view.findViewById(R.id.mdial_code);
        flagView = (ImageView) view.findViewById(R.id.flag);

        // The device's default region sets the starting country, named by that region's display
        // name in the default locale; GB gives United Kingdom in English.
        countryCode = com.msg91.sendotp.library.PhoneNumberUtils.getDefaultCountryIso(getActivity());
        String country = new Locale("", countryCode).getDisplayName();

        countryNameView.setText(country);

        CountryDataLoader countryDataLoader = new CountryDataLoader();
        countries = countryDataLoader.loadCountries(getActivity());

        String dialCode = "";
        // Linear search for the first entry whose country field equals the display name, ignoring
        // case. That entry's dial_code gets a plus, so 44 becomes +44. If no entry matches, the
        // dial code field stays empty, and a malformed entry is skipped by the catch while the
        // search continues.
        for (int i = 0, len = countries.length(); i < len; i++) {
            try {
                if (countries.getJSONObject(i).get("country").toString().toLowerCase().equals(country.toLowerCase())) {
                    dialCode = "+" + countries.getJSONObject(i).get("dial_code").toString();
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        dialCodeInput.setText(dialCode);

        CountryDataLoader flagLoader = new CountryDataLoader();
        // The flag is looked up by the lower-cased display name, separately from the dial code
        // search above.
        int flagResource = flagLoader.findFlagResource(getActivity(), country.toLowerCase());
        flagView.setImageResource(flagResource);


        // Attached only once the starting country is known, so formatting and validation use that
        // country from the first keystroke.
        setupTextWatcher(countryCode);


        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToProfile();

            }
        });

        return view;
    }

    /**
     * The country passed in is fixed when the watcher is built, so a country change must build a
     * new watcher. The previous one is removed first so that only one watcher formats the field.
     */
    private void setupTextWatcher(String countryCode) {
        if (textWatcher != null) {
            mobileNumberInput.removeTextChangedListener(textWatcher);
        }
        textWatcher = new com.msg91.sendotp.library.PhoneNumberFormattingTextWatcher(countryCode) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public synchronized void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (isValidNumber()) {
                    mobileNumberInput.setTextColor(Color.BLACK);
                } else {
                    mobileNumberInput.setTextColor(Color.RED);
                }
            }
        };
        mobileNumberInput.addTextChangedListener(textWatcher);
    }

    /**
     * Posts the digits as they are, without the dial code. The progress dialog is hidden whether
     * or not the reply parses; a reply without a type field is only logged, leaving the user on
     * this screen with no message.
     */
    public void verifyNumber(String phonenumber) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("verify_number", phonenumber, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {

                    try {
                        onNumberChecked(result.get("type").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    hideProgressDialog();

                }

                @Override
                public void onError(String errorMsg) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            // Hides the dialog that the send click opened before calling this method.
            hideProgressDialog();
            showNoInternetError();
        }
    }

    /**
     * Back leaves this flow for EditProfileFragment without a back-stack entry.
     */
    public void goToProfile() {
        getFragmentManager().beginTransaction()
                .replace(R.id.profile_container, new EditProfileFragment())
                .commit();

    }

    /**
     * Only the exact type "old" stops the flow with a toast; any other value, including an
     * unexpected one, opens the OTP screen.
     */
    public void onNumberChecked(String code) {

        if (code.equals("old")) {
            Toast.makeText(getActivity(), "This Mobile Number is registered with another account", Toast.LENGTH_LONG).show();
        } else {
            // The digits are read again from the field when the reply arrives, not reused from the
            // request.
            openOtpScreen(getDigitsOnlyNumber());
        }
    }

    private void openOtpScreen(String phone) {
        Fragment fragment = new OtpFragment();
        Bundle args = new Bundle();
        args.putString("phonenumber", phone);
        // Converts the ISO code to its numeric dial code for OtpFragment, which shows it with a
        // plus and prepends it when sending. This reads countryCode, not the dialCodeInput text.
        args.putString("code", com.msg91.sendotp.library.internal.Iso2Phone.getPhone(countryCode));
        fragment.setArguments(args);
        getFragmentManager().beginTransaction()
                .replace(R.id.profile_container, fragment)
                .commit();
    }

    /**
     * Asks the library whether the raw field text, formatting included, could be a number for the
     * selected country.
     */
    private boolean isValidNumber() {
        return com.msg91.sendotp.library.PhoneNumberUtils.isPossibleNumber(
                mobileNumberInput.getText().toString(),
                countryCode
        );
    }

    /**
     * Strips every non-digit, so spaces, dashes, brackets and a leading plus are all removed.
     */
    private String getDigitsOnlyNumber() {
        return mobileNumberInput.getText().toString().replaceAll("\\D", "").trim();
    }

    /**
     * Builds a new full-height bottom sheet and a new CountryAdapter over the whole country list
     * on each call, so an earlier search does not carry over. The dialog is kept in countryDialog
     * so that a row click or the back button can close it.
     */
    public void showCountryPicker() {
        countryDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.country, null);
        setElevation(view.findViewById(R.id.topbar));

        EditText search = (EditText) view.findViewById(R.id.search);
        final FrameLayout clearButton = (FrameLayout) view.findViewById(R.id.search_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setText("");
            }
        });
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


                // The clear button shows only while there is text, and every change, clearing
                // included, filters the list again.
                if (s.length() != 0) clearButton.setVisibility(View.VISIBLE);
                else clearButton.setVisibility(View.GONE);

                ((CountryAdapter) countryAdapter).filter(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        countryList = (RecyclerView) view.findViewById(R.id.counries);
        countryList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        countryList.setLayoutManager(layoutManager);
        DividerDecoration decorator = new DividerDecoration.Builder(getActivity())
                .setConstantMargins(30, 30).build();
        countryList.addItemDecoration(decorator);

        countryAdapter = new CountryAdapter(countries);
        countryList.setAdapter(countryAdapter);
        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                countryDialog.cancel();
            }
        });
        countryDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        countryDialog.contentView(view).show();
    }

    /**
     * Filters over one list: allCountries is the full array and filteredCountries is the one
     * shown. They are the same object until a non-empty filter builds a new array.
     */
    class CountryAdapter extends RecyclerView.Adapter {
        private JSONArray allCountries;
        private JSONArray filteredCountries;

        CountryAdapter(JSONArray countries) {
            filteredCountries = countries;
            allCountries = filteredCountries;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCountry((CountryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        public CountryViewHolder inflateItem(ViewGroup parent, int type) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dial_codes, parent, false);
            return new CountryViewHolder(view);
        }


        /**
         * Fills a row from the entry shown at this position: the name, the dial code with a plus,
         * and a flag drawable id read from the entry's flag field. A malformed entry stops filling
         * at the failing field and is logged.
         */
        public void bindCountry(CountryViewHolder holder, final int position) {
            try {
                holder.countryName.setText(filteredCountries.getJSONObject(position).get("country").toString());

                final String dialCode = "+" + filteredCountries.getJSONObject(position).get("dial_code").toString();
                holder.dialCode.setText(dialCode);
                holder.flagView.setImageResource(filteredCountries.getJSONObject(position).getInt("flag"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Choosing a row changes the selected country in four places: ISO
                            // code, name, dial code text and flag. As in onCreateView, the flag is
                            // found by the lower-cased country name, not from the entry's flag
                            // field.
                            countryCode = filteredCountries.getJSONObject(position).get("iso").toString();
                            countryNameView.setText(filteredCountries.getJSONObject(position).get("country").toString());
                            dialCodeInput.setText(dialCode);

                            CountryDataLoader flagLoader = new CountryDataLoader();
                            int flagResource = flagLoader.findFlagResource(getActivity(), filteredCountries.getJSONObject(position).get("country").toString().toLowerCase());
                            flagView.setImageResource(flagResource);


                            // Must follow the countryCode assignment so the new watcher formats
                            // for the chosen country.
                            setupTextWatcher(countryCode);
                            // Re-validate the current input against the newly selected country.
                            textWatcher.afterTextChanged(mobileNumberInput.getText());

                            // The picker closes only when every step above succeeded; a JSON error
                            // keeps it open.
                            countryDialog.cancel();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.log(Log.ERROR, tag, "JSON caught");
                            Crashlytics.logException(e);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.log(Log.ERROR, tag, "JSON caught");
                Crashlytics.logException(e);
            }
        }

        @Override
        public int getItemCount() {
            return filteredCountries.length();
        }

        /**
         * Lower-cases with the default locale and removes all whitespace from both the query and
         * each name, then tests for a substring. So the query "new z" becomes "newz" and matches
         * "New Zealand" as "newzealand". An empty query after stripping restores the full list;
         * entries that fail to read are skipped.
         */
        public void filter(String filter) {
            filter = filter.toLowerCase(Locale.getDefault());
            filter = filter.replaceAll("\\s", "");
            filteredCountries = new JSONArray();

            if (filter.length() == 0) {
                filteredCountries = allCountries;
            } else {

                for (int i = 0; i < allCountries.length(); i++) {
                    try {
                        JSONObject country = allCountries.getJSONObject(i);
                        String text = country.get("country").toString();
                        text = text.toLowerCase(Locale.getDefault());
                        text = text.replaceAll("\\s", "");

                        if (text.contains(filter)) {
                            filteredCountries.put(country);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            // The whole list is redrawn, since any number of rows may have changed.
            notifyDataSetChanged();
        }


        /**
         * Holds the three views of one dial_codes row so binding does not look them up each time.
         */
        class CountryViewHolder extends RecyclerView.ViewHolder {
            TextView countryName, dialCode;
            ImageView flagView;

            CountryViewHolder(View view) {
                super(view);
                countryName = (TextView) view.findViewById(R.id.name);
                dialCode = (TextView) view.findViewById(R.id.code);
                flagView = (ImageView) view.findViewById(R.id.flag);
            }
        }
    }
}
