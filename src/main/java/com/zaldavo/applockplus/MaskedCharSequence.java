/*
 * Keeps the source text's length but reports every character as '*'; MaskedPasswordTransformation
 * returns it as the text to display.
 */
package com.zaldavo.applockplus;

class MaskedCharSequence implements CharSequence 
{
	final MaskedPasswordTransformation owner;
	private CharSequence text;

	public MaskedCharSequence(MaskedPasswordTransformation owner, CharSequence text)
	{
		this.owner = owner;
		this.text = text;
	}

	@Override
	public char charAt(int index)
	{
		return '*';
	}

	@Override
	public int length()
	{
		return text.length();
	}

	@Override
	public CharSequence subSequence(int start, int end)
	{
		return this.text.subSequence(start, end);
	}
}
