/*
 * Collects a country and a mobile number, checks the number with the server and then opens the OTP
 * screen. onCreateView loads the country list through CountryDataLoader and presets the country
 * name, dial code and flag from the device's default ISO code. It also attaches a phone-formatting
 * watcher that recolours the number as it is typed. The send button checks the number and posts
 * its digits to "verify_number", and handleVerifyResult then uses the "from" argument and the
 * reply's "type" to choose between a toast and OtpFragment. The country picker's rows write back
 * countryIso, name, dial code and flag, and rebuild the watcher for the new ISO, so countryIso is
 * the shared state that validation and the OTP arguments read.
 */
package com.briradex.pla4.cricket.LoginRegistration;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import com.briradex.pla4.cricket.Util.DividerDecoration;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.network.ApiClient;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileNumberFragment extends BaseFragment {
    Button sendOtpButton;
    EditText mobileNumberInput;
    EditText dialCodeInput;
    RelativeLayout countryLayout;
    TextView countryNameText;
    ImageView flagImage;
    /**
     * A new dialog is built each time the picker opens, and both a row click and the picker's back
     * button cancel it.
     */
    private BottomSheetDialog countryDialog;
    /**
     * Tag passed to Crashlytics when the adapter hits a JSONException.
     */
    public String logTag = "MobileNumber";
    /**
     * Copied from the arguments in onCreateView. "email" or "social" means registration and any
     * other value means the forgot-password flow, so the empty default, left when there are no
     * arguments, follows the forgot-password branch in handleVerifyResult.
     */
    String from = "";
    /**
     * Each entry is read for "country", "dial_code", "flag" and "iso". The array is replaced in
     * onCreateView and handed unfiltered to the picker's adapter.
     */
    JSONArray countries = new JSONArray();
    /**
     * ISO code used for validation, for the formatter and for the OTP dial code. It starts as the
     * device default and is overwritten by a picker row click.
     */
    String countryIso;
    private RecyclerView countryRecycler;
    /**
     * Declared as a plain adapter but cast to CountryAdapter by the search watcher, and it stays
     * null until the picker has been opened once.
     */
    private RecyclerView.Adapter countryAdapter;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Kept so that watchMobileNumber can detach the previous watcher before adding a new one.
     */
    private TextWatcher mobileTextWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_number, container, false);
        setElevation(view.findViewById(R.id.topbar));
        ((RegistrationActivity) getActivity()).setCurrentPage("SendOtp");

        this.countryLayout = (RelativeLayout) view.findViewById(R.id.country);
        this.countryLayout.setOnClickListener(this.clickListener);
        this.sendOtpButton = (Button) view.findViewById(R.id.send_otp);
        this.sendOtpButton.setOnClickListener(this.clickListener);
        this.countryNameText = (TextView) view.findViewById(R.id.country_name);
        this.mobileNumberInput = (EditText) view.findViewById(R.id.mobile_number);
        this.dialCodeInput = (EditText) view.findViewById(R.id.mdial_code);
        TextView title = (TextView) view.findViewById(R.id.title);
        if (getArguments() != null) {
            // When arguments exist they must contain "from", because toString() is called on the
            // value directly.
            this.from = getArguments().get("from").toString();
            if (this.from.equals("email") || this.from.equals("social")) {
                title.setText("Pla4 Registration");
            } else {
                title.setText("Forgot Password");
            }
        }
        CountryDataLoader countryLoader = new CountryDataLoader();
        this.countries = countryLoader.loadCountries(getActivity());
        flagImage = (ImageView) view.findViewById(R.id.flag);
        // The ISO code becomes a display name through Locale, and that name is used both for the
        // label and as the key for the dial-code and flag lookups below.
        this.countryIso = com.msg91.sendotp.library.PhoneNumberUtils.getDefaultCountryIso(getActivity());
        String name = new Locale("", this.countryIso).getDisplayName();
        this.countryNameText.setText(name);
        String code = "";
        for (int f = 0; f < this.countries.length(); f++) {
            try {
                // Names are compared case-insensitively, so the lookup only works when the
                // locale's display name is spelled like the list's "country" value. With no match,
                // code stays "" and the dial-code box is left empty. Example: a matching entry
                // whose dial_code is 91 gives "+91".
                if (this.countries.getJSONObject(f).get("country").toString().toLowerCase().equals(name.toLowerCase())) {
                    code = "+" + this.countries.getJSONObject(f).get("dial_code").toString();
                    break;
                }
            } catch (JSONException e) {
                // A bad entry is skipped and the search goes on with the next one.
                e.printStackTrace();
            }
        }

        this.dialCodeInput.setText(code);
        // The flag is also resolved by the lowercased display name, not by the ISO code.
        int flag = new CountryDataLoader().findFlagResource(getActivity(), name.toLowerCase());
        flagImage.setImageResource(flag);

        // Formatting and colour checks use the device ISO until a picker row changes it.
        watchMobileNumber(this.countryIso);

        ((FrameLayout) view.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MobileNumberFragment.this.goBack();
            }
        });
        // Runs on every view creation but only prompts while READ_SMS is not granted. The request
        // code 1 used here is the one onRequestPermissionsResult checks.
        requestSmsPermission();
        return view;
    }

    public void requestSmsPermission() {
        String permission = Manifest.permission.READ_SMS;
        int grant = ActivityCompat.checkSelfPermission(getActivity(), permission);
        if (grant != PackageManager.PERMISSION_GRANTED) {
            String[] permission_list = new String[1];
            permission_list[0] = permission;
            requestPermissions(permission_list, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    // Recolours the number as it is typed: black when valid for the country, red otherwise
    private void watchMobileNumber(String iso) {
        // Without this removal, changing the country would leave the old ISO's formatter on the
        // field, and both watchers would reformat each edit.
        if (this.mobileTextWatcher != null) {
            this.mobileNumberInput.removeTextChangedListener(this.mobileTextWatcher);
        }
        this.mobileTextWatcher = new com.msg91.sendotp.library.PhoneNumberFormattingTextWatcher(iso) {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            public synchronized void afterTextChanged(Editable s) {
                // The superclass formats the text first, so the validity check and colour apply to
                // the formatted number.
                super.afterTextChanged(s);
                if (MobileNumberFragment.this.isValidNumber()) {
                    MobileNumberFragment.this.mobileNumberInput.setTextColor(Color.BLACK);
                } else {
                    MobileNumberFragment.this.mobileNumberInput.setTextColor(Color.RED);
                }
            }
        };
        this.mobileNumberInput.addTextChangedListener(this.mobileTextWatcher);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.country:
                    MobileNumberFragment.this.showCountryPicker();
                    return;
                case R.id.send_otp:
                    // Blank input is tested before validity so that it gets its own message.
                    if (!MobileNumberFragment.this.mobileNumberInput.getText().toString().equals("")) {
                        if (MobileNumberFragment.this.isValidNumber()) {
                            // Every non-digit character the formatter or the user added, such as
                            // spaces, dashes, brackets or "+", is removed before sending. For
                            // example, "98765 43210" becomes "9876543210".
                            MobileNumberFragment.this.verifyNumber(MobileNumberFragment.this.mobileNumberInput.getText().toString().replaceAll("\\D", "").trim());
                        } else {
                            Toast.makeText(MobileNumberFragment.this.getActivity(), "Please Enter Valid Mobile Number", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(MobileNumberFragment.this.getActivity(), "Please Enter Mobile Number", Toast.LENGTH_LONG).show();
                    }
                default:
            }
        }
    };

    /**
     * Posts the digits under "verify_number" through the base fragment's connection tracker. When
     * offline, no request is made and only the no-internet error is shown.
     */
    public void verifyNumber(String number) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("verify_number", number, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                    try {
                        // Only a "success" status leads to handleVerifyResult. Any other status
                        // just closes the progress dialog, and so does a missing key, because its
                        // JSONException is caught.
                        if (jsonObject.get("status").toString().equals("success")) {
                            MobileNumberFragment.this.handleVerifyResult(jsonObject.get("type").toString());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Placed after the try block so the dialog closes on both parsed and failed
                    // replies.
                    MobileNumberFragment.this.hideProgressDialog();
                }

                @Override
                public void onError(String string) {
                    MobileNumberFragment.this.showRecheckInternetError();
                    MobileNumberFragment.this.hideProgressDialog();
                }
            });
            return;
        }
        showNoInternetError();
    }

    /**
     * Returns to the screen that matches "from": forgot_password goes to LoginFragment, email to
     * EmailPasswordFragment and social to SocialLoginFragment. Any other value, or no arguments,
     * does nothing.
     */
    public void goBack() {
        if (getArguments() != null) {
            if (getArguments().getString("from").equals("forgot_password")) {
                getFragmentManager().beginTransaction().replace(R.id.register_container, new LoginFragment()).commit();
            } else if (getArguments().getString("from").equals("email")) {
                getFragmentManager().beginTransaction().replace(R.id.register_container, new EmailPasswordFragment()).commit();
            } else if (getArguments().getString("from").equals("social")) {
                getFragmentManager().beginTransaction().replace(R.id.register_container, new SocialLoginFragment()).commit();
            }
        }
    }

    /**
     * In registration flows an "old" type means the number is already taken and stops there. In
     * the forgot-password flow a "new" type means no account exists and stops there. Every other
     * type opens the OTP screen, with the digits read again from the field.
     */
    public void handleVerifyResult(String type) {
        if (this.from.equals("email") || this.from.equals("social")) {
            if (type.equals("old")) {
                Toast.makeText(getActivity(), "This Mobile Number is already registered with other account", Toast.LENGTH_LONG).show();
            } else {
                openOtpFragment(getDigits());
            }
        } else if (type.equals("new")) {
            Toast.makeText(getActivity(), "This Mobile Number is not registered with any account", Toast.LENGTH_LONG).show();
        } else {
            openOtpFragment(getDigits());
        }
    }

    /**
     * The dial code passed on comes from Iso2Phone for countryIso, not from the text in the
     * dial-code box. "from" is forwarded so the OTP screen knows which flow it belongs to.
     */
    private void openOtpFragment(String number) {
        Fragment fragment = new OtpFragment();
        Bundle args = new Bundle();
        args.putString("phonenumber", number);
        args.putString("code", com.msg91.sendotp.library.internal.Iso2Phone.getPhone(this.countryIso));
        args.putString("from", this.from);
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.register_container, fragment).commit();
    }

    private boolean isValidNumber() {
        // Both the watcher's colour and the send button use this same check, which takes the raw
        // field text and the current ISO.
        return com.msg91.sendotp.library.PhoneNumberUtils.isPossibleNumber(this.mobileNumberInput.getText().toString(), this.countryIso);
    }

    private String getDigits() {
        // Strips the text the same way as the send button, so the OTP screen receives the same
        // digits that were verified.
        return this.mobileNumberInput.getText().toString().replaceAll("\\D", "").trim();
    }

    /**
     * The dialog, view and adapter are rebuilt on each open, so a search typed earlier does not
     * carry over.
     */
    public void showCountryPicker() {
        this.countryDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.country, null);
        setElevation(view.findViewById(R.id.topbar));
        EditText search = (EditText) view.findViewById(R.id.search);
        FrameLayout searchClear = (FrameLayout) view.findViewById(R.id.search_clear);
        // The clear button starts hidden and is shown only while the search box has text.
        searchClear.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                search.setText("");
            }
        });
        // Filtering runs on each change, and clearing the box through the button also triggers it
        // with an empty string, which restores the full list.
        search.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence searchResult, int start, int before, int count) {
                if (searchResult.length() != 0) {
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchClear.setVisibility(View.GONE);
                }
                ((CountryAdapter) MobileNumberFragment.this.countryAdapter).filter(searchResult.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        this.countryRecycler = (RecyclerView) view.findViewById(R.id.counries);
        // Fixed size is safe here because a filter change replaces the content, not the row size.
        this.countryRecycler.setHasFixedSize(true);

        this.layoutManager = new LinearLayoutManager(getActivity());
        this.countryRecycler.setLayoutManager(this.layoutManager);

        DividerDecoration itemDecoration = new DividerDecoration.Builder(getActivity())
                .setConstantMargins(30, 30).build();
        this.countryRecycler.addItemDecoration(itemDecoration);

        // The adapter receives the shared countries array. filter never adds to or removes from
        // that array; it only swaps which array the adapter shows.
        this.countryAdapter = new CountryAdapter(this.countries);

        this.countryRecycler.setAdapter(this.countryAdapter);

        ((FrameLayout) view.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MobileNumberFragment.this.countryDialog.cancel();
            }
        });
        // Makes the sheet open at full height.
        this.countryDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        this.countryDialog.contentView(view).show();
    }

    /**
     * Holds the full list and the list currently shown. Both start as the same array, and filter
     * only reassigns the second.
     */
    class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
        private JSONArray allCountries;
        private JSONArray filteredCountries;

        CountryAdapter(JSONArray countries) {
            this.filteredCountries = countries;
            this.allCountries = this.filteredCountries;
        }

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dial_codes, parent, false));
        }

        @Override
        public void onBindViewHolder(CountryViewHolder holder, final int position) {
            try {
                holder.nameText.setText(this.filteredCountries.getJSONObject(position).get("country").toString());
                final String dial_code = "+" + this.filteredCountries.getJSONObject(position).get("dial_code").toString();
                holder.codeText.setText(dial_code);
                // "flag" holds a drawable resource id, so it is read as an int.
                holder.flagImage.setImageResource(this.filteredCountries.getJSONObject(position).getInt("flag"));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            MobileNumberFragment.this.countryIso = CountryAdapter.this.filteredCountries.getJSONObject(position).get("iso").toString();
                            MobileNumberFragment.this.countryNameText.setText(CountryAdapter.this.filteredCountries.getJSONObject(position).get("country").toString());
                            MobileNumberFragment.this.dialCodeInput.setText(dial_code);

                            CountryDataLoader loader = new CountryDataLoader();
                            int flag = loader.findFlagResource(MobileNumberFragment.this.getActivity(), CountryAdapter.this.filteredCountries.getJSONObject(position).get("country").toString().toLowerCase());
                            MobileNumberFragment.this.flagImage.setImageResource(flag);

                            // The watcher is rebuilt for the new ISO, and afterTextChanged is then
                            // called by hand so that any number already typed is reformatted and
                            // recoloured at once instead of on the next keystroke.
                            MobileNumberFragment.this.watchMobileNumber(MobileNumberFragment.this.countryIso);
                            MobileNumberFragment.this.mobileTextWatcher.afterTextChanged(MobileNumberFragment.this.mobileNumberInput.getText());

                            // The dialog is only dismissed if every field was read. After a
                            // JSONException it stays open and the error goes to Crashlytics.
                            MobileNumberFragment.this.countryDialog.cancel();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.log(Log.ERROR, MobileNumberFragment.this.logTag, "JSON caught");
                            Crashlytics.logException(e);
                        }
                    }
                });
            } catch (JSONException e2) {
                e2.printStackTrace();
                Crashlytics.log(Log.ERROR, MobileNumberFragment.this.logTag, "JSON caught");
                Crashlytics.logException(e2);
            }
        }

        @Override
        public int getItemCount() {
            return this.filteredCountries.length();
        }

        public void filter(String charText) {
            // Whitespace is removed from both the query and the names before a substring test, so
            // spacing does not matter. For example, "new z" becomes "newz", which matches "New
            // Zealand" once that name becomes "newzealand".
            charText = charText.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
            this.filteredCountries = new JSONArray();
            // An empty query puts the full array back instead of copying it.
            if (charText.length() == 0) {
                this.filteredCountries = this.allCountries;
            } else {
                for (int i = 0; i < this.allCountries.length(); i++) {
                    try {
                        JSONObject temp = this.allCountries.getJSONObject(i);
                        if (temp.get("country").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)) {
                            this.filteredCountries.put(temp);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A full refresh is needed because the whole backing array may have been swapped.
            notifyDataSetChanged();
        }

        /**
         * Caches the name, dial-code and flag views of one dial_codes row.
         */
        class CountryViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            ImageView flagImage;
            TextView codeText;

            CountryViewHolder(View view) {
                super(view);
                this.nameText = (TextView) view.findViewById(R.id.name);
                this.codeText = (TextView) view.findViewById(R.id.code);
                this.flagImage = (ImageView) view.findViewById(R.id.flag);
            }
        }
    }
}
