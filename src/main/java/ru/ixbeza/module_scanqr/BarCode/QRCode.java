package ru.ixbeza.module_scanqr.BarCode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.google.mlkit.vision.barcode.common.Barcode;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import ru.ixbeza.lib.Lib;

/**
 * Общий класс любого типа QR кода. Содержит в себе сам код, его тип и дополнительные свойства
 */
public class QRCode implements Serializable
{
	/**
	 * Holds the encoded text. It is overwritten by generateValue, which derives it from Type and
	 * ObjectType.
	 */
	private String Value;
	private BarCode.TypeQRCode Type;
	/**
	 * Holds the property object whose class matches Type, such as Contact for CONTACT_INFO.
	 * Readers cast it and treat a failed cast as absent.
	 */
	private Object ObjectType;

	/**
	 * Возвращает значение содержимого
	 * @return
	 */
	public String getValue()
	{
		return Value;
	}

	/**
	 * Устанавливает значение
	 * @param _Value
	 */
	public void setValue(String _Value)
	{
		Value = _Value;
	}

	/**
	 * Признак, что значение содержимого пустое
	 * @return
	 */
	public boolean isEmptyValue()
	{
		if (Value == null)
		{
			return true;
		}

		// A value made only of whitespace also counts as empty.
		if (Value.trim().matches(""))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Устанавливает свойства типа, в зависимости от currentTypeQRCode
	 * @param _ObjectType
	 */
	public void setObjectType(Object _ObjectType)
	{
		ObjectType = _ObjectType;
	}

	/**
	 * Возвращает свойство типа
	 * @return
	 */
	public Object getObjectType()
	{
		return ObjectType;
	}

	/**
	 * Устанавливает тип QRCode
	 * @param _Value
	 */
	public void setType(BarCode.TypeQRCode _Value)
	{
		Type = _Value;
	}

	/**
	 * Возвращает тип QRCode
	 * @return
	 */
	public BarCode.TypeQRCode getType()
	{
		return Type;
	}

	/**
	 * Собирает значение QR кода по имеющемуся типу
	 */
	public void generateValue()
	{
		String tmpValue = "";
		Contact objectContact = null;
		WIFI objectWIFI = null;
		Url objectUrl = null;
		SMS objectSMS = null;
		Phone objectPhone = null;
		GeoPoint objectGeoPoint = null;
		Email objectEmail = null;
		CalendarEvent objectCalendarEvent = null;


		// A null type throws NullPointerException. STRING and any other unlisted type leave Value
		// as "". If ObjectType does not match the type, the failed cast is swallowed and Value
		// also becomes "".
		switch (getType())
		{
			case GEOPOINT:
			{
				try
				{
					objectGeoPoint = (GeoPoint) getObjectType();
				} catch (Exception e)
				{

				}
				if (objectGeoPoint != null)
				{
					tmpValue = "geo:";
					// Latitude and longitude must both be set, because unboxing a null Double
					// throws. For example, 55.75 and 37.62 give "geo:55.75,37.62".
					tmpValue = tmpValue + Double.toString(objectGeoPoint.getLatitude());
					tmpValue = tmpValue + ",";
					tmpValue = tmpValue + Double.toString(objectGeoPoint.getLongitude());
				}

				break;
			}

			case EMAIL:
			{
				try
				{
					objectEmail = (Email) getObjectType();
				} catch (Exception e)
				{

				}
				if (objectEmail != null)
				{
					tmpValue = "mailto:";
					tmpValue = tmpValue + objectEmail.getRecepient();
					tmpValue = tmpValue + "?";
					tmpValue = tmpValue + "subject=" + Uri.encode(objectEmail.getSubject());
					tmpValue = tmpValue + "&body=" + Uri.encode(objectEmail.getBody());
				}
				break;
			}

			case CALENDAR_EVENT:
			{
				try
				{
					objectCalendarEvent = (CalendarEvent) getObjectType();
				} catch (Exception e)
				{

				}
				if (objectCalendarEvent != null)
				{
					tmpValue = "BEGIN:VCALENDAR" + "\n";
					tmpValue = tmpValue + "VERSION:2.0" + "\n";
					tmpValue = tmpValue + "PRODID:-//hacksw/handcal//NONSGML v1.0//EN" + "\n";
					tmpValue = tmpValue + "BEGIN:VEVENT" + "\n";
					tmpValue = tmpValue + "SUMMARY:" + objectCalendarEvent.getName() + "\n";
					tmpValue = tmpValue + "DTSTART:" + Lib.getStrDateTimeFormatT(objectCalendarEvent.getTimeStart()) + "\n";
					tmpValue = tmpValue + "DTEND:" + Lib.getStrDateTimeFormatT(objectCalendarEvent.getTimeEnd()) + "\n";
					tmpValue = tmpValue + "LOCATION:" +
							objectCalendarEvent.getLocation() + "\n";
					tmpValue = tmpValue + "DESCRIPTION:" +
							objectCalendarEvent.getDescription() + "\n";
					tmpValue = tmpValue + "ORGANIZER:" +
							objectCalendarEvent.getOrganizer() + "\n";
					tmpValue = tmpValue + "STATUS:" + objectCalendarEvent.getState() + "\n";
					tmpValue = tmpValue + "END:VEVENT" + "\n";
					tmpValue = tmpValue + "END:VCALENDAR" + "\n";
				}

				break;
			}

			case PHONE:
			{
				try
				{
					objectPhone = (Phone) getObjectType();
				} catch (Exception e)
				{

				}
				if (objectPhone != null)
				{
					tmpValue = "tel:" + objectPhone.getNumber();
				}
				break;
			}

			case URL:
			{
				try
				{
					objectUrl = (Url) getObjectType();
				} catch (Exception e)
				{

				}
				if (objectUrl != null)
				{
					tmpValue = "" + objectUrl.getUrl();
				}
				break;
			}

			case SMS:
			{
				try
				{
					objectSMS = (SMS) getObjectType();
				} catch (Exception e)
				{

				}
				if (objectSMS != null)
				{
					tmpValue = "smsto:";
					tmpValue = tmpValue + objectSMS.getPhone() + ":";
					tmpValue = tmpValue + objectSMS.getMessage();
				}
				break;
			}

			case CONTACT_INFO:
			{
				try
				{
					objectContact = (Contact) getObjectType();
				} catch (Exception e)
				{

				}
				if (objectContact != null)
				{
					tmpValue = "BEGIN:VCARD" + "\n";
					tmpValue = tmpValue + "VERSION:3.0" + "\n";
					tmpValue = tmpValue + "FN:" + objectContact.getName() + "\n";
					// The order of N: is surname; given name; patronymic.
					tmpValue = tmpValue + "N:" + objectContact.getSurname() +
							";" + objectContact.getName_Name() + ";" + objectContact.getName_Patronymic() + "\n";
					tmpValue = tmpValue + "TEL:" + objectContact.getPhone() + "\n";
					tmpValue = tmpValue + "EMAIL:" + objectContact.getEmail() + "\n";
					tmpValue = tmpValue + "URL:" + objectContact.getUrl() + "\n";
					tmpValue = tmpValue + "ADR:" + objectContact.getAddress() + "\n";
					tmpValue = tmpValue + "BDAY:" + Lib.getStrDate(objectContact.getBDay(), 10) + "\n";
					tmpValue = tmpValue + "NOTE:" + objectContact.getComment() + "\n";
					tmpValue = tmpValue + "END:VCARD" + "\n";
				}
				break;
			}

			case WIFI:
			{
				try
				{
					objectWIFI = (WIFI) getObjectType();
				} catch (Exception e)
				{

				}
				if (objectWIFI != null)
				{
					tmpValue = "WIFI:S:" + objectWIFI.getSSID() + ";";
					// EncType must be set, because a null Integer throws in getNameEncType. An
					// unknown code writes "T:null;". Code 2 writes the string form of
					// WIFI_EncType.WPA.
					tmpValue = tmpValue + "T:" + WIFI.getNameEncType(objectWIFI.getEncType()) +
							";";
					tmpValue = tmpValue + "P:" + objectWIFI.getPassword() + ";";
				}
				break;
			}

		}

		//Записываем в свойство значение QR кода
		Value = tmpValue;
	}

	/**
	 * Создает классы property в зависимости от типа QRCode
	 * @param _TypeQRCode
	 */
	public void createObjectType(BarCode.TypeQRCode _TypeQRCode)
	{
		Object tmpValue = null;

		// A null argument throws. STRING and other unlisted types change neither Type nor
		// ObjectType; every listed type replaces both together.
		switch (_TypeQRCode)
		{

			case GEOPOINT:
			{
				tmpValue = new GeoPoint();
				setType(BarCode.TypeQRCode.GEOPOINT);
				break;
			}

			case EMAIL:
			{
				tmpValue = new Email();
				setType(BarCode.TypeQRCode.EMAIL);
				break;
			}

			case CALENDAR_EVENT:
			{
				tmpValue = new CalendarEvent();
				setType(BarCode.TypeQRCode.CALENDAR_EVENT);
				break;
			}


			case PHONE:
			{
				tmpValue = new Phone();
				setType(BarCode.TypeQRCode.PHONE);
				break;
			}

			case URL:
			{
				tmpValue = new Url();
				setType(BarCode.TypeQRCode.URL);
				break;
			}

			case SMS:
			{
				tmpValue = new SMS();
				setType(BarCode.TypeQRCode.SMS);
				break;
			}

			case CONTACT_INFO:
			{
				tmpValue = new Contact();
				setType(BarCode.TypeQRCode.CONTACT_INFO);
				break;
			}

			case WIFI:
			{
				tmpValue = new WIFI();
				setType(BarCode.TypeQRCode.WIFI);
				break;
			}
		}

		if (tmpValue != null)
		{
			setObjectType(tmpValue);
		}
	}

	/**
	 * Определяет тип QRCode по его значению
	 * @param _MLKITBarCode
	 * @return
	 */
	public static BarCode.TypeQRCode getTypeQRCodeByMLKITType(Barcode _MLKITBarCode)
	{
		BarCode.TypeQRCode rez = null;
		if (_MLKITBarCode == null)
		{
			return rez;
		}

		int TypeMLKITBarCode = _MLKITBarCode.getValueType();
		// Every ML Kit value type not listed here, including plain text, falls back to STRING.
		// Only a null barcode gives null.
		switch (TypeMLKITBarCode)
		{
			case Barcode.TYPE_CONTACT_INFO:
			{
				rez = BarCode.TypeQRCode.CONTACT_INFO;
				break;
			}
			case Barcode.TYPE_EMAIL:
			{
				rez = BarCode.TypeQRCode.EMAIL;
				break;
			}
			case Barcode.TYPE_PHONE:
			{
				rez = BarCode.TypeQRCode.PHONE;
				break;
			}
			case Barcode.TYPE_SMS:
			{
				rez = BarCode.TypeQRCode.SMS;
				break;
			}
			case Barcode.TYPE_URL:
			{
				rez = BarCode.TypeQRCode.URL;
				break;
			}
			case Barcode.TYPE_WIFI:
			{
				rez = BarCode.TypeQRCode.WIFI;
				break;
			}
			case Barcode.TYPE_GEO:
			{
				rez = BarCode.TypeQRCode.GEOPOINT;
				break;
			}
			case Barcode.TYPE_CALENDAR_EVENT:
			{
				rez = BarCode.TypeQRCode.CALENDAR_EVENT;
				break;
			}
			default:
			{
				rez = BarCode.TypeQRCode.STRING;
				break;
			}
		}

		return rez;
	}

	/**
	 * Парсит строку, и пытается понять, к какому типу QRCode относится строка
	 * @param _Value
	 * @return
	 */
	public static BarCode.TypeQRCode parseString(String _Value)
	{

		// A null argument throws NullPointerException. Enum names contain only letters and
		// underscores, so matches() here means the string must equal the name exactly,
		// case-sensitively.
		if (_Value.matches(BarCode.TypeQRCode.CALENDAR_EVENT.name()))
		{
			return BarCode.TypeQRCode.CALENDAR_EVENT;
		}

		if (_Value.matches(BarCode.TypeQRCode.CONTACT_INFO.name()))
		{
			return BarCode.TypeQRCode.CONTACT_INFO;
		}

		if (_Value.matches(BarCode.TypeQRCode.EMAIL.name()))
		{
			return BarCode.TypeQRCode.EMAIL;
		}

		if (_Value.matches(BarCode.TypeQRCode.GEOPOINT.name()))
		{
			return BarCode.TypeQRCode.GEOPOINT;
		}

		if (_Value.matches(BarCode.TypeQRCode.PHONE.name()))
		{
			return BarCode.TypeQRCode.PHONE;
		}

		if (_Value.matches(BarCode.TypeQRCode.SMS.name()))
		{
			return BarCode.TypeQRCode.SMS;
		}

		if (_Value.matches(BarCode.TypeQRCode.URL.name()))
		{
			return BarCode.TypeQRCode.URL;
		}

		if (_Value.matches(BarCode.TypeQRCode.WIFI.name()))
		{
			return BarCode.TypeQRCode.WIFI;
		}

		return BarCode.TypeQRCode.STRING;

	}

	/**
	 * Парсит строку и пытается понять, какое property стоит за этим сообщением
	 * @param _Value
	 * @return
	 */
	public static QRProperty parsePropertyString(String _Value)
	{
		// Stays null when no property name matches exactly.
		QRProperty rez = null;

		if (_Value.matches(QRProperty.CALENDAR_NAME.name()))
		{
			return QRProperty.CALENDAR_NAME;
		}

		if (_Value.matches(QRProperty.CALENDAR_TIMESTART.name()))
		{
			return QRProperty.CALENDAR_TIMESTART;
		}

		if (_Value.matches(QRProperty.CALENDAR_TIMEEND.name()))
		{
			return QRProperty.CALENDAR_TIMEEND;
		}

		if (_Value.matches(QRProperty.CALENDAR_LOCATION.name()))
		{
			return QRProperty.CALENDAR_LOCATION;
		}

		if (_Value.matches(QRProperty.CALENDAR_DESCRIPTION.name()))
		{
			return QRProperty.CALENDAR_DESCRIPTION;
		}

		if (_Value.matches(QRProperty.CALENDAR_ORGANIZER.name()))
		{
			return QRProperty.CALENDAR_ORGANIZER;
		}

		if (_Value.matches(QRProperty.CALENDAR_STATE.name()))
		{
			return QRProperty.CALENDAR_STATE;
		}

		if (_Value.matches(QRProperty.CONTACT_NAME.name()))
		{
			return QRProperty.CONTACT_NAME;
		}

		if (_Value.matches(QRProperty.CONTACT_NAME_SURNAME.name()))
		{
			return QRProperty.CONTACT_NAME_SURNAME;
		}

		if (_Value.matches(QRProperty.CONTACT_NAME_NAME.name()))
		{
			return QRProperty.CONTACT_NAME_NAME;
		}

		if (_Value.matches(QRProperty.CONTACT_NAME_PATRONYMIC.name()))
		{
			return QRProperty.CONTACT_NAME_PATRONYMIC;
		}

		if (_Value.matches(QRProperty.CONTACT_PHONE.name()))
		{
			return QRProperty.CONTACT_PHONE;
		}

		if (_Value.matches(QRProperty.CONTACT_EMAIL.name()))
		{
			return QRProperty.CONTACT_EMAIL;
		}

		if (_Value.matches(QRProperty.CONTACT_URL.name()))
		{
			return QRProperty.CONTACT_URL;
		}

		if (_Value.matches(QRProperty.CONTACT_ADDRESS.name()))
		{
			return QRProperty.CONTACT_ADDRESS;
		}

		if (_Value.matches(QRProperty.CONTACT_BDAY.name()))
		{
			return QRProperty.CONTACT_BDAY;
		}

		if (_Value.matches(QRProperty.CONTACT_COMMENT.name()))
		{
			return QRProperty.CONTACT_COMMENT;
		}

		if (_Value.matches(QRProperty.EMAIL_RECEPIENT.name()))
		{
			return QRProperty.EMAIL_RECEPIENT;
		}

		if (_Value.matches(QRProperty.EMAIL_SUBJECT.name()))
		{
			return QRProperty.EMAIL_SUBJECT;
		}

		if (_Value.matches(QRProperty.EMAIL_BODY.name()))
		{
			return QRProperty.EMAIL_BODY;
		}

		if (_Value.matches(QRProperty.GEOPOINT_COORDINATES.name()))
		{
			return QRProperty.GEOPOINT_COORDINATES;
		}

		if (_Value.matches(QRProperty.GEOPOINT_LATITUDE.name()))
		{
			return QRProperty.GEOPOINT_LATITUDE;
		}

		if (_Value.matches(QRProperty.GEOPOINT_LONGITUDE.name()))
		{
			return QRProperty.GEOPOINT_LONGITUDE;
		}

		if (_Value.matches(QRProperty.PHONE_NUMBER.name()))
		{
			return QRProperty.PHONE_NUMBER;
		}

		if (_Value.matches(QRProperty.SMS_PHONE.name()))
		{
			return QRProperty.SMS_PHONE;
		}

		if (_Value.matches(QRProperty.SMS_MESSAGE.name()))
		{
			return QRProperty.SMS_MESSAGE;
		}

		if (_Value.matches(QRProperty.URL_URL.name()))
		{
			return QRProperty.URL_URL;
		}

		if (_Value.matches(QRProperty.WIFI_SSID.name()))
		{
			return QRProperty.WIFI_SSID;
		}

		if (_Value.matches(QRProperty.WIFI_ENCTYPE.name()))
		{
			return QRProperty.WIFI_ENCTYPE;
		}

		if (_Value.matches(QRProperty.WIFI_PASSWORD.name()))
		{
			return QRProperty.WIFI_PASSWORD;
		}

		return rez;
	}


	/**
	 * Добавляет контакат в записную книжку телефона
	 *
	 * @param _Activity
	 */
	public void showAddContact(Activity _Activity)
	{
		if (_Activity == null)
		{
			return;
		}

		// Without this check a non-contact type would simply fail the cast below and return
		// anyway.
		if (getType() != BarCode.TypeQRCode.CONTACT_INFO)
		{
			return;
		}

		Contact objectContact = null;

		try
		{
			objectContact = (Contact) getObjectType();
		} catch (Exception e)
		{

		}

		if (objectContact == null)
		{
			return;
		}

		// Opens the system insert-contact screen prefilled with these values; nothing is saved
		// until the user confirms.
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, objectContact.getName());
		intent.putExtra(ContactsContract.Intents.Insert.POSTAL, objectContact.getAddress());
		intent.putExtra(ContactsContract.Intents.Insert.NOTES, objectContact.getComment());
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, objectContact.getEmail());
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, objectContact.getPhone());

		_Activity.startActivity(intent);
	}

	/**
	 * Добавляет событие календаря в телефоне
	 * @param _Activity
	 */
	public void showAddCalendarEvent(Activity _Activity)
	{
		if (_Activity == null)
		{
			return;
		}

		if (getType() != BarCode.TypeQRCode.CALENDAR_EVENT)
		{
			return;
		}

		CalendarEvent objectCalendarEvent = null;

		try
		{
			objectCalendarEvent = (CalendarEvent) getObjectType();
		} catch (Exception e)
		{

		}

		if (objectCalendarEvent == null)
		{
			return;
		}

		Intent calIntent = new Intent(Intent.ACTION_INSERT);
		calIntent.setData(CalendarContract.Events.CONTENT_URI);
		calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, objectCalendarEvent.getTimeStart());
		calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, objectCalendarEvent.getTimeEnd());
		calIntent.putExtra(CalendarContract.Events.TITLE, objectCalendarEvent.getName());
		calIntent.putExtra(CalendarContract.Events.DESCRIPTION, objectCalendarEvent.getDescription());
		calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, objectCalendarEvent.getLocation());
		calIntent.putExtra(CalendarContract.Events.ORGANIZER, objectCalendarEvent.getOrganizer());
		calIntent.putExtra(CalendarContract.Events.STATUS, objectCalendarEvent.getState());
		// The event is marked busy whatever State holds.
		calIntent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

		_Activity.startActivity(calIntent);
	}

	/**
	 * Логика для значения EMAIL
	 *
	 * @param _Activity
	 */
	public void showSendEmail(Activity _Activity)
	{
		if (_Activity == null)
		{
			return;
		}

		if (getType() != BarCode.TypeQRCode.EMAIL)
		{
			return;
		}

		Email objectEmail = null;

		try
		{
			objectEmail = (Email) getObjectType();
		} catch (Exception e)
		{

		}

		if (objectEmail == null)
		{
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);

		// EXTRA_EMAIL must be a String array, even for one recipient.
		String[] recipients = {objectEmail.getRecepient()};
		intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		intent.putExtra(Intent.EXTRA_SUBJECT, objectEmail.getSubject());
		intent.putExtra(Intent.EXTRA_TEXT, objectEmail.getBody());
		intent.setType("text/plain");

		// The chooser is shown with an empty title.
		_Activity.startActivity(Intent.createChooser(intent, ""));
	}

	/**
	 * Логика для значения PHONE
	 *
	 * @param _Activity
	 */
	public void showPhoneCall(Activity _Activity)
	{

		if (_Activity == null)
		{
			return;
		}

		// No type check is made here. A non-Phone object fails the cast and the method returns.
		Phone objectPhone = null;
		try
		{
			objectPhone = (Phone) getObjectType();
		} catch (Exception e)
		{

		}

		if (objectPhone == null)
		{
			return;
		}

		// ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + objectPhone.getNumber()));
		_Activity.startActivity(intent);
	}

	/**
	 * Логика для значения SMS
	 *
	 * @param _Activity
	 */
	public void showSendSMS(Activity _Activity)
	{
		if (_Activity == null)
		{
			return;
		}

		// No type check is made here either. A non-SMS object fails the cast and the method
		// returns.
		SMS objectSMS = null;

		try
		{
			objectSMS = (SMS) getObjectType();
		} catch (Exception e)
		{

		}

		if (objectSMS == null)
		{
			return;
		}


		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + objectSMS.getPhone()));
		// "sms_body" is the extra that messaging apps read as the prefilled text.
		intent.putExtra("sms_body", objectSMS.getMessage());
		_Activity.startActivity(intent);
	}

	/**
	 * Логика для значения URL
	 *
	 * @param _Activity
	 */
	public void openURL(Activity _Activity)
	{
		if (_Activity == null)
		{
			return;
		}

		if (getType() != BarCode.TypeQRCode.URL)
		{
			return;
		}

		Url objectUrl = null;

		try
		{
			objectUrl = (Url) getObjectType();
		} catch (Exception e)
		{

		}

		if (objectUrl == null)
		{
			return;
		}

		//Получаем URL
		String tmpURL = objectUrl.getUrl();

		if (tmpURL != null)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(tmpURL));
			// Any result comes back to the activity's onActivityResult with request code 1.
			_Activity.startActivityForResult(intent, 1);
		}
	}

	/**
	 * Логика для значения WIFI
	 *
	 * @param _Context
	 * @param _Activity
	 */
	public void connectWIFI(Context _Context, Activity _Activity)
	{
		//Получаем ссылку на диспетчер WiFi
		WifiManager wiFiManager = (WifiManager) _Context.getSystemService(Context.WIFI_SERVICE);

		if (wiFiManager == null)
		{
			return;
		}

		WIFI objectWIFI = null;

		try
		{
			objectWIFI = (WIFI) getObjectType();
		} catch (Exception e)
		{

		}

		if (objectWIFI == null)
		{
			return;
		}

		//Подключение выполняется начиная с Android 10 (API 29)
		if (Build.VERSION.SDK_INT >= 29)
		{
			// When Wi-Fi is off, the settings panel is only opened and the request below is still
			// made without waiting for the user.
			if (!wiFiManager.isWifiEnabled())
			{
				_Activity.startActivity(new Intent(Settings.Panel.ACTION_WIFI));
			}

			WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder();
			builder.setSsid(objectWIFI.getSSID());
			// A WPA2 passphrase is used whatever EncType holds, when there is a password; an open
			// network has none.
			if (objectWIFI.getPassword() != null && !objectWIFI.getPassword().isEmpty())
			{
				builder.setWpa2Passphrase(objectWIFI.getPassword());
			}

			WifiNetworkSpecifier wifiSpecifier = builder.build();
			NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
			requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
			requestBuilder.setNetworkSpecifier(wifiSpecifier);
			NetworkRequest request = requestBuilder.build();
			ConnectivityManager mCM = (ConnectivityManager) _Context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mCM != null)
			{
				mCM.requestNetwork(request, new ConnectivityManager.NetworkCallback()
				{
					@Override
					public void onAvailable(Network network)
					{
						super.onAvailable(network);

						// Once the network appears, all traffic of this process is routed over it.
						mCM.bindProcessToNetwork(network);

					}
				});
			}
		}
	}

	/**
	 * Свойства QRCode
	 */
	public enum QRProperty
	{
		CALENDAR_NAME, CALENDAR_TIMESTART, CALENDAR_TIMEEND, CALENDAR_LOCATION, CALENDAR_DESCRIPTION, CALENDAR_ORGANIZER, CALENDAR_STATE, CONTACT_NAME, CONTACT_NAME_SURNAME, CONTACT_NAME_NAME, CONTACT_NAME_PATRONYMIC, CONTACT_PHONE, CONTACT_EMAIL, CONTACT_URL, CONTACT_ADDRESS, CONTACT_BDAY, CONTACT_COMMENT, EMAIL_RECEPIENT, EMAIL_SUBJECT, EMAIL_BODY, GEOPOINT_LATITUDE, GEOPOINT_LONGITUDE, GEOPOINT_COORDINATES, PHONE_NUMBER, SMS_PHONE, SMS_MESSAGE, URL_URL, WIFI_SSID, WIFI_ENCTYPE, WIFI_PASSWORD
	}

	/**
	 * Класс, отвечающий за свойства QRCodeContent с типом CONTACT_INFO
	 */
	public static class Contact implements Serializable
	{
		String Name;
		String Surname;
		String Name_Name;
		String Name_Patronymic;
		String Phone;
		String Email;
		String Url;
		String Address;
		Long BDay;
		String Comment;

		/**
		 * Возвращает наименование контакта
		 * @return
		 */
		public String getName()
		{
			return Name;
		}

		/**
		 * Фамилия контакта
		 *
		 * @return
		 */
		public String getSurname()
		{
			return Surname;
		}

		/**
		 * Имя контакта
		 *
		 * @return
		 */
		public String getName_Name()
		{
			return Name_Name;
		}

		/**
		 * Отчество контакта
		 *
		 * @return
		 */
		public String getName_Patronymic()
		{
			return Name_Patronymic;
		}

		/**
		 * Телефон контакта
		 *
		 * @return
		 */
		public String getPhone()
		{
			return Phone;
		}

		/**
		 * Email контакта
		 *
		 * @return
		 */
		public String getEmail()
		{
			return Email;
		}

		/**
		 * URL контакта
		 *
		 * @return
		 */
		public String getUrl()
		{
			return Url;
		}

		/**
		 * Адрес контакта
		 *
		 * @return
		 */
		public String getAddress()
		{
			return Address;
		}

		/**
		 * День рождение контакта
		 * @return
		 */
		public Long getBDay()
		{
			return BDay;
		}

		/**
		 * Комментарий к контакту
		 *
		 * @return
		 */
		public String getComment()
		{
			return Comment;
		}

		/**
		 * Устанавливает Наименование контакта
		 * @param _Value
		 */
		public void setName(String _Value)
		{
			Name = _Value;
		}

		/**
		 * Устанавливает фамилию контакта
		 *
		 * @param _Value
		 */
		public void setSurname(String _Value)
		{
			Surname = _Value;
		}

		/**
		 * Устанавливает имя контакта
		 *
		 * @param _Value
		 */
		public void setName_Name(String _Value)
		{
			Name_Name = _Value;
		}

		/**
		 * Устанавливает отчество контакта
		 *
		 * @param _Value
		 */
		public void setName_Patronymic(String _Value)
		{
			Name_Patronymic = _Value;
		}

		/**
		 * Устанавливает телефон контакта
		 *
		 * @param _Value
		 */
		public void setPhone(String _Value)
		{
			Phone = _Value;
		}

		/**
		 * Устанавливает email контакта
		 *
		 * @param _Value
		 */
		public void setEmail(String _Value)
		{
			Email = _Value;
		}

		/**
		 * Устанавливает URL контакта
		 *
		 * @param _Value
		 */
		public void setUrl(String _Value)
		{
			Url = _Value;
		}

		/**
		 * Устанавливает адрес контакта
		 *
		 * @param _Value
		 */
		public void setAddress(String _Value)
		{
			Address = _Value;
		}

		/**
		 * Установливает день рождения контакта
		 * @param _Value
		 */
		public void setBDay(Long _Value)
		{
			BDay = _Value;
		}

		/**
		 * Устанавливает комментарий к контакту
		 *
		 * @param _Value
		 */
		public void setComment(String _Value)
		{
			Comment = _Value;
		}

		/**
		 * Возвращает значение дня рождения данного контакта
		 * @param _String
		 * @return
		 */
		public Long getBDayFromValueBarCode(String _String)
		{
			if (_String == null)
			{
				return null;
			}

			if (!_String.contains("BDAY:"))
			{
				return null;
			}

			Long rez = null;

			// The rest after "BDAY:" is upper-cased. A ";" anywhere in that rest takes priority
			// over "\n". A terminator right at position 0, or no terminator at all, leaves the
			// text empty, and the method returns null.
			String rezString = _String.toUpperCase().substring(_String.indexOf("BDAY:") + "BDAY:".length());
			String _sBDay = "";

			if (rezString.indexOf(";") > 0)
			{
				_sBDay = rezString.substring(0, rezString.indexOf(";"));
			} else if (rezString.indexOf("\n") > 0)
			{
				_sBDay = rezString.substring(0, rezString.indexOf("\n"));
			}

			if (_sBDay.matches(""))
			{
				return null;
			} else
			{
				try
				{
					// Only the date fields are set. Hour, minute, second and millisecond keep the
					// current time of day in the default time zone, so two calls on the same input
					// can return different millisecond values.
					Calendar mCalendar = new GregorianCalendar(TimeZone.getDefault());

					// The first eight characters are read as yyyyMMdd; anything after them is
					// ignored. For example, "BDAY:19900215\n" gives year 1990, month index 1
					// (February) and day 15. Fewer than eight characters or non-digits throw, the
					// catch swallows it, and null is returned.
					mCalendar.set(Calendar.YEAR, Integer.parseInt(_sBDay.substring(0, 4)));
					mCalendar.set(Calendar.MONTH, Integer.parseInt(_sBDay.substring(4, 6))-1);
					mCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(_sBDay.substring(6, 8)));

					//Получаем время в миллисекундах
					rez = mCalendar.getTimeInMillis();
				} catch (Exception e)
				{
				}
			}

			//Возвращаем результат
			return rez;
		}

		/**
		 * Возвращает комментарий из QRCode
		 * @param _String
		 * @return
		 */
		public String getCommentFromValueBarCode(String _String)
		{
			if (_String == null)
			{
				return null;
			}

			if (!_String.contains("NOTE:"))
			{
				return null;
			}

			// The returned note keeps its case. It is cut at the first ";" if there is one,
			// otherwise at the first "\n". For example, "NOTE:hello\nEND" gives "hello". With no
			// terminator, or a terminator at position 0, the result is "" rather than null.
			String rezString = _String.substring(_String.indexOf("NOTE:") + "NOTE:".length());
			String _sNote = null;
			if (rezString.indexOf(";") > 0)
			{
				_sNote = rezString.substring(0, rezString.indexOf(";"));
			} else if (rezString.indexOf("\n") > 0)
			{
				_sNote = rezString.substring(0, rezString.indexOf("\n"));
			}

			if (_sNote == null)
			{
				_sNote = "";
			}

			return _sNote;
		}
	}

	/**
	 * Класс, отвечающий за свойства QRCodeContent с типом CALENDAR_EVENT
	 */
	public static class CalendarEvent implements Serializable
	{
		String Name;
		Long TimeStart;
		Long TimeEnd;
		String Location;
		String Description;
		String Organizer;
		String State;

		/**
		 * Возвращает наименование
		 * @return
		 */
		public String getName()
		{
			return Name;
		}

		/**
		 * Возвращает время начала
		 * @return
		 */
		public Long getTimeStart()
		{
			return TimeStart;
		}

		/**
		 * Возвращает время конца
		 * @return
		 */
		public Long getTimeEnd()
		{
			return TimeEnd;
		}

		/**
		 * Возвращает местоположение
		 * @return
		 */
		public String getLocation()
		{
			return Location;
		}

		/**
		 * Возвращает описание
		 * @return
		 */
		public String getDescription()
		{
			return Description;
		}

		/**
		 * Возвращает владельца события
		 * @return
		 */
		public String getOrganizer()
		{
			return Organizer;
		}

		/**
		 * Возвращает состояние события
		 * @return
		 */
		public String getState()
		{
			return State;
		}

		/**
		 * Устанавливает наименование
		 * @param _Value
		 */
		public void setName(String _Value)
		{
			Name = _Value;
		}

		/**
		 * Устанавливает время начала
		 *
		 * @param _Value
		 */
		public void setTimeStart(Long _Value)
		{
			TimeStart = _Value;
		}

		/**
		 * Устанавливает время конца
		 *
		 * @param _Value
		 */
		public void setTimeEnd(Long _Value)
		{
			TimeEnd = _Value;
		}

		/**
		 * Установливает местоположение
		 * @param _Value
		 */
		public void setLocation(String _Value)
		{
			Location = _Value;
		}

		/**
		 * Устанавливает описание
		 * @param _Value
		 */
		public void setDescription(String _Value)
		{
			Description = _Value;
		}

		/**
		 * Устанавливает владельца события
		 * @param _Value
		 */
		public void setOrganizer(String _Value)
		{
			Organizer = _Value;
		}

		/**
		 * Устанавливает состояние события
		 * @param _Value
		 */
		public void setState(String _Value)
		{
			State = _Value;
		}
	}

	/**
	 * Класс, отвечающий за свойства QRCodeContent с типом EMAIL
	 */
	public static class Email implements Serializable
	{
		String Recepient;
		String Subject;
		String Body;

		/**
		 * Возвращает получателя
		 * @return
		 */
		public String getRecepient()
		{
			return Recepient;
		}

		/**
		 * Возвращает тему
		 * @return
		 */
		public String getSubject()
		{
			return Subject;
		}

		/**
		 * Возвращает тело сообщения
		 * @return
		 */
		public String getBody()
		{
			return Body;
		}

		/**
		 * Устанавливает получателя
		 * @param _Value
		 */
		public void setRecepient(String _Value)
		{
			Recepient = _Value;
		}

		/**
		 * Устанавливает тему
		 *
		 * @param _Value
		 */
		public void setSubject(String _Value)
		{
			Subject = _Value;
		}

		/**
		 * Устанавливает тело сообщения
		 *
		 * @param _Value
		 */
		public void setBody(String _Value)
		{
			Body = _Value;
		}
	}

	/**
	 * Класс, отвечающий за свойства QRCodeContent с типом GEOPOINT
	 */
	public static class GeoPoint implements Serializable
	{
		Double Latitude;
		Double Longitude;
		//Хранится в виде широта, долгота через запятую и пробел, пример (12.3456789, 45.6789012)
		String Coordinates;

		/**
		 * Возврашает широта
		 * @return
		 */
		public Double getLatitude()
		{
			return Latitude;
		}

		/**
		 * Возвращает долгота
		 * @return
		 */
		public Double getLongitude()
		{
			return Longitude;
		}

		/**
		 * Возвращает координаты в виде строки
		 * @return
		 */
		public String getCoordinates()
		{
			return Coordinates;
		}

		/**
		 * Устанавливает широту
		 * @param _Value
		 */
		public void setLatitude(Double _Value)
		{
			Latitude = _Value;
		}

		/**
		 * Устанавливает долготу
		 *
		 * @param _Value
		 */
		public void setLongitude(Double _Value)
		{
			Longitude = _Value;
		}

		/**
		 * Устанавливает координаты в виде строки
		 *
		 * @param _Value
		 */
		public void setCoordinates(String _Value)
		{
			Coordinates = _Value;
		}

		/**
		 * Собирает координаты в строку и записывает в соответствующее свойство (использует, если Latitude и Longitude - заполнены)
		 */
		public void generateCoordinates()
		{
			if ((Latitude == null) || (Longitude == null))
			{
				return;
			}

			// Produces the "lat, lon" form that isValidValueCoordinates expects, for example 55.75
			// and 37.62 give "55.75, 37.62". Double.toString uses E notation for magnitudes below
			// 0.001 or from 10^7 upward, and that form fails the character check there.
			Coordinates = Double.toString(Latitude).trim() + ", " + Double.toString(Longitude).trim();
		}

		/**
		 * Возвращает TRUE, если строка является корректным вариантом координат
		 * @param _String
		 * @return
		 */
		public static boolean isValidValueCoordinates(String _String)
		{
			boolean rez = false;

			if (_String == null)
			{
				return rez;
			}

			// An empty string is rejected before the character counts are checked.
			if (_String.length() < 1)
			{
				return rez;
			}

			//Запятых в строке должно быть только 1
			if(Lib.countCharsInString(_String, ",") != 1)
			{
				return rez;
			}

			//Пробелов должно быть только одно
			if(Lib.countCharsInString(_String, " ") != 1)
			{
				return rez;
			}

			//Знаков минус должно быть максимум 2
			if(Lib.countCharsInString(_String, "-") > 2)
			{
				return rez;
			}

			//Точек должно быть только две
			if(Lib.countCharsInString(_String, ".") != 2)
			{
				return rez;
			}

			int _Pos = _String.indexOf(", ");
			// Removing every allowed character and comparing lengths detects any other character,
			// such as letters or "E".
			int _lengthNew = _String.replaceAll("[^-0123456789., ]", "").length();
			if (_lengthNew < _String.length())
			{
				return rez;
			}

			//Разделительной запятой с пробелом должна быть позиция не меньше первой
			if (_Pos < 1)
			{
				return rez;
			}

			String _Latitude = "";
			Double _LatitudeZn= 0.0;

			//Получим широту
			try
			{
				_Latitude = _String.substring(0, _Pos);
				_LatitudeZn = Double.parseDouble(_Latitude);
			} catch (Exception e)
			{
				// This catches cases the counts above let through, such as "-" placed in the
				// middle of a number.
				return rez;
			}

			//Широта должна входить в интервал от -90 до 90
			if ((-90 - _LatitudeZn > 0) || (90 - _LatitudeZn < 0))
			{
				return rez;
			}

			String _Longitude = "";
			Double _LongitudeZn= 0.0;

			//Получим долготу
			try
			{
				_Longitude = _String.substring(_Pos + 2);
				_LongitudeZn = Double.parseDouble(_Longitude);
			} catch (Exception e)
			{
				return rez;
			}

			//Долгота должна входить в интервал от -180 до 180
			if ((-180 - _LongitudeZn > 0) || (180 - _LongitudeZn < 0))
			{
				return rez;
			}

			//Если все условия выполняются, то строка координат поддерживается
			rez = true;

			//Возвращаем результат
			return rez;
		}


		/**
		 * Парсит строку, которая представлена в виде двух чисел через запятую с пробелом и интепритирует, как значения для свойств широты и долготы
		 * @return
		 */
		public boolean parseCoordinatesString()
		{

			// The checks below repeat parts of isValidValueCoordinates. Latitude and Longitude are
			// written only when every step succeeds; on false both keep their previous values.
			if (!isValidValueCoordinates(Coordinates))
			{
				return false;
			}

			//Парсим строку
			int _Pos = Coordinates.indexOf(", ");
			int _lengthNew = Coordinates.replaceAll("[^-0123456789., ]", "").length();
			if (_lengthNew < Coordinates.length())
			{
				return false;
			}

			if (_Pos < 1)
			{
				return false;
			}

			String _Latitude = "";
			Double _LatitudeZn= 0.0;

			//Получим широту
			try
			{
				_Latitude = Coordinates.substring(0, _Pos);
				_LatitudeZn = Double.parseDouble(_Latitude);
			} catch (Exception e)
			{
				return false;
			}

			if ((-90 - _LatitudeZn > 0) || (90 - _LatitudeZn < 0))
			{
				return false;
			}

			String _Longitude = "";
			Double _LongitudeZn= 0.0;

			//Получим долготу
			try
			{
				// The longitude starts two characters after the comma, skipping ", ". Its range
				// was already checked in isValidValueCoordinates.
				_Longitude = Coordinates.substring(_Pos + 2);
				_LongitudeZn = Double.parseDouble(_Longitude);
			} catch (Exception e)
			{
				return false;
			}

			//Записываем широту и долготу
			Latitude = _LatitudeZn;
			Longitude = _LongitudeZn;

			return true;
		}
	}

	/**
	 * Класс, отвечающий за свойства QRCodeContent с типом PHONE
	 */
	public static class Phone implements Serializable
	{
		String Number;

		/**
		 * Возвращает телефонный номер
		 *
		 * @return
		 */
		public String getNumber()
		{
			return Number;
		}

		/**
		 * Устанавливает телефонный номер
		 *
		 * @param _Value
		 */
		public void setNumber(String _Value)
		{
			Number = _Value;
		}
	}

	/**
	 * Класс, отвечающий за свойства QRCodeContent с типом SMS
	 */
	public static class SMS implements Serializable
	{
		String Phone;
		String Message;

		/**
		 * Возвращает телефонный номер
		 *
		 * @return
		 */
		public String getPhone()
		{
			return Phone;
		}

		/**
		 * Возвращает текст сообщения
		 *
		 * @return
		 */
		public String getMessage()
		{
			return Message;
		}

		/**
		 * Устанавливает номер телефона
		 *
		 * @param _Value
		 */
		public void setPhone(String _Value)
		{
			Phone = _Value;
		}

		/**
		 * Устанавливает текст сообщения
		 *
		 * @param _Value
		 */
		public void setMessage(String _Value)
		{
			Message = _Value;
		}
	}

	/**
	 * Класс, отвечающий за свойства QRCodeContent с типом URL
	 */
	public static class Url implements Serializable
	{
		String Url;

		/**
		 * Возвращает значение URL - строки
		 *
		 * @return
		 */
		public String getUrl()
		{
			return Url;
		}

		/**
		 * Устанавливает значение URL - строки
		 *
		 * @param _Value
		 */
		public void setUrl(String _Value)
		{
			Url = _Value;
		}
	}

	/**
	 * Класс, отвечающий за свойства QRCodeContent с типом WIFI
	 */
	public static class WIFI implements Serializable
	{
		String SSID;
		//1 - нет пароля, 2 - WPA/WPA2, 3 - WEP
		Integer EncType;
		String Password;

		/**
		 * Возвращает значение индекса шифрования по перечислению
		 *
		 * @param _Value
		 * @return 1 - Шифрование отсутствует, 2 - WPA/WPA2, 3 - WEP, 0 - неизвестный тип
		 */
		public static int getIDEncType(BarCode.WIFI_EncType _Value)
		{
			int rez = 0;

			// A null argument throws NullPointerException. Any unlisted constant returns 0.
			switch (_Value)
			{
				case OPEN:
				{
					rez = 1;
					break;
				}

				case WPA:
				{
					rez = 2;
					break;
				}

				case WEP:
				{
					rez = 3;
					break;
				}
			}

			return rez;
		}

		/**
		 * Возвращает значение перечислением по индексу шифрования
		 *
		 * @param _Value 1 - Шифрование отсутствует, 2 - WPA/WPA2, 3 - WEP
		 * @return null, если индекс неизвестен
		 */
		public static BarCode.WIFI_EncType getNameEncType(Integer _Value)
		{
			BarCode.WIFI_EncType rez = null;

			// A null Integer throws NullPointerException on unboxing. Codes other than 1 to 3
			// return null.
			switch (_Value)
			{
				case 1:
				{
					rez = BarCode.WIFI_EncType.OPEN;
					break;
				}

				case 2:
				{
					rez = BarCode.WIFI_EncType.WPA;
					break;
				}

				case 3:
				{
					rez = BarCode.WIFI_EncType.WEP;
					break;
				}
			}

			return rez;
		}

		/**
		 * Возвращает значение SSID
		 *
		 * @return
		 */
		public String getSSID()
		{
			return SSID;
		}

		/**
		 * Возвращает значение типа шифрования
		 *
		 * @return
		 */
		public Integer getEncType()
		{
			return EncType;
		}

		/**
		 * Возвращает пароль
		 *
		 * @return
		 */
		public String getPassword()
		{
			return Password;
		}

		/**
		 * Устанавливает значение SSID
		 *
		 * @param _Value
		 */
		public void setSSID(String _Value)
		{
			SSID = _Value;
		}

		/**
		 * Устанавливает значение типа шифрования
		 *
		 * @param _Value
		 */
		public void setEncType(Integer _Value)
		{
			EncType = _Value;
		}

		/**
		 * Устанавливает значение пароля
		 *
		 * @param _Value
		 */
		public void setPassword(String _Value)
		{
			Password = _Value;
		}
	}
}
