/*
 * Builds styled text in one builder: each append adds a piece and marks only that piece's
 * characters with a pixel size and a colour, both looked up from the context's resources. build
 * hands back that same builder.
 */
package text;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

/**
 * Builds text from pieces, each with its own size (dimen resource) and colour (color resource).
 */
public class SpanBuilder {

    private final Context context;
    private final SpannableStringBuilder text = new SpannableStringBuilder();

    protected SpanBuilder(Context context) {
        this.context = context;
    }

    public static SpanBuilder create(Context context) {
        return new SpanBuilder(context);
    }

    public static SpanBuilder with(Context context) {
        return new SpanBuilder(context);
    }

    /**
     * A null piece is treated as empty, so its spans cover no characters.
     */
    public void append(String piece, int sizeRes, int colorRes) {
        if (piece == null) {
            piece = "";
        }
        int start = text.length();
        text.append(piece);
        int end = text.length();
        // The spans are exclusive at both ends, so text appended later does not take this piece's
        // size or colour.
        text.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(sizeRes)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public SpannableStringBuilder build() {
        return text;
    }
}
