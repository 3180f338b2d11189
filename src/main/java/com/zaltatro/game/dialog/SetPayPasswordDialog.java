/*
 * Collects the account's login password and a new pay password, and shows the user name from
 * Environment above the two fields. validateInput checks the fields in order. On the first failure
 * it highlights that field by selecting it, moves focus there and shows only that field's error
 * row. focusListener clears the highlight when a field loses focus. Auto-dismiss is switched off
 * when the content is built, and the getters return the same trimmed text that validation checked.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.R;

public class SetPayPasswordDialog extends AlertDialog {

    EditText loginPwdEdit;
    EditText payPwdEdit;

    LinearLayout loginPwdLayout;
    LinearLayout payPwdLayout;

    public SetPayPasswordDialog(Context context) {
        super(context);
    }

    protected View createContentView() {

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.game_dialog_setting_pay_pwd, null);

        setTitle("设置支付密码");
        setPositiveHint("确定");
        setButtonMode(1);
        ((TextView) rootView.findViewById(R.id.game_tv_account)).setText("账号：" + Environment.getUserName());

        loginPwdEdit = (EditText) rootView.findViewById(R.id.game_et_input_login_pwd);
        payPwdEdit = (EditText) rootView.findViewById(R.id.game_et_input_pay_pwd);

        loginPwdEdit.setOnFocusChangeListener(focusListener);
        payPwdEdit.setOnFocusChangeListener(focusListener);

        loginPwdLayout = (LinearLayout) rootView.findViewById(R.id.game_ll_input_login_pwd);
        payPwdLayout = (LinearLayout) rootView.findViewById(R.id.game_ll_input_pay_pwd);

        setAutoDismiss(false);
        return rootView;
    }

    /**
     * Clears the selected state that validateInput sets on a failing field once that field loses
     * focus; gaining focus leaves it unchanged.
     */
    protected View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                v.setSelected(false);
            }
        }
    };

    public boolean validateInput() {

        boolean result = true;
        // A null or whitespace-only login password fails first. The pay password is checked only
        // after this passes, so at most one error row is visible at a time.
        if (loginPwdEdit.getText() == null || loginPwdEdit.getText().toString().trim().length() <= 0) {
            showError(1);
            result = false;

            loginPwdEdit.setSelected(true);
            payPwdEdit.setSelected(false);

            loginPwdEdit.requestFocus();
        } else {
            // The trimmed length must be exactly 6: "12345" and "1234567" fail, while " 123456 "
            // passes. The characters themselves are not checked.
            if (payPwdEdit.getText() == null || payPwdEdit.getText().toString().trim().length() != 6) {
                showError(2);

                result = false;

                payPwdEdit.setSelected(true);
                loginPwdEdit.setSelected(false);

                payPwdEdit.requestFocus();

            }
        }

        return result;

    }

    private void showError(int errCode) {
        // Code 1 shows the login error row and code 2 the pay row, and the other row becomes
        // INVISIBLE so the layout keeps its space. Any other code hides both rows.
        loginPwdLayout.setVisibility(errCode == 1 ? View.VISIBLE : View.INVISIBLE);
        payPwdLayout.setVisibility(errCode == 2 ? View.VISIBLE : View.INVISIBLE);
    }

    public String getLoginPassword() {
        // Trimmed as in validateInput, so a value that passed has the length that was checked.
        return (loginPwdEdit.getText() == null) ? null : loginPwdEdit.getText().toString().trim();
    }

    public String getPayPassword() {
        return (payPwdEdit.getText() == null) ? null : payPwdEdit.getText().toString().trim();
    }

}
