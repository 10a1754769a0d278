package tip;

import android.content.Context;
import android.widget.Toast;

import text.SpanBuilder;

/**
 * A short toast whose text has the given size (dimen resource) and colour (color resource).
 */
public class TipUtils {

    private final Context context;

    private TipUtils(Context context) {
        this.context = context;
    }

    public static TipUtils with(Context context) {
        return new TipUtils(context);
    }

    public void show(String message, int sizeRes, int colorRes) {
        SpanBuilder builder = SpanBuilder.create(context);
        builder.append(message, sizeRes, colorRes);
        Toast.makeText(context, builder.build(), Toast.LENGTH_SHORT).show();
    }
}
