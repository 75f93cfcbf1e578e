/*
 * Renders text as a 650x650 QR code bitmap with QRGen and can stamp a locally saved logo in its
 * centre. It can also place a code on a larger white canvas for saving. The logo is found by a
 * file name built from the stored access token.
 */
package com.hotel.ddms.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.huaerlala.cu.utils.ImageUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.StringUtils;
import com.infrastructure.utils.CommonUtils;

import net.glxn.qrgen.android.QRCode;
import net.glxn.qrgen.core.image.ImageType;

public class QRCodeUtils {

    /**
     * Returns null when StringUtils.isEmpty(uid) is true, so callers must check the result.
     */
    public static Bitmap getQRCodeBitmap(String uid){
        Bitmap uc = null;

        if(!StringUtils.isEmpty(uid)){
            uc = QRCode.from(uid).withCharset("UTF-8").to(ImageType.JPG).withSize(650,650).bitmap();
        }

        return uc;
    }

    public static Bitmap getQRCodeBitmapWithCompanyLogo(Context context,String uid){
        Bitmap uc = null;

        if(!StringUtils.isEmpty(uid)){
            // Error correction level H keeps the most redundancy, which lets the code still decode
            // with its centre covered by the logo.
            uc = QRCode.from(uid).withCharset("UTF-8").withErrorCorrection(ErrorCorrectionLevel.H).to(ImageType.JPG).withSize(650,650).bitmap();
        }

        if(uc == null){
            return uc;
        }

        Canvas canvas = new Canvas(uc);
        // The logo file is logo + token + .jpg in the save directory. If getImageFromLocal gives
        // null, the plain code is returned.
        Bitmap logoBit = ImageUtils.getImageFromLocal(CommonUtils.getSavePath() + "/" + "logo" + PreferencesUtils.getString(context,ConstantsUtils.ACCESS_TOKEN) + ".jpg");
        if(logoBit!=null){
            int logoBitWidth = logoBit.getWidth();
            int logoBitHeight = logoBit.getHeight();
            //logo宽度超过130时按比例缩小
            if(logoBitWidth>130){
                float scale = 130f/logoBitWidth;
                logoBitWidth = (int) (logoBitWidth*scale);
                logoBitHeight = (int) (logoBitHeight*scale);
            }

            Bitmap logoBitZoom = ImageUtils.zoomBitmap(logoBit,logoBitWidth,logoBitHeight,false);

            canvas.drawBitmap(logoBitZoom,new Rect(0,0,logoBitWidth,logoBitHeight),new Rect((uc.getWidth()-logoBitWidth)/2,(uc.getHeight()-logoBitHeight)/2,(uc.getWidth()-logoBitWidth)/2+logoBitWidth,(uc.getHeight()-logoBitHeight)/2+logoBitHeight),null);
        }

        return uc;
    }


    public static Bitmap getSaveQRCodeBitmap(Bitmap uc){
        // Centres uc on a white 1000x1414 RGB_565 canvas, so a 650x650 code lands at (175, 382).
        // uc must be non-null and is left unaltered.
        Bitmap saveUc = Bitmap.createBitmap(1000, 1414, Bitmap.Config.RGB_565);
        Canvas saveCavvas = new Canvas(saveUc);
        saveCavvas.drawColor(Color.WHITE);

        saveCavvas.drawBitmap(uc,new Rect(0,0,uc.getWidth(),uc.getHeight()),new Rect((saveUc.getWidth() - uc.getWidth())/2,(saveUc.getHeight() - uc.getHeight())/2,(saveUc.getWidth() - uc.getWidth())/2+uc.getWidth(),(saveUc.getHeight() - uc.getHeight())/2+uc.getHeight()),null);

        return saveUc;
    }
}
