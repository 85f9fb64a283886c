/*
 * Finds barcodes with ML Kit in either a CameraX frame or a ready InputImage, and reports the
 * first non-null result, or null, through Callback.finishedDetect. initBarCodeScanner must run
 * before detectBarCode, because detection calls process on the client it builds. The mMediaImage
 * field carries a frame's media Image from detectBarCode to the complete listener, which closes it
 * along with the ImageProxy. Every path without a barcode still reports null, so the caller always
 * hears back.
 */
package ru.ixbeza.module_scanqr.Scan;

import android.media.Image;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public class Scanner
{
    // Переменные
    private Callback mCallback = null;
    /**
     * Null until initBarCodeScanner runs.
     */
    private BarcodeScanner mScanner = null;

    // Поправить
    private Image mMediaImage;

    // Геттеры
    public BarcodeScanner getBarCodeScanner(){return mScanner;}
    private Callback getCallback(){return mCallback;}

    // Конструктор
    public Scanner(Callback _Callback)
    {
        mCallback = _Callback;
    }

    /**
     * Limits the client to thirteen formats, so a symbology outside this list is never reported.
     */
    public void initBarCodeScanner()
    {
        // Options for ALL FORMATS
        BarcodeScannerOptions optionsFormat = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_CODE_128,
                        Barcode.FORMAT_CODE_39,
                        Barcode.FORMAT_CODE_93,
                        Barcode.FORMAT_CODABAR,
                        Barcode.FORMAT_EAN_13,
                        Barcode.FORMAT_EAN_8,
                        Barcode.FORMAT_ITF,
                        Barcode.FORMAT_UPC_A,
                        Barcode.FORMAT_UPC_E,
                        Barcode.FORMAT_QR_CODE,
                        Barcode.FORMAT_PDF417,
                        Barcode.FORMAT_AZTEC,
                        Barcode.FORMAT_DATA_MATRIX)
                .build();

        mScanner = BarcodeScanning.getClient(optionsFormat);
    }

    // Закрываем img
    private void closeImage()
    {
        if (mMediaImage != null) mMediaImage.close();
    }

    // Ищем штрихкоды на фото
    public void detectBarCode(ImageProxy _ImageProxy, InputImage _InputImage)
    {
        // With no input at all, the method reports null at once.
        if ((_ImageProxy == null) && (_InputImage == null))
        {
            if (getCallback() != null) getCallback().finishedDetect(null);
            return;
        }

        // A supplied InputImage takes precedence. The ImageProxy is then used only to be closed
        // after processing.
        if (_InputImage == null)
        {
            if (_ImageProxy == null)
            {
                _InputImage = null;
            }
            else
            {
                mMediaImage = _ImageProxy.getImage();
                if (mMediaImage != null)
                {
                    // The rotation from ImageInfo lets ML Kit read the frame in its upright
                    // orientation.
                    _InputImage = InputImage.fromMediaImage(mMediaImage, _ImageProxy.getImageInfo().getRotationDegrees());
                    // This is the only scanner check, and it guards only the ImageProxy path.
                    if (getBarCodeScanner() == null)
                    {
                        if (getCallback() != null) getCallback().finishedDetect(null);
                        return;
                    }
                }
                else
                {
                    // A proxy without an image falls through to the else branch below, which
                    // reports null and closes the proxy.
                    _InputImage = null;
                }
            }
        }

        if (_InputImage != null)
        {
            // Ищем штрихкод с помощью сервиса
            getBarCodeScanner().process(_InputImage).addOnSuccessListener(new OnSuccessListener<List<Barcode>>()
            {
                @Override
                public void onSuccess(List<Barcode> _Barcodes)
                {
                    // A null list is reported as no barcode.
                    if (_Barcodes != null)
                    {
                        // Исследуем barCode
                        Barcode mResult = processBarcode(_Barcodes);
                        if (getCallback() != null) getCallback().finishedDetect(mResult);
                    }
                    else
                    {
                        if (getCallback() != null) getCallback().finishedDetect(null);
                    }

                }
            }).addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(@NonNull Exception _Exception)
                {
                    if (getCallback() != null) getCallback().finishedDetect(null);
                }
            }).addOnCompleteListener(new OnCompleteListener<List<Barcode>>()
            {
                @Override
                public void onComplete(@NonNull Task<List<Barcode>> task)
                {
                    // Очищаем ресурсы
                    closeImage();
                    // Closing the ImageProxy hands the frame buffer back to CameraX.
                    if (_ImageProxy != null) _ImageProxy.close();
                }
            }).addOnCanceledListener(new OnCanceledListener()
            {
                @Override
                public void onCanceled()
                {
                    if (getCallback() != null) getCallback().finishedDetect(null);
                }
            });
        }
        else
        {
            // No image could be built, so the proxy is closed here because no task will close it.
            if (getCallback() != null) getCallback().finishedDetect(null);
            if (_ImageProxy != null) _ImageProxy.close();
        }
    }

    // Исследуем штрихкод
    // Вернем 1-ый попавшийся
    private Barcode processBarcode(List<Barcode> _Barcodes)
    {
        // Returns the first non-null element, for example [null, A, B] gives A. An empty list, or
        // one made only of nulls, gives null.
        if (_Barcodes == null) return null;
        if (_Barcodes.size() < 1) return null;

        for (Barcode barcode : _Barcodes)
        {
            if (barcode == null) continue;

            return barcode;
        }

        return null;
    }

    // Интерфейс для ответа
    public interface Callback
    {
        /**
         * Receives null for failure, cancellation and "nothing found" alike, so implementers
         * cannot tell these apart.
         */
        public void finishedDetect(Barcode _Result);
    }

}                        // END
