/*
 * Runs the step counter's account screen, where the sign-up, login and password-reset panels share
 * one layout. Each panel switch shows one panel with showByAlpha, hides the other two and sets a
 * matching title. Button clicks go through onClick, which either switches panels or runs login or
 * sign_up. Those two only check that the required fields are non-empty, mark each field with a
 * correct or incorrect frame, and then start the web-service call. The services answer through
 * userLoginResponse and userRegisterResponse, which switch to the UI thread and either replace
 * this page with the step counter or show the returned message.
 */
package com.syrato.museumibeacon.fragments.stepcounter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.ws.WSBase;
import com.syrato.museumibeacon.ws.WSUserLogin;
import com.syrato.museumibeacon.ws.WSUserRegister;

public class SignUpLoginFrag extends BaseFragment implements View.OnClickListener,WSUserLogin.WSUserLoginResponse,WSUserRegister.WSUserRegisterResponse{


    /**
     * With a stored session id the caller gets the step counter page directly and this form is
     * skipped.
     */
    public static BaseFragment newInstance() {
        return WSBase.isSessionId()?StepCounterFrag.newInstance(): new SignUpLoginFrag();
    }



    private View sign_in_panel;
    private View login_panel;
    private View forgot_panel;

    private TextView title;

    private EditText display_name;
    private EditText last_name;
    private EditText first_name;

    private EditText sign_in_email;
    private EditText sign_in_password;

    private EditText login_email;
    private EditText login_password;

