/*
 * Stands in for Android's PdfDocument on a host without its native PDF writer, by keeping each
 * finished page as a bitmap. startPage makes an ARGB bitmap of the page's size and hands out a
 * Page whose Canvas draws into it, and finishPage files that bitmap with its PageInfo. The calls
 * must alternate startPage, finishPage for each page. writeTo lays each bitmap onto white, then
 * writes it as one PDFBox page of the same size, in the order the pages were finished.
 */
package com.altavo.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Host stand-in (a Robolectric shadow, named in robolectric.properties): android.graphics.pdf.
 * PdfDocument, whose native PDF writer this host lacks (its pages would go nowhere). Each page's
 * canvas draws into a bitmap of the page's size; writeTo writes one PDF page per bitmap (PDFBox).
 */
@Implements(PdfDocument.class)
public class PdfDocumentStandIn {

    /**
     * Kept in step with drawn: entry i of each list belongs to the i-th finished page.
     */
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<Bitmap> drawn = new ArrayList<>();
    /**
     * The bitmap of the page that has been started and not yet finished; null between pages.
     */
    private Bitmap current;

    /**
     * As a Robolectric shadow constructor, this replaces the constructor's body, so the real setup
     * never runs.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
        current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // Page's constructor is not public, so reflection is the only way to build a Page around
        // the bitmap's Canvas.
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        return page.newInstance(new Canvas(current), info);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(page.getInfo());
        // The bitmap is the one startPage made; it is moved to drawn and current is cleared, so it
        // belongs only to this page.
        drawn.add(current);
        current = null;
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        try (PDDocument pdf = new PDDocument()) {
            for (Bitmap b : drawn) {
                int w = b.getWidth(), h = b.getHeight();
                int[] px = new int[w * h];
                b.getPixels(px, 0, w, 0, 0, w, h);
                // Each RGB channel is blended over white as (c*a + 255*(255-a))/255. A fully
                // transparent pixel (a=0) becomes 255 in every channel, which is white. An opaque
                // pixel (a=255) keeps its channels. For a=128 and c=0: (0 + 255*127)/255 = 127.
                // The alpha byte is left at 0, and TYPE_INT_RGB ignores it.
                for (int i = 0; i < px.length; i++) { // on white paper
                    int a = px[i] >>> 24, c = 0;
                    for (int shift = 0; shift < 24; shift += 8)
                        c |= (((px[i] >> shift) & 0xff) * a + 255 * (255 - a)) / 255 << shift;
                    px[i] = c;
                }
                BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, w, h, px, 0, w);
                // The page in points is the bitmap's size in pixels, and the image fills it from
                // the origin.
                PDPage page = new PDPage(new PDRectangle(w, h));
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    content.drawImage(LosslessFactory.createFromImage(pdf, image), 0, 0, w, h);
                }
            }
            // Every page is saved to out before the try closes the PDDocument.
            pdf.save(out);
        }
    }

    @Implementation
    protected void close() {
    }
}
