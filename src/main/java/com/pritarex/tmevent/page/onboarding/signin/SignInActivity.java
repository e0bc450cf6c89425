/*
 * Sign-in screen that collects an email and password and passes them, or a WeChat or Facebook
 * sign-in request, to the login methods inherited from BaseAuthenticationActivity. onCreate
 * inflates the layout, then setupToolbar and setupUIs bind the views and listeners. One shared
 * text watcher keeps the submit button enabled only while both fields hold non-blank text. Clicks
 * from the four registered views arrive at onClick, which routes them by view id.
 */
package com.pritarex.tmevent.page.onboarding.signin;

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
import com.pritarex.tmevent.core.UserStore;
import com.pritarex.tmevent.model.ImageSet;
import com.pritarex.tmevent.page.onboarding.controller.BaseAuthenticationActivity;

public class SignInActivity extends BaseAuthenticationActivity implements View.OnClickListener
{
    public EditText mEmailEditView;
    public EditText mPasswordEditView;
    public Button mSubmitButton;
    /**
     * Shared by both fields, so editing either one re-checks both; it reads the view fields
     * directly, so it must not fire before setupUIs has assigned them, the submit button included.
     */
    private SimpleTextWatcher mSimpleTextWatcher = new SimpleTextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            String email = mEmailEditView.getText().toString().toLowerCase().trim();
            String password = mPasswordEditView.getText().toString().trim();

            // Blankness is judged after trimming, so a password made only of spaces keeps the
            // button disabled.
            if (StringUtil.isEmpty(email) || StringUtil.isEmpty(password))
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
        Intent intent = new Intent(context, SignInActivity.class);
        intent.putExtra("argBackgroundImageSet", imageSet);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_signin);
        setupToolbar();
        setupUIs();
        // The loading overlay starts hidden; setupUIs registers it for clicks, and a clickable
        // view takes the taps that land on it instead of the form beneath.
        findViewById(R.id.include_loading_overlay).setVisibility(View.GONE);
        renderBackgroundImage();
    }

    private void setupUIs()
    {
        mEmailEditView = (EditText) findViewById(R.id.edittext_email);
        mPasswordEditView = (EditText) findViewById(R.id.edittext_password);
        mEmailEditView.addTextChangedListener(mSimpleTextWatcher);
        mPasswordEditView.addTextChangedListener(mSimpleTextWatcher);

        // The button is looked up before the email is prefilled below, because setText fires the
        // watcher, which calls setEnabled on this field.
        mSubmitButton = (Button) findViewById(R.id.button_submit);
        findViewById(R.id.button_wechat_signin).setOnClickListener(this);
        findViewById(R.id.button_facebook_signin).setOnClickListener(this);
        findViewById(R.id.button_submit).setOnClickListener(this);
        findViewById(R.id.include_loading_overlay).setOnClickListener(this);

        // set last used email
        mEmailEditView.setText(UserStore.sInstance.getLastUsedUserName(this));
        // The prefilled email alone cannot enable submit while the password is empty, so the
        // button starts disabled until the user types a password.
        mSubmitButton.setEnabled(false);
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.signin_page_navigation_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
        else if (v.getId() == R.id.include_loading_overlay)
        {
            // do nothing
        }
    }

    private void onSubmitButtonClicked()
    {
        dismissKeyboard(mEmailEditView);
        dismissKeyboard(mPasswordEditView);
        String email = mEmailEditView.getText().toString().toLowerCase().trim();
        String password = mPasswordEditView.getText().toString().trim();
        doEmailAndPasswordLogin(email, password);
    }
}
