/*
 * Shows the book's PDF edition as zoomable page images in the base viewer's pager, rendering each
 * page with the platform PdfRenderer when the pager asks for it. The adapter opens the PDF once,
 * when the base onCreate requests it. It takes its page count from the base totalPages and maps
 * positions to pages through the base's reversed mapping. The renderer lives in the adapter and is
 * closed in onDestroy.
 */
package org.alratro.maktabaahmadiamuslima.viewer;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.ortiz.touch.TouchImageView;

import java.io.File;

import org.alratro.maktabaahmadiamuslima.MaktabaUtils;
import org.alratro.maktabaahmadiamuslima.R;

public class PDFViewerActivity extends BaseViewerActivity {

    @Override
    public PagerAdapter getAdapter() {
        return new PDFPageAdapter();
    }

    /**
     * PDF pages need no view setup beyond the adapter.
     */
    @Override
    public void initViewer() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the renderer also closes the PDF's file descriptor.
        PdfRenderer renderer = ((PDFPageAdapter) viewPager.getAdapter()).renderer;
        if(renderer != null) {
            renderer.close();
        }
    }

    public class PDFPageAdapter extends PagerAdapter {
        PdfRenderer renderer = null;
        File pdfFile;
        public PDFPageAdapter() {
            // If opening fails, renderer stays null and the activity finishes.
            try {
                pdfFile = MaktabaUtils.getPDFFile(book.getPdf());
                renderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
            }catch(Exception e) {
                // A missing or unreadable PDF closes the viewer with a message.
                Toast.makeText(PDFViewerActivity.this, R.string.pdf_not_opened, Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        public int getCount() {
            // Sized by the book reader's page count, not by the PDF's own page count.
            return totalPages;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // get page from position
            int page = getPageFromPosition(position);
            TouchImageView imageView = new TouchImageView(container.getContext());

            // render pdf
            PdfRenderer.Page pdfPage = renderer.openPage(page-1);
            // The bitmap takes the page's size as reported by the renderer, in full colour with
            // alpha.
            Bitmap bitmap = Bitmap.createBitmap(pdfPage.getWidth(), pdfPage.getHeight(), Bitmap.Config.ARGB_8888);
            pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // Closed right after rendering, because PdfRenderer allows only one open page at a
            // time.
            pdfPage.close();

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every item is reported as changed, so the notifyDataSetChanged call in updatePage
            // recreates all pages.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the key object.
            return view==o;
        }
    }
}
