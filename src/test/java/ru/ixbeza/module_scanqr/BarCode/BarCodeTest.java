/*
 * Covers BarCode and QRCode: checksums, typed QR contents round-tripped through a real scan, the
 * intents each content starts, and saving the bitmap. The scan helper renders a value as a QR
 * module matrix with ZXing and wraps it as a YUV_420_888 camera frame. It passes the frame to ML
 * Kit and builds a BarCode from the first barcode found. Each content test builds a QRCode object,
 * generates its value and scans it back. It then compares the fields and reads the intent that the
 * activity started from Robolectric's shadow.
 */
package ru.ixbeza.module_scanqr.BarCode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.media.Image;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.App;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.module_scanqr.R;

@RunWith(RobolectricTestRunner.class)
public class BarCodeTest {
    /** A scanner's work: the content as a QR image (a camera frame's Y plane) through the ML Kit stand-in. */
    private static BarCode scan(String content) throws Exception {
        // 400 by 400 leaves room for a quiet zone, and the UTF-8 hint keeps non-ASCII text
        // decodable.
        BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int w = m.getWidth(), h = m.getHeight();
        byte[] luma = new byte[w * h];
        // A dark module becomes luma 0 and a light one 255, filled row by row as y * w + x.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) luma[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
        Image.Plane plane = new Image.Plane() {
            // A row stride equal to the width and a pixel stride of 1 mean the bytes are packed
            // with no padding.
            @Override public int getRowStride() { return w; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(luma); }
        };
        Image frame = new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return w; }
            @Override public int getHeight() { return h; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            // YUV_420_888 needs three planes. The same luma plane fills the U and V slots too,
            // since only brightness matters for finding the code.
            @Override public Plane[] getPlanes() { return new Plane[]{plane, plane, plane}; }
            @Override public void close() { }
        };
        Barcode found = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build())
                .process(InputImage.fromMediaImage(frame, 0)).getResult().get(0);
        BarCode code = new BarCode(BarCode.getTypeBarCodeByMLKITFormat(found));
        // The content is passed as the assertion message, so a failed parse shows which value
        // failed.
        assertTrue(content, code.setByMLKITBarCode(App.context(), found));
        return code;
    }

    private static QRCode qr(BarCode.TypeQRCode type) {
        QRCode qr = new QRCode();
        // createObjectType makes the typed object whose fields are set before generateValue.
        qr.createObjectType(type);
        return qr;
    }

    private static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // activity started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void checksAcceptGoodValuesAndMarkBadOnes() {
        BarCode ean = new BarCode(BarCode.TypeBarCode.EAN_13);
        // By the EAN-13 rule, the first twelve digits weighted 1,3,1,3… sum to 89, giving check
        // digit (10 - 9) % 10 = 1. The value ending in 2 must fail.
        ean.setValue("4006381333931");
        assertTrue(ean.isCheckSum(App.context()));
        ean.setValue("4006381333932");
        assertFalse(ean.isCheckSum(App.context()));

        BarCode codabar = new BarCode(BarCode.TypeBarCode.CODABAR);
        // A valid Codabar value has start and stop letters only at its two ends.
        codabar.setValue("A40156B");
        assertTrue(codabar.isCheckSum(App.context()));
        codabar.setValue("A401B56"); // a start/stop letter inside
        assertFalse(codabar.isCheckSum(App.context()));
        codabar.setValue("A40156"); // a start letter without a stop letter
        assertFalse(codabar.isCheckSum(App.context()));
        // An empty value fails the check too.
        codabar.setValue("");
        assertFalse(codabar.isCheckSum(App.context()));

        EditText field = new EditText(App.context());
        // checkErrorValue returns true both times. The field's error text is what marks a bad
        // value, and it is cleared for a good one.
        assertTrue(BarCode.checkErrorValue(field, codabar));
        assertEquals(App.context().getString(R.string.IncorrectValue), field.getError().toString());
        codabar.setValue("A40156B");
        assertTrue(BarCode.checkErrorValue(field, codabar));
        assertNull(field.getError());
    }

    @Test
    public void scannedCalendarEventKeepsItsMonth() throws Exception {
        QRCode made = qr(BarCode.TypeQRCode.CALENDAR_EVENT);
        QRCode.CalendarEvent event = (QRCode.CalendarEvent) made.getObjectType();
        event.setName("Meeting");
        // GregorianCalendar months count from 0, so Calendar.MARCH is used rather than 3. The time
        // is in the local zone, and the checks below read it back in the same zone.
        event.setTimeStart(new GregorianCalendar(2026, Calendar.MARCH, 5, 10, 30).getTimeInMillis());
        event.setTimeEnd(new GregorianCalendar(2026, Calendar.MARCH, 5, 12, 0).getTimeInMillis());
        event.setLocation("Hall");
        made.generateValue();

        BarCode code = scan(made.getValue());
        assertEquals(BarCode.TypeBarCode.QR_CODE, code.getType());
        assertEquals(BarCode.TypeQRCode.CALENDAR_EVENT, code.getTypeQRCode());
        QRCode.CalendarEvent scanned = (QRCode.CalendarEvent) code.getQRCode().getObjectType();
        assertEquals("Meeting", scanned.getName());
        assertEquals("Hall", scanned.getLocation());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(scanned.getTimeStart());
        assertEquals(Calendar.MARCH, start.get(Calendar.MONTH));
        assertEquals(5, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));
        // 10:30 to 12:00 is 5,400,000 ms, and dividing by 60000 gives 90 minutes.
        assertEquals(90, (scanned.getTimeEnd() - scanned.getTimeStart()) / 60000);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The event is offered as an ACTION_INSERT on the calendar events URI, carrying the begin
        // time and the title.
        code.getQRCode().showAddCalendarEvent(activity);
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        assertEquals(scanned.getTimeStart(), (Long) intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("Meeting", intent.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void scannedContactAndWifiFillTheirObjects() throws Exception {
        QRCode made = qr(BarCode.TypeQRCode.CONTACT_INFO);
        QRCode.Contact contact = (QRCode.Contact) made.getObjectType();
        contact.setName("Ivan Petrov");
        contact.setSurname("Petrov");
        // The full name, surname, given name and patronymic are set separately, and each must
        // survive the round trip on its own.
        contact.setName_Name("Ivan");
        contact.setName_Patronymic("Sergeevich");
        contact.setPhone("+79001234567");
        contact.setEmail("ivan@example.com");
        contact.setUrl("https://example.com");
        contact.setAddress("Lenina 1");
        // Only year, month and day of the birthday are checked after the scan.
        contact.setBDay(new GregorianCalendar(1990, Calendar.FEBRUARY, 15).getTimeInMillis());
        contact.setComment("note");
        made.generateValue();

        BarCode code = scan(made.getValue());
        assertEquals(BarCode.TypeQRCode.CONTACT_INFO, code.getTypeQRCode());
        QRCode.Contact scanned = (QRCode.Contact) code.getQRCode().getObjectType();
        assertEquals("Ivan Petrov", scanned.getName());
        assertEquals("Petrov", scanned.getSurname());
        assertEquals("Ivan", scanned.getName_Name());
        assertEquals("Sergeevich", scanned.getName_Patronymic());
        assertEquals("+79001234567", scanned.getPhone());
        assertEquals("ivan@example.com", scanned.getEmail());
        assertEquals("https://example.com", scanned.getUrl());
        assertEquals("Lenina 1", scanned.getAddress());
        assertEquals("note", scanned.getComment());
        Calendar bday = Calendar.getInstance();
        bday.setTimeInMillis(scanned.getBDay());
        assertEquals(1990, bday.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, bday.get(Calendar.MONTH));
        assertEquals(15, bday.get(Calendar.DAY_OF_MONTH));
        // The type's display name comes from the Contact string resource.
        assertEquals(App.context().getString(R.string.Contact), BarCode.getNameTypeQRCode(code.getType(), code.getTypeQRCode(), App.context()));
        // Drawables have no value equality, so the shadows compare the resource each was created
        // from.
        assertEquals(shadowOf(App.context().getDrawable(R.drawable.icon_m_001_017_contact)).getCreatedFromResId(),
                shadowOf(code.getIconTypeQRCode(App.context())).getCreatedFromResId());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        code.getQRCode().showAddContact(activity);
        Intent intent = started(activity);
        assertEquals(ContactsContract.Intents.Insert.ACTION, intent.getAction());
        assertEquals("Ivan Petrov", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+79001234567", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        QRCode wifi = qr(BarCode.TypeQRCode.WIFI);
        QRCode.WIFI net = (QRCode.WIFI) wifi.getObjectType();
        net.setSSID("Home");
        // Encryption type 2 is written as T:WPA in the generated value.
        net.setEncType(2);
        net.setPassword("secret");
        wifi.generateValue();
        assertEquals("WIFI:S:Home;T:WPA;P:secret;", wifi.getValue());
        code = scan(wifi.getValue());
        assertEquals(BarCode.TypeQRCode.WIFI, code.getTypeQRCode());
        QRCode.WIFI scannedNet = (QRCode.WIFI) code.getQRCode().getObjectType();
        assertEquals("Home", scannedNet.getSSID());
        // After scanning, the T:WPA field maps back to type 2.
        assertEquals(Integer.valueOf(2), scannedNet.getEncType());
        assertEquals("secret", scannedNet.getPassword());

        // connecting asks for the network on a current Android, an open network included
        ConnectivityManager cm = App.context().getSystemService(ConnectivityManager.class);
        code.getQRCode().connectWIFI(App.context(), activity);
        // Connecting registers one network callback.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        // The callbacks are removed so the next count sees only the open network's request.
        shadowOf(cm).getNetworkCallbacks().forEach(cm::unregisterNetworkCallback);
        // An open network uses T:nopass and has no password field.
        code = scan("WIFI:S:Cafe;T:nopass;;");
        code.getQRCode().connectWIFI(App.context(), activity);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
    }

    @Test
    public void scannedCodesStartTheirActions() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BarCode code = scan("mailto:ann@example.com?subject=Hi&body=Text");
        code.getQRCode().showSendEmail(activity);
        // The started intent wraps the email intent under EXTRA_INTENT, the way a chooser does.
        // The address, subject and body come from the mailto parts.
        Intent email = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"ann@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", email.getStringExtra(Intent.EXTRA_TEXT));

        code = scan("tel:+79001234567");
        code.getQRCode().showPhoneCall(activity);
        Intent dial = started(activity);
        // A tel: content opens the dialer with the same URI rather than calling.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+79001234567"), dial.getData());

        code = scan("smsto:+79001234567:Hello");
        code.getQRCode().showSendSMS(activity);
        Intent sms = started(activity);
        // The number stays in the smsto: URI, and the text after the second colon goes into
        // sms_body.
        assertEquals(Uri.parse("smsto:+79001234567"), sms.getData());
        assertEquals("Hello", sms.getStringExtra("sms_body"));

        code = scan("https://example.com/page");
        code.getQRCode().openURL(activity);
        assertEquals(Uri.parse("https://example.com/page"), started(activity).getData());

        code = scan("geo:55.75,37.62");
        // The coordinates read back as "lat, lon" with a space, while generateValue rebuilds the
        // geo: URI without it.
        assertEquals("55.75, 37.62", ((QRCode.GeoPoint) code.getQRCode().getObjectType()).getCoordinates());
        code.getQRCode().generateValue();
        assertEquals("geo:55.75,37.62", code.getQRCode().getValue());

        code.send(activity);
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing wraps an ACTION_SEND intent whose text is the code's value.
        assertEquals("geo:55.75,37.62", share.getStringExtra(Intent.EXTRA_TEXT));

        // Saved through MediaStore into Documents/ru.ixbeza.work2022 once storage is granted, at the path and name called back
        code.setID(42);
        code.setBitmap(android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888));
        // A second code with another ID and size shows that each code gets its own file.
        BarCode other = new BarCode(BarCode.TypeBarCode.QR_CODE);
        other.setID(43);
        other.setBitmap(android.graphics.Bitmap.createBitmap(32, 32, android.graphics.Bitmap.Config.ARGB_8888));
        // The callback stores the path and name it receives, so a null after a save means the
        // callback never ran.
        File[] saved = {null};
        Lib.SaveBitmapToFile.Callback called = (path, name) -> saved[0] = new File(path, name);
        App app = new App();
        code.saveBitmapToDisk(App.context(), called);
        App.settle();
        // Without storage permission, saving writes nothing and never calls back.
        assertNull(saved[0]);
        app.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        code.saveBitmapToDisk(App.context(), called);
        App.settle();
        assertEquals(new File(Lib.getPathImage(App.context(), true), "42_QR_CODE.jpg"), saved[0]);
        assertTrue(saved[0].isFile());
        // The decoded width of 64 shows that the file holds this code's bitmap and not the other
        // code's.
        assertEquals(64, android.graphics.BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        other.saveBitmapToDisk(App.context(), called);
        App.settle();
        assertEquals("43_QR_CODE.jpg", saved[0].getName());
        assertTrue(saved[0].isFile());
        assertEquals(32, android.graphics.BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        // the same code saved again writes no second copy
        String[] files = saved[0].getParentFile().list();
        code.saveBitmapToDisk(App.context(), called);
        App.settle();
        assertArrayEquals(files, saved[0].getParentFile().list());
    }
}
