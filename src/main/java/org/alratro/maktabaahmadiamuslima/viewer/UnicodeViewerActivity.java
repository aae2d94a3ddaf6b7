package org.alratro.maktabaahmadiamuslima.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.PagerAdapter;

import org.alratro.maktabaahmadiamuslima.MaktabaUtils;

public class UnicodeViewerActivity extends BaseViewerActivity {

    @Override
    public PagerAdapter getAdapter() {
        return new UnicodePageAdapter();
    }

    @Override
    public void initViewer() {
    }

    /**
     * Shows each page's text in a WebView, with the book's style sheet around it. The i'rab
     * setting picks the full (ContentF) or plain (ContentP) text.
     */
    public class UnicodePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return totalPages;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // get page from position
            int page = getPageFromPosition(position);
            WebView webView = new WebView(container.getContext());

            // The base URL lets the style sheet load its fonts from file:///android_asset/fonts.
            String html = MaktabaUtils.getTagCSS(book.getLang()) + readerHelper.getPageData(page, ihrab) + "</body></html>";
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
            container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return webView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild the pages, e.g. after the i'rab
            // toggle.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
