/*
 * A dialog whose content is a single 300 dp square image. setQrInfo fills it either with a loaded
 * picture or with a generated QR code. setQrInfo uses the image view made in onCreate, so the
 * dialog must be created first.
 */
package com.selnolix.tvmall.presentation.ui.details;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selnolix.tvmall.CommonFunction;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.helper.QRCodeHelper;

/**
 * The purchase QR code of a goods: qr_code_type 1 shows qr_code as an image address, type 2 makes
 * a QR code of qr_code.
 */
public class QrDialog extends Dialog {

    private ImageView mQrImage;

    public QrDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQrImage = new ImageView(getContext());
        int size = CommonFunction.dip2px(getContext(), 300);
        setContentView(mQrImage, new android.view.ViewGroup.LayoutParams(size, size));
    }

    public void setQrInfo(int qrCodeType, String qrCode, String serverAddr) {
        // Any type other than 1 or 2 leaves the image as it was.
        if (qrCodeType == 1) {
            // A qrCode starting with "http" is used as it is; otherwise serverAddr is put before
            // it. A null serverAddr leaves qrCode unchanged.
            String url = qrCode.startsWith("http") || serverAddr == null ? qrCode : serverAddr + qrCode;
            // Glide loads the image into the view asynchronously and shows data_failed if loading
            // fails.
            Glide.with(getContext()).load(url).error(R.drawable.data_failed).into(mQrImage);
        } else if (qrCodeType == 2) {
            // The bitmap is generated at 300 dp in pixels to match the view; a null result shows
            // data_failed instead.
            Bitmap bitmap = QRCodeHelper.createQRCode(qrCode, CommonFunction.dip2px(getContext(), 300));
            if (bitmap != null) {
                mQrImage.setImageBitmap(bitmap);
            } else {
                mQrImage.setImageResource(R.drawable.data_failed);
            }
        }
    }
}