    private EditText reset_email;
    private boolean auto_text=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showHeader is a flag inherited from BaseFragment, and this page turns it off.
        showHeader=false;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.stepcounter_signuplogin,container,false);
        sign_in_panel=v.findViewById(R.id.sign_in_panel);
        login_panel=v.findViewById(R.id.login_panel);
        forgot_panel=v.findViewById(R.id.forgot_panel);

        title=(TextView) v.findViewById(R.id.title);

        sign_in_email=(EditText) v.findViewById(R.id.sign_in_email);
        sign_in_password=(EditText) v.findViewById(R.id.sign_in_password);

        first_name=(EditText) v.findViewById(R.id.first_name);
        last_name=(EditText) v.findViewById(R.id.last_name);
        display_name=(EditText) v.findViewById(R.id.display_name);

        login_email=(EditText) v.findViewById(R.id.login_email);
        login_password=(EditText) v.findViewById(R.id.login_password);

        reset_email=(EditText) v.findViewById(R.id.reset_email);

        v.findViewById(R.id.sign_up).setOnClickListener(this);
        v.findViewById(R.id.already_memnber_login).setOnClickListener(this);
        v.findViewById(R.id.login).setOnClickListener(this);
        v.findViewById(R.id.create_account).setOnClickListener(this);
        v.findViewById(R.id.forgot_password).setOnClickListener(this);
        v.findViewById(R.id.forgot_back).setOnClickListener(this);

        // Prefill test credentials on QA builds only
        if("bnc_prod_".indexOf("_qa_")>=0) {
            login_email.setText("tester@mail.example");
            login_password.setText("<PASSWORD>");
            reset_email.setText("tester@mail.example");
        }
        // On every change to either name field, display_name is rebuilt from the first name, a
        // space if the first name is non-empty, then the first letter of the last name and a dot.
        // "Anna" and "Smith" give "Anna S.", and an empty first name with "Smith" gives "S.".
        TextWatcher t=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(auto_text)
                {
                    String res=first_name.getText().toString();
                    if(res.length()>0)
                    {
                        res+=" ";
                    }
                    if(last_name.getText().length()>0) {
                        res += last_name.getText().toString().substring(0, 1) + ".";
                    }
                    // display_name has no watcher of its own, so this setText does not re-enter
                    // the listener.
                    display_name.setText(res);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        first_name.addTextChangedListener(t);
        last_name.addTextChangedListener(t);
        // Focusing display_name once turns auto-fill off for this instance, so a name the user
        // types is not overwritten by later edits to the first or last name.
        display_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    auto_text=false;
                }
            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
            case R.id.sign_up:
                sign_up();
                break;
            case R.id.already_memnber_login:
                showByAlpha(login_panel);
                hideByAlpha(sign_in_panel);
                hideByAlpha(forgot_panel);
                title.setText(R.string.login);
                break;
            case R.id.create_account:
            // Both the create-account link and the reset panel's back button lead to the sign-up
            // panel.
            case R.id.forgot_back:
                showByAlpha(sign_in_panel);
                hideByAlpha(login_panel);
                hideByAlpha(forgot_panel);
                title.setText(R.string.sign_up);
                break;
            case R.id.forgot_password:
                showByAlpha(forgot_panel);
                hideByAlpha(sign_in_panel);
                hideByAlpha(login_panel);
                title.setText(R.string.forgot_password);
                break;
        }
    }

    private void login() {
        // Each field is checked without stopping at the first failure, so every empty field is
        // marked in one pass, and the request starts only if all of them are non-empty.
        boolean ok=true;
        if(login_email.getText().length()>0)
        {
            login_email.setBackgroundResource(R.drawable.step_frame_correct);
        }
        else
        {
            login_email.setBackgroundResource(R.drawable.step_frame_incorrect);
            ok=false;
        }
        if(login_password.getText().length()>0)
        {
            login_password.setBackgroundResource(R.drawable.step_frame_correct);
        }
        else
        {
            login_password.setBackgroundResource(R.drawable.step_frame_incorrect);
            ok=false;
        }
        if(ok) {
            // This fragment is passed as the listener, so the result arrives in userLoginResponse.
            new WSUserLogin(getActivity(), login_email.getText().toString(), login_password.getText().toString(), this).async(getProgress());
        }

    }

    private void sign_up() {
        // Same pattern as login over four fields. display_name is not checked, so it can be sent
        // empty.
        boolean ok=true;
        if(sign_in_email.getText().length()>0)
        {
            sign_in_email.setBackgroundResource(R.drawable.step_frame_correct);
        }
        else
        {
            sign_in_email.setBackgroundResource(R.drawable.step_frame_incorrect);
            ok=false;
        }
        if(sign_in_password.getText().length()>0)
        {
            sign_in_password.setBackgroundResource(R.drawable.step_frame_correct);
        }
        else
        {
            sign_in_password.setBackgroundResource(R.drawable.step_frame_incorrect);
            ok=false;
        }
        if(first_name.getText().length()>0)
        {
            first_name.setBackgroundResource(R.drawable.step_frame_correct);
        }
        else
        {
            first_name.setBackgroundResource(R.drawable.step_frame_incorrect);
            ok=false;
        }
        if(last_name.getText().length()>0)
        {
            last_name.setBackgroundResource(R.drawable.step_frame_correct);
        }
        else
        {
            last_name.setBackgroundResource(R.drawable.step_frame_incorrect);
            ok=false;
        }
       if(ok)
       {
           // The display name sent is read from display_name, which the name watcher fills until
           // the user focuses that field.
           new WSUserRegister(getActivity(),sign_in_email.getText().toString(),sign_in_password.getText().toString(),first_name.getText().toString(),last_name.getText().toString(),display_name.getText().toString(),this).async(getProgress());
       }

    }

    @Override
    public void userLoginResponse(boolean success, final String message) {
        // Both branches check getActivity and post to the UI thread. If the fragment is already
        // detached, the response is dropped.
        if(success)
        {
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message.length() > 0)
                            showBarDialogMessage(null, message, 6, null, null);
                        // A session id means the login took effect, so back() removes this page
                        // and the step counter is pushed in its place.
                        if (WSBase.isSessionId()) {
                            back();
                            addPage(StepCounterFrag.newInstance());
                        }
                        else
                        {
                            // Without a session id, the sign-up credentials are copied into the
                            // login form, a second login is sent with them, and the view switches
                            // to the login panel. That second call reports back to this method
                            // again.
                            login_email.setText(sign_in_email.getText());
                            login_password.setText(sign_in_password.getText());
                            new WSUserLogin(getActivity(), sign_in_email.getText().toString(), sign_in_password.getText().toString(), SignUpLoginFrag.this).async(getProgress());
                            showByAlpha(login_panel);
                            hideByAlpha(sign_in_panel);
                            hideByAlpha(forgot_panel);
                            title.setText(R.string.login);
                        }
                    }
                });
            }
        }
        else
        {
            if(getActivity()!=null)
            {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBarDialogMessage(null,message,6,null,null);
                    }
                });

            }

        }
    }

    @Override
    public void userRegisterResponse(boolean success, final String message) {
        // Unlike login, a successful registration goes straight to the step counter without
        // checking for a session id.
        if(success)
        {
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        back();
                        addPage(StepCounterFrag.newInstance());
                    }
                });

            }
        }
        else
        {
            if(getActivity()!=null)
            {
                // On failure the service's message is shown as it was returned.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBarDialogMessage(null,message,6,null,null);
                    }
                });

            }

        }
    }
}
