/*
 * Adds two static factories to text.SpanBuilder. The constructor is private, so create and from,
 * which do the same thing, are the only ways to get one.
 */
package spannable;

import android.content.Context;

import text.SpanBuilder;

/**
 * Same as text.SpanBuilder.
 */
public class SpannableBuilder extends SpanBuilder {

    private SpannableBuilder(Context context) {
        super(context);
    }

    public static SpannableBuilder create(Context context) {
        return new SpannableBuilder(context);
    }

    public static SpannableBuilder from(Context context) {
        return new SpannableBuilder(context);
    }
}
