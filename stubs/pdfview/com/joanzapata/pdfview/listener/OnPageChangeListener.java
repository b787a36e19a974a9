package com.joanzapata.pdfview.listener;

/**
 * Stand-in for the PDF view library's page listener (see PDFView).
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
