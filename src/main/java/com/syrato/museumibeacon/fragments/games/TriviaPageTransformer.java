/*
 * Animates the trivia pages as they are swiped in a ViewPager. A page leaving to the left shrinks,
 * spins and fades its text and image. Any other page on screen has those views reset, and its done
 * button fades with the distance from the centre. Every page passed in must contain all three
 * views, because they are looked up and used without checks.
 */
package com.syrato.museumibeacon.fragments.games;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.widgets.TypefacedTextView;

public class TriviaPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.15f;
	private static final float MIN_ALPHA = 0.1f;

	@Override
	public void transformPage(View page, float position) {
		TypefacedTextView textView = (TypefacedTextView) page.findViewById(R.id.partialTriviaSiteTextContainer);
		int pageWidth = textView.getWidth();
		int pageHeight = textView.getHeight();

		ImageView imageView = (ImageView) page.findViewById(R.id.partialTriviaSiteImageContainer);
		Button doneButton = (Button) page.findViewById(R.id.doneButton);

		// Positions below -1 are left as they are, keeping whatever transform they last received.
		if (position < -1) {
			// This page is way off-screen to the left.
		} else if (position < 0) { // [-1,0)
			// Modify the default slide transition to shrink the page as well
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			float rotation = 360 * position;
			float vertMargin = pageHeight * (1 - scaleFactor) / 2;
			float horzMargin = pageWidth * (1 - scaleFactor) / 2;
			if (position < 0) {
				textView.setTranslationX(horzMargin - vertMargin / 2);
				imageView.setTranslationX(horzMargin - vertMargin / 2);
			} else {
				textView.setTranslationX(-horzMargin + vertMargin / 2);
				imageView.setTranslationX(-horzMargin + vertMargin / 2);
			}

			textView.setScaleX(scaleFactor);
			textView.setScaleY(scaleFactor);
			imageView.setRotation(rotation);

			// The alpha maps scale 0.15…1 linearly onto 0.1…1.
			textView.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		} else {
			//it is the 'done button' page, so fade it
			textView.setTranslationX(0);
			imageView.setTranslationX(0);
			textView.setScaleX(1);
			textView.setScaleY(1);
			imageView.setRotation(0);
			textView.setAlpha(1);
			// At position 0 the button is fully opaque; from 0.85 on it stays at alpha 0.1.
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			doneButton.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		}
	}
}
