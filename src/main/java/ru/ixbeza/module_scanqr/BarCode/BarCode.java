/*
 * Holds one barcode as a Serializable object: its symbology, encoded text, optional parsed QR
 * payload, rendered image, name, save time and UI flags. Scanned results come in through
 * getTypeBarCodeByMLKITFormat and setByMLKITBarCode, which turn an ML Kit Barcode into a type, a
 * raw value and a typed QRCode object. Hand-typed values are validated by isCheckSum, usually
 * through checkErrorValue on an EditText. For drawing, getClassGen and getZXING_Type pick the
 * ZXing writer and format, and getHeight sizes the image for a given width. The image goes to
 * setBitmap, which also keeps JPEG bytes so getBitmap can rebuild the transient Bitmap after
 * deserialization.
 */
package ru.ixbeza.module_scanqr.BarCode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.Writer;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.Permissions.Permissions;
import ru.ixbeza.module_scanqr.Const;
import ru.ixbeza.module_scanqr.R;

public class BarCode implements Serializable{

    /**
     * Listener for database changes of a barcode; an instance holds at most one in mCallback,
     * reachable only through the private getter and setter below.
     */
    public interface Callback{
        void onInsertDB(BarCode _BarCode);
        void onUpdateDB();
        void onDeleteDB();
    }

    /**
     * The constant names double as stored text. parseString reads them back, and saveBitmapToDisk
     * puts them into file names, so renaming a constant changes both.
     */
    public enum TypeBarCode{CODE_128,CODE_39,CODE_93,CODABAR,EAN_13,EAN_8,ITF,UPC_A,UPC_E,UPC_EAN_EXTENSION,QR_CODE,PDF417,AZTEC,DATA_MATRIX,MAXICODE,RSS_14,RSS_EXPANDED}
    /**
     * Kind of payload carried by a QR code; getNameTypeQRCode and getIconTypeQRCode consult it
     * only when the barcode type is QR_CODE.
     */
    public enum TypeQRCode{CALENDAR_EVENT,CONTACT_INFO,EMAIL,GEOPOINT,PHONE,SMS,STRING,URL,WIFI}
    public enum WIFI_EncType {OPEN,WPA,WEP}

    /**
     * Starts false, so a new barcode is not opened at app start unless setOpenWhenAppStart(true)
     * is called.
     */
    private boolean OpenWhenAppStart = false;
    private boolean Selected = false;
    private TypeBarCode Type;
    private String Value;
    private Integer ID;
    private Callback mCallback;
    /**
     * JPEG-encoded copy of Bitmap, written by setBitmap. This is the form of the image that
     * survives serialization, because Bitmap itself is transient.
     */
    private byte[] BitmapBytes;
    /**
     * Null after deserialization until getBitmap decodes BitmapBytes back into it.
     */
    private transient Bitmap Bitmap;
    private String Name;
    /**
     * Boxed so that an unset time can be told apart from a real one; getTime reports null as 0.
     */
    private Long SaveTime;
    /**
     * setByMLKITBarCode sets this to the same value it gives the QRCode object, so the two agree
     * after a scan; the separate setters can make them differ.
     */
    private TypeQRCode TypeQRCode_2;
    private QRCode QRCode_2;

    private Callback getCallback() {
        return mCallback;
    }

    private void setCallback(Callback _Callback) {
        mCallback = _Callback;
    }

    public Integer getID() {
        return ID;
    }

    public void setID(Integer _Value) {
        ID = _Value;
    }

    /**
     * Treats null, "" and whitespace-only text as empty. For example, "  " trims to "", which
     * matches the empty pattern, so the result is true.
     */
    public boolean isEmptyValue(){
        if(Value==null){return true;}
        else if(Value.trim().matches("")){return true;}
        else{return false;}
    }

    public void setQRCode(QRCode _Value){
        QRCode_2 = _Value;
    }
    public QRCode getQRCode(){
        return QRCode_2;
    }

    public void setOpenWhenAppStart(boolean _Value){
        OpenWhenAppStart = _Value;
    }
    public boolean isOpenWhenAppStart(){
        return OpenWhenAppStart;
    }

    /**
     * Only the type is set here. Value stays null until setValue or setByMLKITBarCode runs, and
     * the checksum helpers return false on that null.
     */
    public BarCode(TypeBarCode _Type){
        Type = _Type;
    }


    /**
     * Returns the localized label for a barcode, or "" when no Context is given. QR codes are
     * labelled by their payload kind; every other symbology is labelled by what it encodes.
     */
    public static String getNameTypeQRCode(TypeBarCode _TypeCode, TypeQRCode _TypeQRCode, Context _Context){
        if(_Context==null){return "";}
        if(_TypeCode==TypeBarCode.QR_CODE) {
            // Switching on a null enum throws NullPointerException, so a QR_CODE call needs a
            // non-null _TypeQRCode.
            switch (_TypeQRCode){
                case CALENDAR_EVENT:    return _Context.getResources().getString(R.string.Calendar);
                case CONTACT_INFO:      return _Context.getResources().getString(R.string.Contact);
                case EMAIL:             return _Context.getResources().getString(R.string.Email);
                case GEOPOINT:          return _Context.getResources().getString(R.string.Geopoint);
                case PHONE:             return _Context.getResources().getString(R.string.Phone);
                case SMS:               return _Context.getResources().getString(R.string.SMS);
                case STRING:            return _Context.getResources().getString(R.string.String);
                case URL:               return _Context.getResources().getString(R.string.URL);
                case WIFI:              return _Context.getResources().getString(R.string.WIFI);
                default:                return "";
            }
        }else{
            // Digit-only symbologies (EAN, ITF, UPC and RSS_14) get the Number label, and the rest
            // get String. getIconTypeQRCode uses the same grouping for its icons.
            switch (_TypeCode){
                case CODE_128:          return _Context.getResources().getString(R.string.String);
                case CODE_39:           return _Context.getResources().getString(R.string.String);
                case CODE_93:           return _Context.getResources().getString(R.string.String);
                case CODABAR:           return _Context.getResources().getString(R.string.String);
                case EAN_13:            return _Context.getResources().getString(R.string.Number);
                case EAN_8:             return _Context.getResources().getString(R.string.Number);
                case ITF:               return _Context.getResources().getString(R.string.Number);
                case UPC_A:             return _Context.getResources().getString(R.string.Number);
                case UPC_E:             return _Context.getResources().getString(R.string.Number);
                case UPC_EAN_EXTENSION: return _Context.getResources().getString(R.string.Number);
                case PDF417:            return _Context.getResources().getString(R.string.String);
                case AZTEC:             return _Context.getResources().getString(R.string.String);
                case DATA_MATRIX:       return _Context.getResources().getString(R.string.String);
                case MAXICODE:          return _Context.getResources().getString(R.string.String);
                case RSS_14:            return _Context.getResources().getString(R.string.Number);
                case RSS_EXPANDED:      return _Context.getResources().getString(R.string.String);
                default:                return "";
            }
        }
    }



