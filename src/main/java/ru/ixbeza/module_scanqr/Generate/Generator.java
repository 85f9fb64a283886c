/*
 * Renders a barcode value into a black-and-white bitmap on a background thread and returns it
 * through Generator.Callback. A Generator keeps the callback. Its inner GenerateCode task takes
 * the writer, value, ZXing format and height from a BarCode, encodes them into a BitMatrix, and
 * copies that matrix pixel by pixel. onPostExecute then reports the bitmap, or null on any
 * failure. A task is created through a Generator instance and then executed.
 */
package ru.ixbeza.module_scanqr.Generate;

import static ru.ixbeza.module_scanqr.Const.BARCODE_WIDTH;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.common.collect.ImmutableMap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;

import ru.ixbeza.module_scanqr.BarCode.BarCode;

public class Generator
{
    // Переменные
    private Callback mCallback = null;

    // Геттеры
    private Callback getCallback(){return mCallback;}

    // Интерфейс для ответа
    public interface Callback
    {
        public void finishedGenerate(Bitmap _Result);
    }

    // Конструктор
    public Generator(Callback _Callback)
    {
        mCallback = _Callback;
    }

    /**
     * Not static, so each task reaches its enclosing Generator's callback.
     */
    public class GenerateCode extends AsyncTask<Void, Void, Void>
    {
        // Переменные
        private Bitmap mResultBitMap = null;
        private BarCode mParBarCode = null;

        // Конструктор
        public GenerateCode(Context _Context, BarCode _BarCode)
        {
            mParBarCode = _BarCode;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Each early return leaves mResultBitMap null, so the callback later receives null.
            if (mParBarCode == null) return null;

            Writer mWriter = mParBarCode.getClassGen();
            if (mWriter == null) return null;

            if (mParBarCode.getValue() == null) return null;
            // The regex "" matches only the empty string, so an empty value is rejected.
            if (mParBarCode.getValue().matches("")) return null;

            mResultBitMap = null;

            try
            {
                // The height comes from the BarCode for a width of 512, so the aspect ratio
                // depends on the barcode type.
                Bitmap bmp = Bitmap.createBitmap(BARCODE_WIDTH, mParBarCode.getHeight(BARCODE_WIDTH), Bitmap.Config.ARGB_8888);

                // The matrix size is requested from the bitmap's size with a one-module margin. If
                // the writer returns a larger matrix, setPixel throws, the catch block swallows
                // it, and the result stays null.
                BitMatrix bitMatrix = mWriter.encode(mParBarCode.getValue(), mParBarCode.getZXING_Type(), bmp.getWidth(), bmp.getHeight(), ImmutableMap.of(EncodeHintType.MARGIN, 1));

                for (int x = 0; x < bitMatrix.getWidth(); x++)
                {
                    for (int y = 0; y < bitMatrix.getHeight(); y++)
                    {
                        if (bitMatrix.get(x, y))
                        {
                            bmp.setPixel(x, y, Color.BLACK);
                        }
                        else
                        {
                            bmp.setPixel(x, y, Color.WHITE);
                        }
                    }
                }

                // Assigned only after every pixel is written, so a partial image is never
                // reported.
                mResultBitMap = bmp;
            }
            catch (Exception ex)
            {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void _Result)
        {
            // Runs on the main thread. Both failure and success reach the callback, but nothing
            // happens when no callback is set.
            if ((getCallback() != null) && (mResultBitMap != null))
            {
                getCallback().finishedGenerate(mResultBitMap);
            }
            else if (getCallback() != null)
            {
                getCallback().finishedGenerate(null);
            }
        }
    }                       // END

}                  // END
