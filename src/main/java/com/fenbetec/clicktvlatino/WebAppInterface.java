package com.fenbetec.clicktvlatino;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebAppInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    WebAppInterface(Context c) {
        mContext = c;
    }

    /** Passes the transaction code from the web page on to the credit card status update */
    @JavascriptInterface
    public void showToast(String codigo) {
        CartaoCreditoActivity.CodigoTransacao.CallAtualizaStatus(codigo);
}
}
