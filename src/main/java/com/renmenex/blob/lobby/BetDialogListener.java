/*
 * Click handler for a SweetAlertDialog button that holds two spinners, three check boxes and three
 * text fields and, when the button is clicked, hands all of them together with the clicked dialog
 * to CustomServerDialog.submit, which does the work.
 */
package com.renmenex.blob.lobby;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

public final class BetDialogListener implements SweetAlertDialog.OnSweetClickListener {
    public final CustomServerDialog dialog;
    public final Spinner firstSpinner;
    public final Spinner secondSpinner;
    public final CheckBox firstCheckBox;
    public final CheckBox secondCheckBox;
    public final CheckBox thirdCheckBox;
    public final EditText firstEditText;
    public final EditText secondEditText;
    public final EditText thirdEditText;

    public BetDialogListener(CustomServerDialog customServerDialog, Spinner spinner, Spinner spinner2, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, EditText editText, EditText editText2, EditText editText3) {
        this.dialog = customServerDialog;
        this.firstSpinner = spinner;
        this.secondSpinner = spinner2;
        this.firstCheckBox = checkBox;
        this.secondCheckBox = checkBox2;
        this.thirdCheckBox = checkBox3;
        this.firstEditText = editText;
        this.secondEditText = editText2;
        this.thirdEditText = editText3;
    }

    @Override
    public final void onClick(SweetAlertDialog sweetAlertDialog) {
        // Widget references rather than their values are passed, in constructor order, so submit
        // reads whatever the widgets hold at the moment of the click and must expect this exact
        // argument order.
        this.dialog.submit(this.firstSpinner, this.secondSpinner, this.firstCheckBox, this.secondCheckBox, this.thirdCheckBox, this.firstEditText, this.secondEditText, this.thirdEditText, sweetAlertDialog);
    }
}
