// Stand-in for ML Kit's Barcode (an on-device detector's result): what ZXing decoded. The value
// type and its details come from ZXing's ResultParser: GEO gives a GeoPoint, CALENDAR a
// CalendarEvent (times in the default time zone), ADDRESSBOOK a ContactInfo (first, middle and last
// name split from the code's N field), EMAIL_ADDRESS an Email, TEL a Phone, SMS an Sms, URI a
// UrlBookmark, WIFI a WiFi (encryption 1 open, 2 WPA, 3 WEP); anything else is plain text (value
// type 7) with no details. Lists are empty, never null, when the code has none.
package com.google.mlkit.vision.barcode.common;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps only the format, raw value, value type and typed details, with no display value, raw
 * bytes, bounding box or corner points, all of which ML Kit's Barcode also reports.
 */
public final class Barcode {
    public static final int FORMAT_ALL_FORMATS = 0;
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_CODABAR = 8;
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;
    public static final int FORMAT_PDF417 = 2048;
    public static final int FORMAT_AZTEC = 4096;

    public static final int TYPE_CONTACT_INFO = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_PHONE = 4;
    public static final int TYPE_SMS = 6;
    public static final int TYPE_URL = 8;
    public static final int TYPE_WIFI = 9;
    public static final int TYPE_GEO = 10;
    public static final int TYPE_CALENDAR_EVENT = 11;
    /**
     * Private here, while ML Kit's TYPE_TEXT is public; this stub also has no TYPE_UNKNOWN,
     * TYPE_ISBN, TYPE_PRODUCT or TYPE_DRIVER_LICENSE.
     */
    private static final int TYPE_TEXT = 7;

    private static final int WIFI_OPEN = 1;
    private static final int WIFI_WPA = 2;
    private static final int WIFI_WEP = 3;

    private static final Pattern VCARD_N = Pattern.compile("(?im)^N(?:;[^:\\r\\n]*)?:([^\\r\\n]*)");
    private static final Pattern MECARD_N = Pattern.compile("(?:^MECARD:|;)N:([^;]*)");

    private final int format;
    private final String rawValue;
    private int valueType = TYPE_TEXT;
    private GeoPoint geoPoint;
    private CalendarEvent calendarEvent;
    private ContactInfo contactInfo;
    private Email email;
    private Phone phone;
    private Sms sms;
    private UrlBookmark url;
    private WiFi wifi;

    /** Made by the stand-in scanner from a ZXing result and the ML Kit format it was found in. */
    public Barcode(int format, Result result) {
        this.format = format;
        this.rawValue = result.getText();
        // ZXing's product and ISBN results are not matched below and stay plain text, where ML Kit
        // can report such codes as TYPE_PRODUCT or TYPE_ISBN.
        ParsedResult parsed = ResultParser.parseResult(result);
        if (parsed instanceof GeoParsedResult g) {
            valueType = TYPE_GEO;
            geoPoint = new GeoPoint(g.getLatitude(), g.getLongitude());
        } else if (parsed instanceof CalendarParsedResult c) {
            valueType = TYPE_CALENDAR_EVENT;
            calendarEvent = new CalendarEvent(c.getSummary(), dateTime(c.getStartTimestamp()),
                    dateTime(c.getEndTimestamp()), c.getLocation(), c.getOrganizer(), c.getDescription());
        } else if (parsed instanceof AddressBookParsedResult a) {
            valueType = TYPE_CONTACT_INFO;
            contactInfo = new ContactInfo(personName(rawValue, a.getNames()), list(a.getPhoneNumbers(), Phone::new),
                    list(a.getEmails(), e -> new Email(e, null, null)),
                    list(a.getAddresses(), s -> new Address(s.split("\\r?\\n"))), list(a.getURLs(), s -> s));
        } else if (parsed instanceof EmailAddressParsedResult e) {
            valueType = TYPE_EMAIL;
            email = new Email(first(e.getTos()), e.getSubject(), e.getBody());
        } else if (parsed instanceof TelParsedResult t) {
            valueType = TYPE_PHONE;
            phone = new Phone(t.getNumber());
        } else if (parsed instanceof SMSParsedResult s) {
            valueType = TYPE_SMS;
            sms = new Sms(first(s.getNumbers()), s.getBody());
        } else if (parsed instanceof URIParsedResult u) {
            valueType = TYPE_URL;
            url = new UrlBookmark(u.getURI());
        } else if (parsed instanceof WifiParsedResult w) {
            valueType = TYPE_WIFI;
            wifi = new WiFi(w.getSsid(), w.getPassword(), encryption(w.getNetworkEncryption()));
        }
    }

    public int getFormat() {
        return format;
    }

    public String getRawValue() {
        return rawValue;
    }

