/*
 * Shows a membership login form and submits its four fields to a web service. createContentView
 * inflates the layout, binds the fields and wires the button to login(). onViewCreated scales the
 * header image so it keeps its aspect ratio. login() either shakes the button on invalid input or
 * starts WSMembershipLogin asynchronously, and the result arrives through membershipLoginResponse.
 * That callback records the membership state in MuseumApp and then either navigates back or shows
 * a failure message.
 */
package com.syrato.museumibeacon.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.syrato.museumibeacon.MuseumApp;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.utils.AppUtils;
import com.syrato.museumibeacon.widgets.TypefacedButton;
import com.syrato.museumibeacon.widgets.TypefacedEditText;
import com.syrato.museumibeacon.ws.WSMembershipLogin;

/**
 * The fragment passes itself to WSMembershipLogin, so the service reports its result back through
 * membershipLoginResponse.
 */
public class MembershipLoginFragment extends BaseFragment implements WSMembershipLogin.WSMembershipLoginResponse {

	TypefacedEditText first_name, last_name, email, code;
	TypefacedButton login;

	public static MembershipLoginFragment newInstance() {
		return new MembershipLoginFragment();
	}

	private ImageView top_image;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_membership_login, container, false);
		top_image = ((ImageView) rootView.findViewById(R.id.top_image));
		first_name = (TypefacedEditText) rootView.findViewById(R.id.first_name);
		last_name = (TypefacedEditText) rootView.findViewById(R.id.last_name);
		email = (TypefacedEditText) rootView.findViewById(R.id.email);
		code = (TypefacedEditText) rootView.findViewById(R.id.code);
		login = (TypefacedButton) rootView.findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (top_image.getDrawable() != null) {
			Drawable d = top_image.getDrawable();
			int w = top_image.getLayoutParams().width;
			// A non-positive width means the layout uses a size constant such as match_parent
			// rather than a fixed pixel width, so the full screen width is used instead.
			if (w <= 0) {

				w = getResources().getDisplayMetrics().widthPixels;

			}

			// Height follows the drawable's aspect ratio, for example a 1080-pixel width with a
			// 600x300 drawable gives 1080*300/600 = 540.
			int h = w * d.getIntrinsicHeight() / d.getIntrinsicWidth();
			top_image.getLayoutParams().height = h;
		}
	}

	private void login() {

		// Submission needs all four fields to be non-empty and the email to pass
		// AppUtils.isValidEmail, and otherwise the button shakes and no request is sent.
		if (first_name.getText().length() == 0 || last_name.getText().length() == 0 || email.getText().length() == 0 || code.getText().length() == 0
				|| !AppUtils.isValidEmail(email.getText().toString())) {
			// The shake distance is 8 dp in pixels, for example 16 px at density 2, and
			// CycleInterpolator(5) swings the button back and forth five times within the 1000 ms.
			int s = (int) (8 * getResources().getDisplayMetrics().density);
			TranslateAnimation anim = new TranslateAnimation(0, s, 0, 0);
			anim.setDuration(1000);
			anim.setInterpolator(new CycleInterpolator(5));
			login.startAnimation(anim);
			return;
		}
		WSMembershipLogin ws = new WSMembershipLogin(getActivity(), first_name.getText().toString(), last_name.getText().toString(), email.getText()
				.toString(), code.getText().toString(), this);
		// The progress view is handed to the async call, and the outcome comes back later through
		// membershipLoginResponse.
		ws.async(getProgress());

	}

	@Override
	public void membershipLoginResponse(final boolean correct) {
		// UI changes are posted to the main thread, because the service callback may be delivered
		// on another thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (correct) {
					MuseumApp.setMembershipActive(true);
					back();
				} else {
					// A failed login also clears any previously active membership flag.
					MuseumApp.setMembershipActive(false);
					showBarDialogMessage(R.string.failed, R.string.sorry_this_request_);
				}
			}
		});
	}
}
