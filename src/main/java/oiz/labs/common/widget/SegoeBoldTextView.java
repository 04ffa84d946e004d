/*
 * Text view whose constructors set the bold Segoe-style mono typeface from the app's assets. The
 * first instance constructed loads the font file, and a static field shares that Typeface with
 * every later instance, so the asset is read only once.
 */
package oiz.labs.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SegoeBoldTextView extends AppCompatTextView {

	private static final String FONTS_PATH = "fonts/segeo-ui-mono-bold.ttf";

	private static Typeface FACE;

	public SegoeBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (FACE == null) {
			FACE = Typeface.createFromAsset(context.getAssets(), FONTS_PATH);
		}
		super.setTypeface(FACE);
	}

	public SegoeBoldTextView(Context context) {
		super(context);
		if (FACE == null) {
			FACE = Typeface.createFromAsset(context.getAssets(), FONTS_PATH);
		}
		super.setTypeface(FACE);
	}

}