    public int getValueType() {
        return valueType;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public CalendarEvent getCalendarEvent() {
        return calendarEvent;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public Email getEmail() {
        return email;
    }

    public Phone getPhone() {
        return phone;
    }

    public Sms getSms() {
        return sms;
    }

    public UrlBookmark getUrl() {
        return url;
    }

    public WiFi getWifi() {
        return wifi;
    }

    private static String first(String[] values) {
        return values == null || values.length == 0 ? null : values[0];
    }

    private static <T> List<T> list(String[] values, Function<String, T> make) {
        List<T> out = new ArrayList<>();
        if (values != null) for (String value : values) out.add(make.apply(value));
        return out;
    }

    /**
     * Keeps year to minute and drops seconds; ML Kit's CalendarDateTime also gives seconds,
     * whether the time is UTC, and the raw text.
     */
    private static CalendarDateTime dateTime(long millis) {
        if (millis < 0) return null;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return new CalendarDateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private static int encryption(String type) {
        if (type == null || type.isEmpty() || type.equalsIgnoreCase("nopass")) return WIFI_OPEN;
        return type.equalsIgnoreCase("WEP") ? WIFI_WEP : WIFI_WPA;
    }

    /** ZXing gives the formatted name only; first, middle and last come from the N field (vCard "Last;First;Middle", MECARD "Last,First"). */
    private static PersonName personName(String raw, String[] names) {
        String[] parts = {};
        Matcher mecard = MECARD_N.matcher(raw);
        Matcher vcard = VCARD_N.matcher(raw);
        if (raw.startsWith("MECARD:") && mecard.find()) parts = mecard.group(1).split(",", -1);
        else if (vcard.find()) parts = vcard.group(1).split(";", -1);
        String last = part(parts, 0);
        String given = part(parts, 1);
        String middle = raw.startsWith("MECARD:") ? null : part(parts, 2);
        String formatted = first(names);
        if (formatted == null && last == null && given == null && middle == null) return null;
        return new PersonName(formatted, given, middle, last);
    }

    private static String part(String[] parts, int index) {
        if (index >= parts.length) return null;
        String value = parts[index].trim();
        return value.isEmpty() ? null : value;
    }

    public static final class GeoPoint {
        private final double lat;
        private final double lng;

        private GeoPoint(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    /** Month 1 to 12. */
    public static final class CalendarDateTime {
        private final int year;
        private final int month;
        private final int day;
        private final int hours;
        private final int minutes;

        private CalendarDateTime(int year, int month, int day, int hours, int minutes) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.hours = hours;
            this.minutes = minutes;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        public int getHours() {
            return hours;
        }

        public int getMinutes() {
            return minutes;
        }
    }

    /** ZXing reads no STATUS, so the status is always null. */
    public static final class CalendarEvent {
        private final String summary;
        private final CalendarDateTime start;
        private final CalendarDateTime end;
        private final String location;
        private final String organizer;
        private final String description;

        private CalendarEvent(String summary, CalendarDateTime start, CalendarDateTime end, String location,
                String organizer, String description) {
            this.summary = summary;
            this.start = start;
            this.end = end;
            this.location = location;
            this.organizer = organizer;
            this.description = description;
        }

        public String getSummary() {
            return summary;
        }

        public CalendarDateTime getStart() {
            return start;
        }

        public CalendarDateTime getEnd() {
            return end;
        }

        public String getLocation() {
            return location;
        }

        public String getOrganizer() {
            return organizer;
        }

        public String getDescription() {
            return description;
        }

        public String getStatus() {
            return null;
        }
    }

    public static final class ContactInfo {
        private final PersonName name;
        private final List<Phone> phones;
        private final List<Email> emails;
        private final List<Address> addresses;
        private final List<String> urls;

        private ContactInfo(PersonName name, List<Phone> phones, List<Email> emails, List<Address> addresses,
                List<String> urls) {
            this.name = name;
            this.phones = phones;
            this.emails = emails;
            this.addresses = addresses;
            this.urls = urls;
        }

        public PersonName getName() {
            return name;
        }

        public List<Phone> getPhones() {
            return phones;
        }

        public List<Email> getEmails() {
            return emails;
        }

        public List<Address> getAddresses() {
            return addresses;
        }

        public List<String> getUrls() {
            return urls;
        }
    }

    public static final class PersonName {
        private final String formattedName;
        private final String first;
        private final String middle;
        private final String last;

        private PersonName(String formattedName, String first, String middle, String last) {
            this.formattedName = formattedName;
            this.first = first;
            this.middle = middle;
            this.last = last;
        }

        public String getFormattedName() {
            return formattedName;
        }

        public String getFirst() {
            return first;
        }

        public String getMiddle() {
            return middle;
        }

        public String getLast() {
            return last;
        }
    }

    public static final class Address {
        private final String[] addressLines;

        private Address(String[] addressLines) {
            this.addressLines = addressLines;
        }

        public String[] getAddressLines() {
            return addressLines;
        }
    }

    /**
     * Holds the number only; ML Kit's Phone also has a type (home, work, fax, mobile), and its
     * Email and Address have types too, none of which this stub keeps.
     */
    public static final class Phone {
        private final String number;

        private Phone(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }

    public static final class Email {
        private final String address;
        private final String subject;
        private final String body;

        private Email(String address, String subject, String body) {
            this.address = address;
            this.subject = subject;
            this.body = body;
        }

        public String getAddress() {
            return address;
        }

        public String getSubject() {
            return subject;
        }

        public String getBody() {
            return body;
        }
    }

    public static final class Sms {
        private final String phoneNumber;
        private final String message;

        private Sms(String phoneNumber, String message) {
            this.phoneNumber = phoneNumber;
            this.message = message;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getMessage() {
            return message;
        }
    }

    public static final class UrlBookmark {
        private final String url;

        private UrlBookmark(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static final class WiFi {
        private final String ssid;
        private final String password;
        private final int encryptionType;

        private WiFi(String ssid, String password, int encryptionType) {
            this.ssid = ssid;
            this.password = password;
            this.encryptionType = encryptionType;
        }

        public String getSsid() {
            return ssid;
        }

        public String getPassword() {
            return password;
        }

        public int getEncryptionType() {
            return encryptionType;
        }
    }
}
