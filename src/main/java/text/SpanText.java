/*
 * A subclass whose only addition is a private constructor reached through obtain.
 */
package text;

import android.content.Context;

/**
 * Same as SpanBuilder.
 */
public class SpanText extends SpanBuilder {

    private SpanText(Context context) {
        super(context);
    }

    public static SpanText obtain(Context context) {
        return new SpanText(context);
    }
}
