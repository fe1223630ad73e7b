package com.cynovia.ukraine.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.ukraine.R;
import com.cynovia.ukraine.rest.BaseRequest;

/**
 * Base of the app's fragments: inflates its layout and offers the shared helpers.
 */
public abstract class BaseFragment extends Fragment {

    private static final int CARD_NUMBER_LENGTH = 16;

    private final int layoutId;

    public BaseFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * A card number is 16 digits.
     */
    public static boolean checkCardNumber(String cardNumber) {
        return cardNumber != null && cardNumber.length() == CARD_NUMBER_LENGTH
                && cardNumber.matches("\\d+");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }

    protected void sign(BaseRequest request) {
        request.setTag(getClass().getSimpleName());
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    public void showDialog(String message) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_error, null);
        ((TextView) dialogView.findViewById(R.id.warning)).setText(message);
        dialogView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Adds the fragment over this one, in this fragment's container, on the back stack.
     */
    public void addFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .add(getId(), fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Puts the fragment in place of this one, in this fragment's container, on the back stack.
     */
    public void replaceFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(getId(), fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Goes back as the activity's back does.
     */
    public boolean onBackPressed() {
        getActivity().onBackPressed();
        return true;
    }
}
