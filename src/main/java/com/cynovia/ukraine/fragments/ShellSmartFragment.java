/*
 * Account and main menu screen. When the user is logged out it shows a card-and-PIN login form;
 * when logged in it shows the cabinet and basket entries instead. A login checks the fields, then
 * sends a signed LoginRequest through ApiHelper. On success it stores the session and switches the
 * views without recreating them. Each menu entry disables itself when tapped so it cannot start
 * its activity twice, and onResume enables them again. onResume also clears the gift filter
 * preferences that SettingsGiftFragment reads.
 */
package com.cynovia.ukraine.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.ShellActivity;
import com.cynovia.ukraine.activities.CatalogGiftActivity;
import com.cynovia.ukraine.activities.ForgetPasswordActivity;
import com.cynovia.ukraine.activities.GoodsBasketActivity;
import com.cynovia.ukraine.activities.PartnersActivity;
import com.cynovia.ukraine.activities.PersonalAreaActivity;
import com.cynovia.ukraine.activities.PremiumActivity;
import com.cynovia.ukraine.activities.RulesActivity;
import com.cynovia.ukraine.activities.SignInActivity;
import com.cynovia.ukraine.objects.GoodsItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.HttpRequest;
import com.cynovia.ukraine.rest.LoginRequest;
import com.cynovia.ukraine.rest.Session;
import com.cynovia.ukraine.utils.L;
import com.cynovia.ukraine.utils.UserPreferences;

import java.util.HashMap;
import java.util.Map;

public class ShellSmartFragment extends BaseFragment {

    private EditText cardEditText;
    private EditText pinEditText;
    private boolean isLoggedIn;
    private TextView userCabinet;
    private TextView rules;
    private TextView gifts;
    private TextView premium;
    private TextView partners;
    private TextView basket;

    public ShellSmartFragment() {
        super(R.layout.fragment_account);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs each time this screen comes back to the front. The two filter preferences go back to no
     * point count and order 3.
     */
    @Override
    public void onResume() {

        // Reset gift catalogue filters
        UserPreferences.saveParamsData(UserPreferences.COUNT_POINTS, "");
        UserPreferences.saveParamsInt(UserPreferences.SELECTED_ORDER, 3);

        // The views are only found in onViewCreated, so each one is null-checked before it is
        // enabled again.
        if (userCabinet != null) {
            userCabinet.setEnabled(true);
        }
        if (gifts != null) {
            gifts.setEnabled(true);
        }
        if (rules != null) {
            rules.setEnabled(true);
        }
        if (premium != null) {
            premium.setEnabled(true);
        }
        if (partners != null) {
            partners.setEnabled(true);
        }
        if (basket != null) {
            basket.setEnabled(true);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Login state is read once when the view is built. Only a successful login in this
        // fragment refreshes it.
        isLoggedIn = ShellActivity.userPreferences.isLoggedIn();
        userCabinet = (TextView) view.findViewById(R.id.user_cabinet);
        rules = (TextView) view.findViewById(R.id.rules);
        gifts = (TextView) view.findViewById(R.id.gifts);
        premium = (TextView) view.findViewById(R.id.premium);
        partners = (TextView) view.findViewById(R.id.partners);
        basket = (TextView) view.findViewById(R.id.basket);

        userCabinet.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        basket.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.login_form).setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);

        cardEditText = (EditText) view.findViewById(R.id.card_edit_text);
        // Keeps the soft keyboard hidden when the screen opens, even though the login form has
        // text fields.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pinEditText = (EditText) view.findViewById(R.id.pin_edit_text);

        view.findViewById(R.id.account_enter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: both fields must be filled, then the card number must pass
                // checkCardNumber. A request is sent only when both checks pass; otherwise a toast
                // explains the problem.
                if (TextUtils.isEmpty(cardEditText.getText()) || TextUtils.isEmpty(pinEditText.getText())) {
                    showToast(getString(R.string.fail_fill_all));
                } else if (!checkCardNumber("" + cardEditText.getText()))
                    showToast(getString(R.string.fail_card));
                else {
                    // The PIN is sent under the "password" key, and both values go as the raw text
                    // of their fields.
                    Map<String, String> params = new HashMap<>();
                    params.put("password", "" + pinEditText.getText());
                    params.put("card_number", "" + cardEditText.getText());

                    LoginRequest request = new LoginRequest(params, new Response.Listener<Session>() {
                        @Override
                        public void onResponse(Session response) {
                            // A null response does nothing: no toast and no change to the views.
                            if (response != null) {
                                // Only ERROR_FAIL counts as a failed login, and the server's
                                // message is shown. Any other error number is handled as a
                                // success.
                                if (response.getErrorNumber() == HttpRequest.ERROR_FAIL) {
                                    // Told only while the screen is still shown.
                                    if (isAdded()) {
                                        showToast(response.getMessage());
                                    }
                                } else {
                                    L.log("YEEEEAH", "login " + response.getCardId());

                                    // The session is created first and isLoggedIn is read back from
                                    // preferences rather than set to true. The same three views as
                                    // in onViewCreated are then refreshed.
                                    ShellActivity.userPreferences.createLoginSession(response.getCardId());
                                    isLoggedIn = ShellActivity.userPreferences.isLoggedIn();
                                    userCabinet.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
                                    basket.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
                                    view.findViewById(R.id.login_form).setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors are logged and the user is told there is no connection.
                            Log.e("error", error.getMessage(), error.getCause());
                            if (isAdded()) {
                                showToast(getString(R.string.error_connection));
                            }
                        }
                    });
                    // The request is signed before it is queued, so the queued request already
                    // carries whatever sign adds.
                    sign(request);
                    ApiHelper.request(request);
                }
            }
        });

        // Unlike the menu entries below, the sign-in and forgotten-password links stay enabled
        // after a tap.
        view.findViewById(R.id.sign_in_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignInActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });


        // The entry is disabled before its activity starts, so a second quick tap has no effect.
        // onResume enables it again when the user comes back.
        userCabinet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userCabinet.setEnabled(false);
                Intent intent = new Intent(getActivity(), PersonalAreaActivity.class);
                startActivity(intent);
            }
        });

        gifts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifts.setEnabled(false);
                Intent intent = new Intent(getActivity(), CatalogGiftActivity.class);
                startActivity(intent);
            }
        });

        rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rules.setEnabled(false);
                Intent intent = new Intent(getActivity(), RulesActivity.class);
                startActivity(intent);
            }
        });

        premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premium.setEnabled(false);
                Intent intent = new Intent(getActivity(), PremiumActivity.class);
                startActivity(intent);
            }
        });

        partners.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partners.setEnabled(false);
                Intent intent = new Intent(getActivity(), PartnersActivity.class);
                startActivity(intent);
            }
        });

        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basket.setEnabled(false);
                Intent intent = new Intent(getActivity(), GoodsBasketActivity.class);
                Bundle data = new Bundle();
                // The basket opens with a bundle that has GOODS_ITEM set to null, so no particular
                // item is passed in.
                data.putParcelable(GoodsItem.GOODS_ITEM, null);
                intent.putExtra(GoodsItem.BUNDLE, data);
                startActivity(intent);
            }
        });



    }
}
