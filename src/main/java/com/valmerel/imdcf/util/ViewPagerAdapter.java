/*
 * Supplies a ViewPager with one image per page of an already opened PdfRenderer, and renders each
 * page only when the pager asks for it. instantiateItem inflates the layout, whose root must be an
 * ImageView, draws the page into a new bitmap and returns the view itself as the item key.
 * isViewFromObject compares that key by identity, and destroyItem removes the same view.
 */
package com.valmerel.imdcf.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One item per PDF page, each rendered into a Bitmap in the ImageView of the given layout.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final int mLayoutId;
    private final PdfRenderer mPdfRenderer;

    public ViewPagerAdapter(Context context, int layoutId, PdfRenderer pdfRenderer) {
        mContext = context;
        mLayoutId = layoutId;
        mPdfRenderer = pdfRenderer;
    }

    @Override
    public int getCount() {
        return mPdfRenderer.getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = (ImageView) LayoutInflater.from(mContext).inflate(mLayoutId, container, false);

        PdfRenderer.Page page = mPdfRenderer.openPage(position);
        // The bitmap matches the page size in points at four bytes per pixel, so a 612×792 page
        // takes about 1.9 MB.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so the page is closed here before the
        // next item opens its own.
        page.close();

        imageView.setImageBitmap(bitmap);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