    public void setType(TypeBarCode _Value){
        Type = _Value;
    }
    public TypeBarCode getType(){
        return Type;
    }

    public void setName(String _Value){
        Name = _Value;
    }
    public String getName(){
        return Name;
    }

    /**
     * Decodes lazily: the Bitmap is rebuilt from BitmapBytes only on the first call after
     * deserialization, and later calls reuse it.
     */
    public Bitmap getBitmap(){
        if(Bitmap==null && BitmapBytes!=null){
            createBitmapFromBytes();
        }
        return Bitmap;
    }
    /**
     * Passing null clears both the image and its bytes, so a later getBitmap also returns null.
     */
    public void setBitmap(Bitmap _Value){
        Bitmap = _Value;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if(Bitmap==null){
            BitmapBytes = null;
        }else {
            // JPEG at quality 100 keeps the code readable. These bytes are what getBitmap decodes
            // once the transient bitmap is gone.
            Bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG,100,bytes);
            BitmapBytes = bytes.toByteArray();
        }
    }
    /**
     * Callers reach this only when BitmapBytes is non-null. BitmapFactory returns null for bytes
     * it cannot decode, and in that case Bitmap stays null.
     */
    private void createBitmapFromBytes(){
        Bitmap = BitmapFactory.decodeByteArray(BitmapBytes,0,BitmapBytes.length);
    }

    public void setSaveTime(Long _Value){
        SaveTime = _Value;
    }
    /**
     * Unboxes SaveTime, using 0 when no time was set, so callers never have to handle null.
     */
    public long getTime(){
        if(SaveTime==null){return 0L;}
        return SaveTime;
    }
    /**
     * Joins the date and time strings produced by Lib for the save time, separated by a space.
     * With no save time, both strings are built from 0.
     */
    public String getStrDateTime(){
        return Lib.getStrDate(getTime(), 4)+" "+Lib.getStrTime(getTime());
    }

    public TypeQRCode getTypeQRCode(){
        return TypeQRCode_2;
    }
    public void setTypeQRCode(TypeQRCode _Value){
        TypeQRCode_2 = _Value;
    }

    /**
     * For QR codes, delegates to the package-level TypeQRCode helper. Other symbologies get a text
     * or a numbers icon, grouped the same way as getNameTypeQRCode.
     */
    public Drawable getIconTypeQRCode(Context _Context){
        // Package class TypeQRCode (not the nested enum) supplies the QR type icon
        ru.ixbeza.module_scanqr.BarCode.TypeQRCode TypeCode = new ru.ixbeza.module_scanqr.BarCode.TypeQRCode(getTypeQRCode());

        // The helper object is built before this check, so a null Context still constructs it and
        // then returns null.
        if(_Context==null){return null;}

        if(getType()==TypeBarCode.QR_CODE) {
            return TypeCode.getIcon(_Context);
        }else{
            // The default branch falls back to the text icon rather than null, so a non-QR type
            // always yields some drawable.
            switch (getType()){
                case CODE_128:            return _Context.getDrawable(R.drawable.icon_m_001_016_text);
                case CODE_39:             return _Context.getDrawable(R.drawable.icon_m_001_016_text);
                case CODE_93:             return _Context.getDrawable(R.drawable.icon_m_001_016_text);
                case CODABAR:             return _Context.getDrawable(R.drawable.icon_m_001_016_text);
                case EAN_13:              return _Context.getDrawable(R.drawable.icon_028_numbers);
                case EAN_8:               return _Context.getDrawable(R.drawable.icon_028_numbers);
                case ITF:                 return _Context.getDrawable(R.drawable.icon_028_numbers);
                case UPC_A:               return _Context.getDrawable(R.drawable.icon_028_numbers);
                case UPC_E:               return _Context.getDrawable(R.drawable.icon_028_numbers);
                case UPC_EAN_EXTENSION:   return _Context.getDrawable(R.drawable.icon_028_numbers);
                case PDF417:              return _Context.getDrawable(R.drawable.icon_m_001_016_text);
                case AZTEC:               return _Context.getDrawable(R.drawable.icon_m_001_016_text);
                case DATA_MATRIX:         return _Context.getDrawable(R.drawable.icon_m_001_016_text);
                case MAXICODE:            return _Context.getDrawable(R.drawable.icon_m_001_016_text);
                case RSS_14:              return _Context.getDrawable(R.drawable.icon_028_numbers);
                case RSS_EXPANDED:        return _Context.getDrawable(R.drawable.icon_m_001_016_text);
                default:                  return _Context.getDrawable(R.drawable.icon_m_001_016_text);
            }
        }

    }

    /**
     * Returns a sample picture of the symbology. CODE_93, UPC_EAN_EXTENSION, MAXICODE, RSS_14 and
     * RSS_EXPANDED share the generic image resource instead of a dedicated one.
     */
    public Drawable getExamleImage(Context _Context){
        switch (Type){
            case CODE_128:          return _Context.getResources().getDrawable(R.drawable.icon_m_001_030_example_code128);
            case CODE_39:           return _Context.getResources().getDrawable(R.drawable.icon_m_001_031_example_code39);
            case CODE_93:           return _Context.getResources().getDrawable(R.drawable.icon_m_001_010_image);
            case CODABAR:           return _Context.getResources().getDrawable(R.drawable.icon_m_001_033_example_codabar);
            case EAN_13:            return _Context.getResources().getDrawable(R.drawable.icon_m_001_034_example_ean13);
            case EAN_8:             return _Context.getResources().getDrawable(R.drawable.icon_m_001_035_example_ean8);
            case ITF:               return _Context.getResources().getDrawable(R.drawable.icon_m_001_036_example_itf);
            case UPC_A:             return _Context.getResources().getDrawable(R.drawable.icon_m_001_037_example_upca);
            case UPC_E:             return _Context.getResources().getDrawable(R.drawable.icon_m_001_038_example_upce);
            case UPC_EAN_EXTENSION: return _Context.getResources().getDrawable(R.drawable.icon_m_001_010_image);
            case PDF417:            return _Context.getResources().getDrawable(R.drawable.icon_m_001_039_example_pdf417);
            case AZTEC:             return _Context.getResources().getDrawable(R.drawable.icon_m_001_040_example_aztec);
            case DATA_MATRIX:       return _Context.getResources().getDrawable(R.drawable.icon_m_001_041_example_datamatrix);
            case MAXICODE:          return _Context.getResources().getDrawable(R.drawable.icon_m_001_010_image);
            case RSS_14:            return _Context.getResources().getDrawable(R.drawable.icon_m_001_010_image);
            case RSS_EXPANDED:      return _Context.getResources().getDrawable(R.drawable.icon_m_001_010_image);
            case QR_CODE:           return _Context.getResources().getDrawable(R.drawable.icon_m_001_029_example_qr);
            default: return null;
        }
    }

    /**
     * Maps the type one to one onto ZXing's BarcodeFormat, which uses PDF_417 where this enum has
     * PDF417.
     */
    public com.google.zxing.BarcodeFormat getZXING_Type(){
        switch (Type){
            case CODE_128:          return com.google.zxing.BarcodeFormat.CODE_128;
            case CODE_39:           return com.google.zxing.BarcodeFormat.CODE_39;
            case CODE_93:           return com.google.zxing.BarcodeFormat.CODE_93;
            case CODABAR:           return com.google.zxing.BarcodeFormat.CODABAR;
            case EAN_13:            return com.google.zxing.BarcodeFormat.EAN_13;
            case EAN_8:             return com.google.zxing.BarcodeFormat.EAN_8;
            case ITF:               return com.google.zxing.BarcodeFormat.ITF;
            case UPC_A:             return com.google.zxing.BarcodeFormat.UPC_A;
            case UPC_E:             return com.google.zxing.BarcodeFormat.UPC_E;
            case UPC_EAN_EXTENSION: return com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION;
            case PDF417:            return com.google.zxing.BarcodeFormat.PDF_417;
            case AZTEC:             return com.google.zxing.BarcodeFormat.AZTEC;
            case DATA_MATRIX:       return com.google.zxing.BarcodeFormat.DATA_MATRIX;
            case MAXICODE:          return com.google.zxing.BarcodeFormat.MAXICODE;
            case RSS_14:            return com.google.zxing.BarcodeFormat.RSS_14;
            case RSS_EXPANDED:      return com.google.zxing.BarcodeFormat.RSS_EXPANDED;
            case QR_CODE:           return com.google.zxing.BarcodeFormat.QR_CODE;
            default: return null;
        }
    }

    /** Значение для кодировки*/
    public void setValue(String _Value){
        // Stores "" instead of null. After a setValue call, getValue is non-null, although
        // setByMLKITBarCode writes the raw value directly without this guard.
        if(_Value==null){Value="";}else {Value = _Value;}
    }
    public String getValue(){
        return Value;
    }

    /** Признак выделения*/
    public void setSelected(boolean _Value) {Selected = _Value;}
    public boolean getSelected() {return Selected;}

    /**
     * Gives the image height for a requested width. Linear symbologies divide the width by a ratio
     * constant from Const and round the result; EAN and ITF have their own ratios.
     */
    public int getHeight(int _Width){

        switch (Type) {
            case CODE_128:
                return (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH);
            case CODE_39:
                return (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH);
            case CODE_93:
                return (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH);
            case CODABAR:
                return (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH);
            case EAN_13:
                return (int) Math.round(_Width/Const.EAN_PER_WIDTH);
            case EAN_8:
                return (int) Math.round(_Width/Const.EAN_PER_WIDTH);
            case ITF:
                return (int) Math.round(_Width/Const.ITF_PER_WIDTH);
            case UPC_A:
                return (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH);
            case UPC_E:
                return (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH);
            case UPC_EAN_EXTENSION:
                return (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH);
            case PDF417:
                return (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH);
            case AZTEC:
                // Square symbologies (AZTEC, DATA_MATRIX, QR_CODE) ignore the width and always
                // return 512.
                return 512;
            case DATA_MATRIX:
                return 512;
            case MAXICODE:
                return (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH);
            case RSS_14:
                return (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH);
            case RSS_EXPANDED:
                return (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH);
            case QR_CODE:
                return 512;
            default:
                return 0;
        }

    }

    /**
     * Answers whether Value is acceptable for the current type. Only CODABAR, EAN_13, EAN_8, ITF,
     * UPC_A and UPC_E inspect the value; the other listed types accept anything.
     */
    public boolean isCheckSum(Context _Context){

        switch (Type) {
            case CODE_128:            return true;
            case CODE_39:             return true;
            case CODE_93:             return true;
            case CODABAR:             return isCheckSumCODABAR(_Context);
            case EAN_13:              return isCheckSumEAN13(_Context);
            case EAN_8:               return isCheckSumEAN8(_Context);
            // ITF is checked only for digits, so the empty string passes, because isNumber finds
            // no character to reject.
            case ITF:                 return isNumber();
            case UPC_A:               return isCheckSumUPC_A();
            case UPC_E:               return isCheckSumUPC_E();
            case UPC_EAN_EXTENSION:   return true;
            case PDF417:              return true;
            case AZTEC:               return true;
            case DATA_MATRIX:         return true;
            case MAXICODE:            return true;
            case RSS_14:              return true;
            case RSS_EXPANDED:        return true;
            case QR_CODE:             return true;
            default:                  return false;
        }

    }
    /**
     * Requires exactly 13 characters, each found in Const.CODEBAR_DIGITS, and a last digit equal
     * to the check digit computed from the first twelve. A parse error caught below returns false.
     */
    private boolean isCheckSumEAN13(Context _Context){
        if(getValue()==null){return false;}
        String _Value = getValue();
        if(_Value.length()!=13){return false;}

        char[] _ValueCharList = _Value.toCharArray();
        for(int i=0; i<_ValueCharList.length;i++){
            if(_ValueCharList[i]<0){return false;}
            if(!Const.CODEBAR_DIGITS.contains(String.valueOf(_ValueCharList[i]))){return false;}
        }

        try {
            // Digits at odd indexes 1 to 11 are weighted 3 and those at even indexes 0 to 10 are
            // weighted 1. For "4006381333931", the odd-index digits give (0+6+8+3+3+3)×3=69, the
            // even-index digits give 4+0+3+1+3+9=20, and the sum is 89.
            Integer CheckSum = (Integer.parseInt(String.valueOf(_ValueCharList[1])) +
                    Integer.parseInt(String.valueOf(_ValueCharList[3])) +
                    Integer.parseInt(String.valueOf(_ValueCharList[5])) +
                    Integer.parseInt(String.valueOf(_ValueCharList[7])) +
                    Integer.parseInt(String.valueOf(_ValueCharList[9])) +
                    Integer.parseInt(String.valueOf(_ValueCharList[11]))) * 3 +
                    (Integer.parseInt(String.valueOf(_ValueCharList[0])) +
                            Integer.parseInt(String.valueOf(_ValueCharList[2])) +
                            Integer.parseInt(String.valueOf(_ValueCharList[4])) +
                            Integer.parseInt(String.valueOf(_ValueCharList[6])) +
                            Integer.parseInt(String.valueOf(_ValueCharList[8])) +
                            Integer.parseInt(String.valueOf(_ValueCharList[10])));

            // The outer %10 maps a sum that is already a multiple of 10 to 0 instead of 10. For a
            // sum of 89, (10-9)%10 is 1, which matches the last digit 1 of the example.
            CheckSum = (10 - (CheckSum % 10)) % 10;
            return (Integer.parseInt(String.valueOf(_ValueCharList[_ValueCharList.length - 1])) == CheckSum);
        }catch (Exception _Error){return false;}
    }
    /**
     * Requires exactly 8 characters from Const.CODEBAR_DIGITS and a last digit equal to the check
     * digit of the first seven.
     */
    private boolean isCheckSumEAN8(Context _Context){
        if(getValue()==null){return false;}
        String _Value = getValue();
        if(_Value.length()!=8){return false;}

        char[] _ValueCharList = _Value.toCharArray();
        for(int i=0; i<_ValueCharList.length;i++){
            if(_ValueCharList[i]<0){return false;}
            if(!Const.CODEBAR_DIGITS.contains(String.valueOf(_ValueCharList[i]))){return false;}
        }

        try {
            // Here the even indexes 0, 2, 4 and 6 carry weight 3. For "96385074", 6+8+0=14 and
            // (9+3+5+7)×3=72 give 86, and (10-6)%10 is 4, which equals the last digit.
            Integer CheckSum = (Integer.parseInt(String.valueOf(_ValueCharList[1])) +
                    Integer.parseInt(String.valueOf(_ValueCharList[3])) +
                    Integer.parseInt(String.valueOf(_ValueCharList[5])))
                     +
                    (Integer.parseInt(String.valueOf(_ValueCharList[0])) +
                            Integer.parseInt(String.valueOf(_ValueCharList[2])) +
                            Integer.parseInt(String.valueOf(_ValueCharList[4])) +
                            Integer.parseInt(String.valueOf(_ValueCharList[6]))) * 3;

            CheckSum = (10 - (CheckSum % 10)) % 10;
            return (Integer.parseInt(String.valueOf(_ValueCharList[_ValueCharList.length - 1])) == CheckSum);
        }catch (Exception _Error){return false;}
    }
    /**
     * Accepts 11 or 12 characters, all from the digit set; no check digit is computed for UPC-A.
     */
    private boolean isCheckSumUPC_A(){
        if(getValue()==null){return false;}
        String _Value = getValue();

        if(!isNumber()){return false;}

        return (_Value.length()==11 || _Value.length()==12);
    }
    /**
     * Accepts 7 or 8 characters from the digit set, again without computing a check digit.
     */
    private boolean isCheckSumUPC_E(){
        if(getValue()==null){return false;}
        String _Value = getValue();

        if(!isNumber()){return false;}

        return (_Value.length()==7 || _Value.length()==8);
    }
    /**
     * Codabar rules: 1 to 49 characters, all from Const.CODABAR_AVAILABLE_SYMBOLS. Characters
     * from Const.CODABAR_AVAILABLE_LETTER may appear only at the first or last position.
     */
    private boolean isCheckSumCODABAR(Context _Context){
        if(getValue()==null){return false;}
        String _Value = getValue();
        // An empty value is rejected here before index 0 is read below, and values over 49
        // characters are rejected too.
        if(_Value.isEmpty() || _Value.length()>49){return false;}

        char[] _ValueCharList = _Value.toCharArray();
        for(int i=0; i<_ValueCharList.length;i++){
            if(_ValueCharList[i]<0){return false;}
            if(!Const.CODABAR_AVAILABLE_SYMBOLS.contains(String.valueOf(_ValueCharList[i]))){return false;}
            // A start/stop letter anywhere between the ends makes the value invalid, even when
            // every character belongs to the allowed set.
            if(Const.CODABAR_AVAILABLE_LETTER.contains(String.valueOf(_ValueCharList[i])) && (i!=0) && (i!=_ValueCharList.length-1)){
                return false;
            }
        }

        // This check and the next make the end letters come as a pair: a letter at only the first
        // or only the last position is rejected, while letters at both ends, or at neither, pass.
        if(Const.CODABAR_AVAILABLE_LETTER.contains(String.valueOf(_ValueCharList[0])) && !Const.CODABAR_AVAILABLE_LETTER.contains(String.valueOf(_ValueCharList[_ValueCharList.length-1]))){
            return false;
        }

        if(Const.CODABAR_AVAILABLE_LETTER.contains(String.valueOf(_ValueCharList[_ValueCharList.length-1]))){
            if(!Const.CODABAR_AVAILABLE_LETTER.contains(String.valueOf(_ValueCharList[0]))){
                return false;
            }
        }

        return true;
    }
    /**
     * Returns true when every character is in Const.CODEBAR_DIGITS. An empty string also yields
     * true, so length rules must come from the callers.
     */
    private boolean isNumber(){
        if(getValue()==null){return false;}

        char[] _ValueCharList = getValue().toCharArray();
        for(int i=0; i<_ValueCharList.length;i++){
            if(_ValueCharList[i]<0){return false;}
            if(!Const.CODEBAR_DIGITS.contains(String.valueOf(_ValueCharList[i]))){return false;}
        }

        return true;
    }

    /**
     * Returns a new ZXing writer for the type on each call. MAXICODE, RSS_14 and RSS_EXPANDED have
     * no writer here and fall to the null default, so callers must handle null.
     */
    public Writer getClassGen(){

        switch (Type) {
            case CODE_128:              return new com.google.zxing.oned.Code128Writer();
            case CODE_39:               return new com.google.zxing.oned.Code39Writer();
            case CODE_93:               return new com.google.zxing.oned.Code93Writer();
            case CODABAR:               return new com.google.zxing.oned.CodaBarWriter();
            case EAN_13:                return new com.google.zxing.oned.EAN13Writer();
            case EAN_8:                 return new com.google.zxing.oned.EAN8Writer();
            case ITF:                   return new com.google.zxing.oned.ITFWriter();
            case UPC_A:                 return new com.google.zxing.oned.UPCAWriter();
            case UPC_E:                 return new com.google.zxing.oned.UPCEWriter();
            // UPC_EAN_EXTENSION gets an anonymous UPCEANWriter whose encode always returns an
            // empty pattern.
            case UPC_EAN_EXTENSION:     return new com.google.zxing.oned.UPCEANWriter() {
                @Override
                public boolean[] encode(String contents) {
                    return new boolean[0];
                }
            };
            case PDF417:                return new com.google.zxing.pdf417.PDF417Writer();
            case AZTEC:                 return new com.google.zxing.aztec.AztecWriter();
            case DATA_MATRIX:           return new com.google.zxing.datamatrix.DataMatrixWriter();
            case QR_CODE:               return new com.google.zxing.qrcode.QRCodeWriter();
            default:                    return null;
        }

    }

    /**
     * The return value reports whether the check could run, not whether the value is valid.
     * Validity is shown only through the EditText error. A null _BarCode throws inside the try
     * block and yields false.
     */
    public static boolean checkErrorValue(EditText _View, BarCode _BarCode){

        if(_View==null){return false;}
        if(_View.getContext()==null){return false;}

        try {
            if (!_BarCode.isCheckSum(_View.getContext())) {
                _View.setError(_View.getContext().getResources().getString(R.string.IncorrectValue));
            } else {
                _View.setError(null);
            }
            return true;
        }catch (Exception _Error){return false;}
    }


    /**
     * Writes the current image to a JPEG file asynchronously. It does nothing without a Context,
     * without an image, or when storage permission is not already granted.
     */
    public void saveBitmapToDisk(Context _Context, Lib.SaveBitmapToFile.Callback _Callback){
        Integer ID = getID();
        if(ID==null){ID=0;}

        if(_Context==null || getBitmap()==null){return;}

        if(!Permissions.Storage.isGranted(_Context)){return;}

        // A missing ID becomes 0. For example, ID 5 with type EAN_13 gives "5_EAN_13.jpg", and an
        // unsaved barcode gives "0_EAN_13.jpg".
        String FileName = Integer.toString(ID)+"_"+getType().name()+".jpg";

        // The task is started, and this method returns before the file exists; results arrive only
        // through _Callback.
        new Lib.SaveBitmapToFile(_Context, getBitmap(), FileName, _Callback).execute();
    }


    /**
     * Maps an ML Kit format code to this enum. It returns null for a null barcode, for the
     * catch-all FORMAT_ALL_FORMATS value, and for any format without a case here.
     */
    public static TypeBarCode getTypeBarCodeByMLKITFormat(Barcode _MLKITBarCode){

        if(_MLKITBarCode==null){return null;}

        switch (_MLKITBarCode.getFormat()){
            case Barcode.FORMAT_ALL_FORMATS: return null;
            case Barcode.FORMAT_CODE_128: return TypeBarCode.CODE_128;
            case Barcode.FORMAT_CODE_39: return TypeBarCode.CODE_39;
            case Barcode.FORMAT_CODE_93: return TypeBarCode.CODE_93;
            case Barcode.FORMAT_CODABAR: return TypeBarCode.CODABAR;
            case Barcode.FORMAT_DATA_MATRIX: return TypeBarCode.DATA_MATRIX;
            case Barcode.FORMAT_EAN_8: return TypeBarCode.EAN_8;
            case Barcode.FORMAT_EAN_13: return TypeBarCode.EAN_13;
            case Barcode.FORMAT_ITF: return TypeBarCode.ITF;
            case Barcode.FORMAT_QR_CODE: return TypeBarCode.QR_CODE;
            case Barcode.FORMAT_UPC_A: return TypeBarCode.UPC_A;
            case Barcode.FORMAT_UPC_E: return TypeBarCode.UPC_E;
            case Barcode.FORMAT_PDF417: return TypeBarCode.PDF417;
            case Barcode.FORMAT_AZTEC: return TypeBarCode.AZTEC;
            default:return null;
        }

    }
    /**
     * Fills Value, the QR type and a typed QRCode payload from an ML Kit result. Fields are
     * assigned as it goes, so a false return can leave Value, TypeQRCode_2 and QRCode_2 already
     * replaced.
     */
    public boolean setByMLKITBarCode(Context _Context, Barcode _MLKIT_BarCode){
        // The raw text is stored before any check, so even a result that later fails keeps its
        // text in Value.
        Value = _MLKIT_BarCode.getRawValue();

        QRCode QRCodeLocal = new QRCode();

        TypeQRCode TypeQRCode_Local = QRCode.getTypeQRCodeByMLKITType(_MLKIT_BarCode);
        // A result whose payload kind QRCode cannot map stops here, after Value has been written
        // but before the QR fields change.
        if(TypeQRCode_Local==null){return false;}
        QRCodeLocal.setType(TypeQRCode_Local);
        setTypeQRCode(TypeQRCode_Local);
        // createObjectType builds the empty payload object for the kind. Each case below casts it
        // back to its concrete class and returns false if the cast fails.
        QRCodeLocal.createObjectType(TypeQRCode_Local);
        setQRCode(QRCodeLocal);

        // The types handled are GEOPOINT, CALENDAR_EVENT, CONTACT_INFO, EMAIL, PHONE, SMS, URL and
        // WIFI. STRING has no case, so it reaches the default and returns false.
        switch (getQRCode().getType()){
            case GEOPOINT:{
                QRCode.GeoPoint GeoPoint_Local;
                try {
                    GeoPoint_Local = (QRCode.GeoPoint) getQRCode().getObjectType();
                }catch (Exception _Error){
                    return false;
                }
                if(GeoPoint_Local==null){return false;}
                // Each case also returns false when ML Kit did not supply the matching structured
                // part, even though the format was recognized.
                if(_MLKIT_BarCode.getGeoPoint()==null){return false;}
                GeoPoint_Local.setLatitude(_MLKIT_BarCode.getGeoPoint().getLat());
                GeoPoint_Local.setLongitude(_MLKIT_BarCode.getGeoPoint().getLng());
                GeoPoint_Local.generateCoordinates();
                getQRCode().setObjectType(GeoPoint_Local);
            }break;

            case CALENDAR_EVENT:{
                QRCode.CalendarEvent CalendarEvent_Local;
                try {
                    CalendarEvent_Local = (QRCode.CalendarEvent) getQRCode().getObjectType();
                }catch (Exception _Error){
                    return false;
                }
                if(CalendarEvent_Local==null){return false;}
                if(_MLKIT_BarCode.getCalendarEvent()==null){return false;}
                CalendarEvent_Local.setName(_MLKIT_BarCode.getCalendarEvent().getSummary());

                // The calendar starts at the current moment in the default time zone. Only year,
                // month, day, hour and minute are set, so seconds and milliseconds keep their
                // current values.
                Calendar CalendarEvent = new GregorianCalendar(TimeZone.getDefault());
                if(_MLKIT_BarCode.getCalendarEvent().getStart()!=null) {
                    CalendarEvent.set(Calendar.YEAR, _MLKIT_BarCode.getCalendarEvent().getStart().getYear());
                    // java.util.Calendar counts months from 0, so the month is shifted down by
                    // one: a month of 3 becomes Calendar.MONTH 2, which is March.
                    CalendarEvent.set(Calendar.MONTH, _MLKIT_BarCode.getCalendarEvent().getStart().getMonth()-1);
                    CalendarEvent.set(Calendar.DAY_OF_MONTH, _MLKIT_BarCode.getCalendarEvent().getStart().getDay());
                    CalendarEvent.set(Calendar.HOUR_OF_DAY, _MLKIT_BarCode.getCalendarEvent().getStart().getHours());
                    CalendarEvent.set(Calendar.MINUTE, _MLKIT_BarCode.getCalendarEvent().getStart().getMinutes());
                    CalendarEvent_Local.setTimeStart(CalendarEvent.getTimeInMillis());
                }
                // The same Calendar is reused for the end time. Every field set above is
                // overwritten, so no start value leaks into the end except the unset seconds and
                // milliseconds.
                if(_MLKIT_BarCode.getCalendarEvent().getEnd()!=null) {
                    CalendarEvent.set(Calendar.YEAR, _MLKIT_BarCode.getCalendarEvent().getEnd().getYear());
                    CalendarEvent.set(Calendar.MONTH, _MLKIT_BarCode.getCalendarEvent().getEnd().getMonth()-1);
                    CalendarEvent.set(Calendar.DAY_OF_MONTH, _MLKIT_BarCode.getCalendarEvent().getEnd().getDay());
                    CalendarEvent.set(Calendar.HOUR_OF_DAY, _MLKIT_BarCode.getCalendarEvent().getEnd().getHours());
                    CalendarEvent.set(Calendar.MINUTE, _MLKIT_BarCode.getCalendarEvent().getEnd().getMinutes());
                    CalendarEvent_Local.setTimeEnd(CalendarEvent.getTimeInMillis());
                }
                CalendarEvent_Local.setLocation(_MLKIT_BarCode.getCalendarEvent().getLocation());
                CalendarEvent_Local.setOrganizer(_MLKIT_BarCode.getCalendarEvent().getOrganizer());
                CalendarEvent_Local.setDescription(_MLKIT_BarCode.getCalendarEvent().getDescription());
                CalendarEvent_Local.setState(_MLKIT_BarCode.getCalendarEvent().getStatus());
                getQRCode().setObjectType(CalendarEvent_Local);
            }break;

            // Copies the name parts, then joins each multi-valued list with commas. A list that ML
            // Kit leaves null leaves the matching field unset, while an empty list stores "".
            case CONTACT_INFO:{
                QRCode.Contact Contact_Local;
                try {
                    Contact_Local = (QRCode.Contact) getQRCode().getObjectType();
                }catch (Exception _Error){
                    return false;
                }
                if(Contact_Local==null){return false;}
                if(_MLKIT_BarCode.getContactInfo()==null){return false;}
                if(_MLKIT_BarCode.getContactInfo().getName()!=null) {
                    Contact_Local.setName(_MLKIT_BarCode.getContactInfo().getName().getFormattedName());
                    Contact_Local.setSurname(_MLKIT_BarCode.getContactInfo().getName().getLast());
                    Contact_Local.setName_Name(_MLKIT_BarCode.getContactInfo().getName().getFirst());
                    Contact_Local.setName_Patronymic(_MLKIT_BarCode.getContactInfo().getName().getMiddle());
                }

                // Birthday and comment are parsed from the raw text by Contact's own helpers,
                // which is why Value is set at the start of the method.
                Contact_Local.setBDay(Contact_Local.getBDayFromValueBarCode(getValue()));
                Contact_Local.setComment(Contact_Local.getCommentFromValueBarCode(getValue()));

                String PhoneList = "";
                if(_MLKIT_BarCode.getContactInfo().getPhones()!=null) {
                    for(int i=0; i<_MLKIT_BarCode.getContactInfo().getPhones().size(); i++) {
                        if(i>0){PhoneList=PhoneList+",";}
                        // For phones "111" and "222", the loop produces "111,222"; the comma is
                        // added before every entry after the first.
                        PhoneList = PhoneList + _MLKIT_BarCode.getContactInfo().getPhones().get(i).getNumber();
                    }
                    Contact_Local.setPhone(PhoneList);
                }

                String Addresses = "";
                if(_MLKIT_BarCode.getContactInfo().getAddresses()!=null) {
                    for(int i=0; i<_MLKIT_BarCode.getContactInfo().getAddresses().size(); i++) {
                        if(i>0){Addresses=Addresses+",";}
                        // Only the first address line of each address is kept, and the addresses
                        // are joined with commas like the other lists.
                        Addresses = Addresses + _MLKIT_BarCode.getContactInfo().getAddresses().get(i).getAddressLines()[0];
                    }
                    Contact_Local.setAddress(Addresses);
                }

                String EmailList = "";
                if(_MLKIT_BarCode.getContactInfo().getEmails()!=null) {
                    for(int i=0; i<_MLKIT_BarCode.getContactInfo().getEmails().size(); i++) {
                        if(i>0){EmailList=EmailList+",";}
                        EmailList = EmailList + _MLKIT_BarCode.getContactInfo().getEmails().get(i).getAddress();
                    }
                    Contact_Local.setEmail(EmailList);
                }

                String UrlList = "";
                if(_MLKIT_BarCode.getContactInfo().getUrls()!=null) {
                    for(int i=0; i<_MLKIT_BarCode.getContactInfo().getUrls().size(); i++) {
                        if(i>0){UrlList=UrlList+",";}
                        UrlList = UrlList + _MLKIT_BarCode.getContactInfo().getUrls().get(i);
                    }
                    Contact_Local.setUrl(UrlList);
                }

                getQRCode().setObjectType(Contact_Local);
            }break;

            // Copies the recipient address, subject and body of the e-mail part into the Email
            // payload.
            case EMAIL:{
                QRCode.Email Email_Local;
                try {
                    Email_Local = (QRCode.Email) getQRCode().getObjectType();
                }catch (Exception _Error){
                    return false;
                }
                if(Email_Local==null){return false;}
                if(_MLKIT_BarCode.getEmail()==null){return false;}
                Email_Local.setRecepient(_MLKIT_BarCode.getEmail().getAddress());
                Email_Local.setSubject(_MLKIT_BarCode.getEmail().getSubject());
                Email_Local.setBody(_MLKIT_BarCode.getEmail().getBody());
                getQRCode().setObjectType(Email_Local);
            }break;

            case PHONE:{
                QRCode.Phone Phone_Local;
                try {
                    Phone_Local = (QRCode.Phone) getQRCode().getObjectType();
                }catch (Exception _Error){
                    return false;
                }
                if(Phone_Local==null){return false;}
                if(_MLKIT_BarCode.getPhone()==null){return false;}
                Phone_Local.setNumber(_MLKIT_BarCode.getPhone().getNumber());
                getQRCode().setObjectType(Phone_Local);
            }break;

            case SMS:{
                QRCode.SMS SMS_Local;
                try {
                    SMS_Local = (QRCode.SMS) getQRCode().getObjectType();
                }catch (Exception _Error){
                    return false;
                }
                if(SMS_Local==null){return false;}
                if(_MLKIT_BarCode.getSms()==null){return false;}
                SMS_Local.setPhone(_MLKIT_BarCode.getSms().getPhoneNumber());
                SMS_Local.setMessage(_MLKIT_BarCode.getSms().getMessage());
                getQRCode().setObjectType(SMS_Local);
            }break;

            case URL:{
                QRCode.Url URL_Local;
                try {
                    URL_Local = (QRCode.Url) getQRCode().getObjectType();
                }catch (Exception _Error){
                    return false;
                }
                if(URL_Local==null){return false;}
                if(_MLKIT_BarCode.getUrl()==null){return false;}
                URL_Local.setUrl(_MLKIT_BarCode.getUrl().getUrl());
                getQRCode().setObjectType(URL_Local);
            }break;

            // Copies SSID, encryption type and password from ML Kit's Wi-Fi part; the encryption
            // type is passed on as ML Kit supplies it.
            case WIFI:{
                QRCode.WIFI WIFI_Local;
                try {
                    WIFI_Local = (QRCode.WIFI) getQRCode().getObjectType();
                }catch (Exception _Error){
                    return false;
                }
                if(WIFI_Local==null){return false;}
                if(_MLKIT_BarCode.getWifi()==null){return false;}
                WIFI_Local.setSSID(_MLKIT_BarCode.getWifi().getSsid());
                WIFI_Local.setEncType(_MLKIT_BarCode.getWifi().getEncryptionType());
                WIFI_Local.setPassword(_MLKIT_BarCode.getWifi().getPassword());
                getQRCode().setObjectType(WIFI_Local);
            }break;

            // Any type without its own case fails here after the QR fields have already been set.
            default:{
                return false;
            }
        }

        // Reached only after one of the handled cases has stored its filled payload back into the
        // QRCode.
        return true;
    }


    /**
     * Turns text produced by a type's name() back into the enum. The names contain only letters,
     * digits and underscores, so each regex match is an exact, case-sensitive whole-string
     * comparison. "EAN_13" gives EAN_13, "ean_13" gives null, and a null argument throws.
     */
    public static TypeBarCode parseString(String _Value){
        if(_Value.matches(TypeBarCode.CODE_128.name())){
            return TypeBarCode.CODE_128;
        }else if(_Value.matches(TypeBarCode.CODE_39.name())){
            return TypeBarCode.CODE_39;
        }else if(_Value.matches(TypeBarCode.CODE_93.name())){
            return TypeBarCode.CODE_93;
        }else if(_Value.matches(TypeBarCode.CODABAR.name())){
            return TypeBarCode.CODABAR;
        }else if(_Value.matches(TypeBarCode.EAN_13.name())){
            return TypeBarCode.EAN_13;
        }else if(_Value.matches(TypeBarCode.EAN_8.name())){
            return TypeBarCode.EAN_8;
        }else if(_Value.matches(TypeBarCode.ITF.name())){
            return TypeBarCode.ITF;
        }else if(_Value.matches(TypeBarCode.UPC_A.name())){
            return TypeBarCode.UPC_A;
        }else if(_Value.matches(TypeBarCode.UPC_E.name())){
            return TypeBarCode.UPC_E;
        }else if(_Value.matches(TypeBarCode.UPC_EAN_EXTENSION.name())){
            return TypeBarCode.UPC_EAN_EXTENSION;
        }else if(_Value.matches(TypeBarCode.QR_CODE.name())){
            return TypeBarCode.QR_CODE;
        }else if(_Value.matches(TypeBarCode.PDF417.name())){
            return TypeBarCode.PDF417;
        }else if(_Value.matches(TypeBarCode.AZTEC.name())){
            return TypeBarCode.AZTEC;
        }else if(_Value.matches(TypeBarCode.DATA_MATRIX.name())){
            return TypeBarCode.DATA_MATRIX;
        }else if(_Value.matches(TypeBarCode.MAXICODE.name())){
            return TypeBarCode.MAXICODE;
        }else if(_Value.matches(TypeBarCode.RSS_14.name())){
            return TypeBarCode.RSS_14;
        }else if(_Value.matches(TypeBarCode.RSS_EXPANDED.name())){
            return TypeBarCode.RSS_EXPANDED;
        }else {
            return null;
        }
    }


    /**
     * Offers the value as plain text through the system share chooser. It does nothing without an
     * Activity or a value, and it never shares the image.
     */
    public void send(Activity _Activity){
        if(_Activity==null){return;}
        if(getValue()==null){return;}

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getValue());
        sendIntent.setType("text/plain");

        // The chooser is given an empty title.
        _Activity.startActivity(Intent.createChooser(sendIntent, ""));
    }


    /**
     * Returns this same instance, not a copy.
     */
    public BarCode getBarCode(){return this;}
}
