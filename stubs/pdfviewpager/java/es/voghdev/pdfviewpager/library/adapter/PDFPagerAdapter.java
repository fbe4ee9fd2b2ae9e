// Stand-in for the PDF viewer library's page adapter (the library is on no registry, and a PDF
// renderer is not rebuilt here): one plain page view per page of the PDF file, counted from the
// file's page objects; the page content is not drawn.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFPagerAdapter extends PagerAdapter {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Context context;
    private final int pageCount;

    public PDFPagerAdapter(Context context, String pdfPath) throws IOException {
        this.context = context;
        String pdf = new String(Files.readAllBytes(Paths.get(pdfPath)), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-"))
            throw new IOException("not a PDF: " + pdfPath);
        int pages = 0;
        for (Matcher m = PAGE.matcher(pdf); m.find(); )
            pages++;
        pageCount = pages;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setText("Page " + (position + 1) + " of " + pageCount);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
