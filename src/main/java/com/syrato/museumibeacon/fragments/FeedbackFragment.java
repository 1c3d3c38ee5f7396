/*
 * Feedback form that sends the entered email and message through WSFeedback and reports the
 * outcome in a bar dialog. The TripAdvisor link is shown only when the tripadvisor_url app
 * parameter is set, and tapping it opens that URL in a web view. The result callback is posted to
 * the UI thread, and it is dropped if the fragment has been detached by then.
 */
package com.syrato.museumibeacon.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.widgets.TypefacedEditText;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSFeedback;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener, WSFeedback.WSFeedbackResponse {

	public static FeedbackFragment newInstance() {
		FeedbackFragment f = new FeedbackFragment();
		return f;
	}

	private TypefacedEditText message;
	private TypefacedEditText email;
	private TypefacedTextView tripadvisor;
	private String tripadvisor_url;

	@Nullable
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_feedback, container, false);

		message = (TypefacedEditText) v.findViewById(R.id.message);
		email = (TypefacedEditText) v.findViewById(R.id.email);

		tripadvisor = (TypefacedTextView) v.findViewById(R.id.tripadvisor);
		tripadvisor_url = WSApp.getParametr("tripadvisor_url", null);
		if (tripadvisor_url != null) {
			tripadvisor.setVisibility(View.VISIBLE);
			tripadvisor.setOnClickListener(this);
		} else {
			tripadvisor.setVisibility(View.GONE);
		}

		v.findViewById(R.id.send).setOnClickListener(this);
		v.findViewById(R.id.cancel).setOnClickListener(this);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.feedback);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view are ignored.
		switch (v.getId()) {
			case R.id.cancel:
				back();
				break;

			case R.id.tripadvisor:
				showWebView(tripadvisor_url);
				break;

			case R.id.send:
				send();
				break;
		}
	}

	private void send() {
		// The fields are sent as entered, with no checks here, through an asynchronous request
		// that shows the base progress indicator.
		String _email = email.getText().toString();
		String _message = message.getText().toString();

		(new WSFeedback(getActivity(), _email, _message, this)).async(getProgress());
	}

	@Override
	public void feedbackResult(final boolean success, final String message) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// On success both fields are cleared. On failure, the server's message is
					// shown if it is non-empty, else a generic error string.
					if (success) {
						showBarDialogMessage(0, R.string.send_feedback_successfully, 7, R.string.ok,
								null);

						// FeedbackFragment.this is needed because the callback parameter named
						// message hides the field of the same name.
						FeedbackFragment.this.message.setText("");
						FeedbackFragment.this.email.setText("");
					} else if (message != null && message.length() > 0) {
						showBarDialogMessage(null, message, 7, getString(R.string.ok), null);
					} else {
						showBarDialogMessage(0, R.string.send_feedback_error, 7, R.string.ok,
								null);
					}
				}
			});
		}
	}
}
