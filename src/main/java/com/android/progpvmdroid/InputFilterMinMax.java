package com.android.progpvmdroid;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a field hold only a whole number within [min, max], or one that can still get there by
 * typing more digits, so that every value of the range can be typed digit by digit. An empty
 * field may stand.
 */
public class InputFilterMinMax implements InputFilter {
	/**
	 * The range is parsed once, so a bound that is not a whole number fails here rather than on
	 * each keystroke.
	 */
	private final long min;
	private final long max;

	public InputFilterMinMax(String min, String max) {
		this.min = Long.parseLong(min);
		this.max = Long.parseLong(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String risultato = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		// Returning null keeps the edit as typed, and "" drops it, so a field that has been
		// cleared stays empty.
		if (risultato.length() == 0) return null;
		if (risultato.length() > 18 || !risultato.matches("[0-9]+")) return "";
		// the smallest and largest numbers that can be typed starting with this text
		long basso = Long.parseLong(risultato), alto = basso;
		// With min 10 and max 50, "5" passes (next step 50..59) but "6" fails (60 already exceeds
		// 50).
		while (basso <= max) {
			if (alto >= min) return null;
			basso = basso * 10; alto = alto * 10 + 9;
		}
		return "";
	}
}
