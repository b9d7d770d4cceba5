package com.valmerel.imdcf.util;

import android.graphics.pdf.PdfRenderer;

public interface IPGetCurrentPage {

    /*
    / PDF 페이지 가현재 페이지 구함
    */
    void getCurrentPage(PdfRenderer.Page p);
}
