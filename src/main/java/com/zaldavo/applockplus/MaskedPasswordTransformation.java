/*
 * Hands each source text to a MaskedCharSequence, so the field draws one '*' per character of the
 * source.
 */
package com.zaldavo.applockplus;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class MaskedPasswordTransformation extends PasswordTransformationMethod
{
	@Override
	public CharSequence getTransformation(CharSequence source, View view)
	{
		return new MaskedCharSequence(this, source);
	}
}
