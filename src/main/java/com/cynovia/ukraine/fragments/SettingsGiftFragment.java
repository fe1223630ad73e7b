/*
 * Lets the user set the gift catalogue filter: a minimum point count and one of three order
 * choices. It reads the saved values from UserPreferences, shows them in a text field and three
 * radio buttons, and updates selectedParam as the buttons change. The search button saves both
 * values, closes the screen and posts them on the bus as an OnSettingsGift event.
 * ShellSmartFragment resets the same two preferences each time it resumes, so this screen usually
 * opens empty with the third option checked.
 */
package com.cynovia.ukraine.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.cynovia.ukraine.R;
import com.cynovia.ukraine.utils.BusHelper;
import com.cynovia.ukraine.utils.UserPreferences;

public class SettingsGiftFragment extends BaseFragment {

    /**
     * Order choice as stored under SELECTED_ORDER: 1 is the cb_pre button, 2 is cb_ins and 3 is
     * cb_all; 0 is read as "not set".
     */
    private int selectedParam = 0;
    private EditText pointTxt;
    /**
     * Point text as loaded from preferences, then replaced by the field's text when search is
     * pressed.
     */
    private String point;

    public SettingsGiftFragment() {
        super(R.layout.fragment_settings_goods);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RadioButton pre = (RadioButton) view.findViewById(R.id.cb_pre);
        final RadioButton ins = (RadioButton) view.findViewById(R.id.cb_ins);
        final RadioButton all = (RadioButton) view.findViewById(R.id.cb_all);

        pointTxt = (EditText) view.findViewById(R.id.count_point_edit);

        point = UserPreferences.getParamsData(UserPreferences.COUNT_POINTS);
        selectedParam = UserPreferences.getParamsInt(UserPreferences.SELECTED_ORDER);

        // No saved order means "all"
        if(selectedParam == 0){
            selectedParam = 3;
        }

        // A stored value outside 1 to 3 leaves all three buttons unchecked. These setChecked calls
        // run before the listeners below are attached, so they do not change selectedParam.
        if(selectedParam == 1){
            pre.setChecked(true);
        }
        else if(selectedParam == 2){
            ins.setChecked(true);
        }
        else if(selectedParam == 3){
            all.setChecked(true);
        }

        // An empty saved value leaves the field as the layout defines it.
        if(!point.isEmpty()){
            pointTxt.setText(point);
        }

        // Each listener clears the other two buttons by hand. Those setChecked(false) calls fire
        // the other listeners with isChecked false, and the guard makes them do nothing.
        pre.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ins.setChecked(false);
                    all.setChecked(false);
                    selectedParam = 1;
                }
            }
        });

        ins.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pre.setChecked(false);
                    all.setChecked(false);
                    selectedParam = 2;
                }
            }
        });

        all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ins.setChecked(false);
                    pre.setChecked(false);
                    selectedParam = 3;
                }
            }
        });

        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with "" turns the Editable into a String, so an empty field saves
                // and posts "".
                point = "" + pointTxt.getText();
                // popBackStack only queues the pop, so the saves and the bus post below still run
                // in this click.
                getFragmentManager().popBackStack();
                UserPreferences.saveParamsData(UserPreferences.COUNT_POINTS, point);
                UserPreferences.saveParamsInt(UserPreferences.SELECTED_ORDER, selectedParam);
                BusHelper.INSTANCE.post(new BusHelper.OnSettingsGift(point, selectedParam));
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button acts like Back. Returning false for other items leaves them
        // to other handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }
}
