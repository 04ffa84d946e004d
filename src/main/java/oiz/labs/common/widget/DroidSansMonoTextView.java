/*
 * Text view whose constructors set the DroidSansMono typeface from the app's assets. The first
 * instance to be constructed loads the font file. A static field then shares that same Typeface
 * object with every later instance, so the asset is read only once.
 */
package oiz.labs.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DroidSansMonoTextView extends AppCompatTextView {

	private static final String FONTS_PATH = "fonts/DroidSansMono.ttf";

	private static Typeface FACE;

	public DroidSansMonoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (FACE == null) {
			FACE = Typeface.createFromAsset(context.getAssets(), FONTS_PATH);
		}
		super.setTypeface(FACE);
	}

	public DroidSansMonoTextView(Context context) {
		super(context);
		if (FACE == null) {
			FACE = Typeface.createFromAsset(context.getAssets(), FONTS_PATH);
		}
		super.setTypeface(FACE);
	}

}
