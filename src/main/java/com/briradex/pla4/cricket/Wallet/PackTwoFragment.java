/*
 * Shows the second points pack as a pager page with the shared pack layout, reading "sku_two" from
 * the hosting WalletActivity's pointsJson and skuDetails. The buy button calls buyPlanRetry, which
 * is also what the second package row in PaymentOptionsFragment calls.
 */
package com.briradex.pla4.cricket.Wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PackTwoFragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_pack_one, container, false);
        TextView pointsView = (TextView)view.findViewById(R.id.points_basic);
        TextView priceView = (TextView)view.findViewById(R.id.price_basic);
        JSONObject pointsJson = ((WalletActivity)getActivity()).pointsJson;
        JSONObject skuDetails = ((WalletActivity)getActivity()).skuDetails;

        // A JSONException here is only printed, so the two TextViews keep their layout text; the
        // click listener below is still attached.
        try
        {
            pointsView.setText(pointsJson.get("sku_two").toString()+" Points");
            priceView.setText(skuDetails.getJSONObject("sku_two").get("price").toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        view.findViewById(R.id.buy_basic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ((WalletActivity)getActivity()).buyPlanRetry();
            }
        });
        return view;
    }
}
