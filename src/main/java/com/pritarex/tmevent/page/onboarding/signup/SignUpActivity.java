/*
 * Sign-up screen that collects an email and a password typed twice, checks them locally, and
 * passes valid input to doEmailAndPasswordSignup from BaseAuthenticationActivity. The WeChat and
 * Facebook buttons go to the inherited social login methods instead. Field setup mirrors sign-in:
 * one text watcher shared by all three fields enables submit only while none of them is blank.
 * onSubmitButtonClicked then rejects a bad email, a short password or a mismatch with a toast
 * before anything is sent.
 */
package com.pritarex.tmevent.page.onboarding.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.velsavo.util.StringUtil;
import com.velsavo.util.listener.SimpleTextWatcher;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.model.ImageSet;
import com.pritarex.tmevent.page.onboarding.controller.BaseAuthenticationActivity;

public class SignUpActivity extends BaseAuthenticationActivity implements View.OnClickListener
{
    public EditText mEmailEditView;
    public EditText mPasswordEditView1;
    public EditText mPasswordEditView2;
    public Button mSubmitButton;
    /**
     * Registered on all three fields, so each keystroke re-reads every field; the button becomes
     * enabled only once the last empty field gets text.
     */
    private SimpleTextWatcher mSimpleTextWatcher = new SimpleTextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            String email = mEmailEditView.getText().toString().toLowerCase().trim();
            String password1 = mPasswordEditView1.getText().toString().trim();
            String password2 = mPasswordEditView2.getText().toString().trim();

            // Only emptiness after trimming is checked here; format, length and matching are left
            // to the submit handler.
            if (StringUtil.isEmpty(email) || StringUtil.isEmpty(password1) || StringUtil.isEmpty(password2))
            {
                mSubmitButton.setEnabled(false);
            }
            else
            {
                mSubmitButton.setEnabled(true);
            }
        }
    };

    public static Intent intent(Context context, ImageSet imageSet)
    {
        Intent intent = new Intent(context, SignUpActivity.class);
        intent.putExtra("argBackgroundImageSet", imageSet);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard closed when the screen opens, even though an edit field may take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_signup);
        setupToolbar();
        setupUIs();
        renderBackgroundImage();
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.signup_page_navigation_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupUIs()
    {
        mEmailEditView = (EditText) findViewById(R.id.edittext_email);
        mPasswordEditView1 = (EditText) findViewById(R.id.edittext_password_1);
        mPasswordEditView2 = (EditText) findViewById(R.id.edittext_password_2);
        mEmailEditView.addTextChangedListener(mSimpleTextWatcher);
        mPasswordEditView1.addTextChangedListener(mSimpleTextWatcher);
        mPasswordEditView2.addTextChangedListener(mSimpleTextWatcher);


        mSubmitButton = (Button) findViewById(R.id.button_submit);
        findViewById(R.id.button_wechat_signin).setOnClickListener(this);
        findViewById(R.id.button_facebook_signin).setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
        // Starts disabled because the fields are empty and no text has been set yet to fire the
        // watcher.
        mSubmitButton.setEnabled(false);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.button_submit)
        {
            onSubmitButtonClicked();
        }
        else if (v.getId() == R.id.button_wechat_signin)
        {
            doWechatLogin();
        }
        else if (v.getId() == R.id.button_facebook_signin)
        {
            doFacebookLogin();
        }
    }

    private void onSubmitButtonClicked()
    {
        // The email is lower-cased and trimmed before validation and signup, and both passwords
        // are trimmed, so " secret1" and "secret1 " count as matching.
        String email = mEmailEditView.getText().toString().toLowerCase().trim();
        String password1 = mPasswordEditView1.getText().toString().trim();
        String password2 = mPasswordEditView2.getText().toString().trim();

        // Checks run in this order and stop at the first failure with one toast: a valid email
        // with password "abc12" fails the length check (5 < 6) whether or not the confirmation
        // matches.
        if (! StringUtil.isValidEmail(email) )
        {
            makeToast(R.string.signup_error_message_invalid_email);
        }
        else if (password1.length() < 6)
        {
            makeToast(R.string.signup_error_message_invalid_password);
        }
        else if ( ! password1.equals(password2) )
        {
            makeToast(R.string.signup_error_message_password_and_password_confirm_not_matching);
        }
        else
        {
            // The keyboard is dismissed only on the success path; after a toast it stays up so the
            // user can correct the field.
            dismissKeyboard(mEmailEditView);
            dismissKeyboard(mPasswordEditView1);
            dismissKeyboard(mPasswordEditView2);
            // Only the first password is sent, since the check above has made it equal to the
            // confirmation.
            doEmailAndPasswordSignup(email, password1);
        }
    }
}
