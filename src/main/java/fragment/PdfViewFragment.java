/*
 * Opens the PDF read-only and renders every page to a bitmap as wide as the screen, all on the
 * main thread during onCreateView. Each page image is added to llPdfPages, and the info text is
 * hidden on success. On any failure, including a password-protected file that PdfRenderer cannot
 * open, pages already rendered stay in place and the file path and password are shown. All the
 * bitmaps stay in memory while the view lives.
 */
package fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.es.es_edu.ui.R;

import java.io.File;

/**
 * 显示下载好的错题练习卷 PDF（参数 "saveFilePath"），逐页画出。文档有打开密码（"pass_word"）
 * 而无法直接显示时，给出文件位置与密码。
 */
public class PdfViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_view, container, false);
        LinearLayout llPdfPages = (LinearLayout) view.findViewById(R.id.llPdfPages);
        TextView txtPdfInfo = (TextView) view.findViewById(R.id.txtPdfInfo);
        Bundle args = getArguments();
        // Missing arguments give an empty path, which fails to open and leads to the info message.
        String filePath = args == null ? "" : args.getString("saveFilePath", "");
        String password = args == null ? "" : args.getString("pass_word", "");
        ParcelFileDescriptor descriptor = null;
        PdfRenderer renderer = null;
        PdfRenderer.Page page = null;
        try {
            descriptor = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                page = renderer.openPage(i);
                // The height keeps the page's aspect ratio at screen width: a 595x842 page on a
                // 1080-pixel screen gives 1080*842/595 = 1528 with integer division. Math.max
                // guards against a zero page width.
                int height = width * page.getHeight() / Math.max(page.getWidth(), 1);
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // Only one page may be open at a time, so each is closed before the next openPage.
                // Nulling it keeps finally from closing it a second time.
                page.close();
                page = null;
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                llPdfPages.addView(image);
            }
            renderer.close();
            renderer = null;
            txtPdfInfo.setVisibility(View.GONE);
        } catch (Exception e) {
            txtPdfInfo.setText("文档：" + filePath + "\n文档打开密码：" + password);
        } finally {
            // Resources are closed in reverse order of opening: the page, then the renderer, then
            // the descriptor the renderer reads from.
            closeQuietly(page);
            closeQuietly(renderer);
            closeQuietly(descriptor);
        }
        return view;
    }

    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
