/*
 * Replacement for the platform's vCard library (com.android.vcard), which no registry serves. The
 * vCard text is read and written by ez-vcard; the contacts work goes through the public
 * ContactsContract API.
 */
package com.android.vcard;

import android.accounts.Account;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Impp;
import ezvcard.property.Nickname;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.Telephone;
import ezvcard.property.Url;
import ezvcard.property.VCardProperty;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One contact read from a vCard, with its fields in the ContactsContract kinds' terms. A list is
 * null when the vCard has no such field.
 */
public class VCardEntry {
    /** ContactsContract TYPE values and the vCard TYPE parameters that stand for them. */
    static final int[] PHONE_KINDS = {Phone.TYPE_FAX_HOME, Phone.TYPE_FAX_WORK, Phone.TYPE_MOBILE,
            Phone.TYPE_PAGER, Phone.TYPE_HOME, Phone.TYPE_WORK, Phone.TYPE_OTHER_FAX};
    static final String[] PHONE_PARAMS = {"home,fax", "work,fax", "cell", "pager", "home", "work", "fax"};
    static final int[] EMAIL_KINDS = {Email.TYPE_HOME, Email.TYPE_WORK};
    static final int[] POSTAL_KINDS = {StructuredPostal.TYPE_HOME, StructuredPostal.TYPE_WORK};
    static final String[] HOME_WORK_PARAMS = {"home", "work"};
    /** IMPP schemes by Im.PROTOCOL_* value (AIM is 0); any other scheme is PROTOCOL_CUSTOM. */
    static final String[] IM_SCHEMES = {"aim", "msnim", "ymsgr", "skype", "qq", "gtalk", "icq", "xmpp"};

    private final Account mAccount;
    private NameData mNameData;
    private List<NicknameData> mNicknameList;
    private List<PhoneData> mPhoneList;
    private List<EmailData> mEmailList;
    private List<ImData> mImList;
    private List<OrganizationData> mOrganizationList;
    private List<PostalData> mPostalList;
    private List<WebsiteData> mWebsiteList;
    private List<NoteData> mNoteList;
    private String mBirthday;

    /**
     * The entry is built at once from a parsed ez-vcard VCard, not property by property through
     * addProperty as the platform VCardEntry is.
     */
    VCardEntry(VCard vcard, Account account) {
        mAccount = account;
        ezvcard.property.StructuredName n = vcard.getStructuredName();
        String formatted = vcard.getFormattedName() == null ? null : vcard.getFormattedName().getValue();
        if (n != null || formatted != null) {
            // Only the first additional name becomes the middle name, and prefix, suffix and
            // phonetic names are not kept, where the platform NameData holds them.
            mNameData = n == null ? new NameData(null, null, null, formatted)
                    : new NameData(n.getFamily(), n.getGiven(),
                            n.getAdditionalNames().isEmpty() ? null : n.getAdditionalNames().get(0), formatted);
        }
        for (Nickname nickname : vcard.getNicknames()) {
            for (String value : nickname.getValues()) {
                mNicknameList = add(mNicknameList, new NicknameData(value));
            }
        }
        for (Telephone tel : vcard.getTelephoneNumbers()) {
            String number = tel.getText() != null ? tel.getText() : tel.getUri() == null ? null : tel.getUri().getNumber();
            // A TYPE that matches no entry in the table gives TYPE_OTHER with no label, where the
            // platform PhoneData can keep a custom label.
            mPhoneList = add(mPhoneList, new PhoneData(number, toKind(tel, PHONE_KINDS, PHONE_PARAMS, Phone.TYPE_OTHER)));
        }
        for (ezvcard.property.Email email : vcard.getEmails()) {
            mEmailList = add(mEmailList, new EmailData(email.getValue(),
                    toKind(email, EMAIL_KINDS, HOME_WORK_PARAMS, Email.TYPE_OTHER)));
        }
        // Only IMPP properties become IM data here; the platform library also reads the X-AIM
        // style properties of vCard 2.1.
        for (Impp impp : vcard.getImpps()) {
            String scheme = impp.getProtocol() == null ? null : impp.getProtocol().toLowerCase(Locale.ROOT);
            int protocol = Arrays.asList(IM_SCHEMES).indexOf(scheme);
            mImList = add(mImList, new ImData(impp.getHandle(), protocol < 0 ? Im.PROTOCOL_CUSTOM : protocol,
                    protocol < 0 ? impp.getProtocol() : null));
        }
        // Only the first ORG value and the first TITLE make one organization, so the department
        // and any further ORG or TITLE are dropped, unlike the platform class, which keeps a
        // department name.
        String company = vcard.getOrganization() == null || vcard.getOrganization().getValues().isEmpty() ? null
                : vcard.getOrganization().getValues().get(0);
        String title = vcard.getTitles().isEmpty() ? null : vcard.getTitles().get(0).getValue();
        if (company != null || title != null) {
            mOrganizationList = add(null, new OrganizationData(company, title));
        }
        // Post office box and extended address are not kept, where the platform PostalData holds
        // them.
        for (Address address : vcard.getAddresses()) {
            mPostalList = add(mPostalList, new PostalData(address.getStreetAddress(), address.getLocality(),
                    address.getRegion(), address.getPostalCode(), address.getCountry(),
                    toKind(address, POSTAL_KINDS, HOME_WORK_PARAMS, StructuredPostal.TYPE_OTHER)));
        }
        for (Url url : vcard.getUrls()) {
            mWebsiteList = add(mWebsiteList, new WebsiteData(url.getValue()));
        }
        Birthday birthday = vcard.getBirthday();
        if (birthday != null) {
            // The birthday is rewritten as an ISO date, while the platform class keeps the BDAY
            // text as it was written.
            mBirthday = birthday.getDate() != null ? LocalDate.from(birthday.getDate()).toString()
                    : birthday.getPartialDate() != null ? birthday.getPartialDate().toISO8601(true) : birthday.getText();
        }
        for (Note note : vcard.getNotes()) {
            mNoteList = add(mNoteList, new NoteData(note.getValue()));
        }
    }

    private static <T> List<T> add(List<T> list, T item) {
        if (list == null) {
            list = new ArrayList<T>();
        }
        list.add(item);
        return list;
    }

    /**
     * The kind whose vCard TYPE parameters the property holds, else the default kind.
     */
    static int toKind(VCardProperty property, int[] kinds, String[] params, int defaultKind) {
        List<String> types = new ArrayList<String>();
        for (String type : property.getParameters().getTypes()) {
            types.add(type.toLowerCase(Locale.ROOT));
        }
        for (int i = 0; i < kinds.length; i++) {
            if (types.containsAll(Arrays.asList(params[i].split(",")))) {
                return kinds[i];
            }
        }
        return defaultKind;
    }

    /**
     * Adds the vCard TYPE parameters that stand for the kind; a kind without any adds none.
     */
    static void addTypes(VCardProperty property, int kind, int[] kinds, String[] params) {
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i] == kind) {
                for (String type : params[i].split(",")) {
                    property.getParameters().addType(type);
                }
                return;
            }
        }
    }

    Account getAccount() {
        return mAccount;
    }

    public NameData getNameData() {
        return mNameData;
    }

    public List<NicknameData> getNickNameList() {
        return mNicknameList;
    }

    public List<PhoneData> getPhoneList() {
        return mPhoneList;
    }

    public List<EmailData> getEmailList() {
        return mEmailList;
    }

    public List<ImData> getImList() {
        return mImList;
    }

    public List<OrganizationData> getOrganizationList() {
        return mOrganizationList;
    }

    public List<PostalData> getPostalList() {
        return mPostalList;
    }

    public List<WebsiteData> getWebsiteList() {
        return mWebsiteList;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public List<NoteData> getNotes() {
        return mNoteList;
    }

    public static class NameData {
        private final String mFamily;
        private final String mGiven;
        private final String mMiddle;
        private final String mFormatted;

        NameData(String family, String given, String middle, String formatted) {
            mFamily = family;
            mGiven = given;
            mMiddle = middle;
            mFormatted = formatted;
        }

        public String getFamily() {
            return mFamily;
        }

        public String getGiven() {
            return mGiven;
        }

        public String getMiddle() {
            return mMiddle;
        }

        public String getFormatted() {
            return mFormatted;
        }
    }

    public static class NicknameData {
        private final String mNickname;

        NicknameData(String nickname) {
            mNickname = nickname;
        }

        public String getNickname() {
            return mNickname;
        }
    }

    public static class PhoneData {
        private final String mNumber;
        private final int mType;

        PhoneData(String number, int type) {
            mNumber = number;
            mType = type;
        }

        public String getNumber() {
            return mNumber;
        }

        public int getType() {
            return mType;
        }
    }

    public static class EmailData {
        private final String mAddress;
        private final int mType;

        EmailData(String address, int type) {
            mAddress = address;
            mType = type;
        }

        public String getAddress() {
            return mAddress;
        }

        public int getType() {
            return mType;
        }
    }

    public static class ImData {
        private final String mAddress;
        private final int mProtocol;
        private final String mCustomProtocol;

        ImData(String address, int protocol, String customProtocol) {
            mAddress = address;
            mProtocol = protocol;
            mCustomProtocol = customProtocol;
        }

        public String getAddress() {
            return mAddress;
        }

        public int getProtocol() {
            return mProtocol;
        }

        public String getCustomProtocol() {
            return mCustomProtocol;
        }
    }

    public static class OrganizationData {
        private final String mOrganizationName;
        private final String mTitle;

        OrganizationData(String organizationName, String title) {
            mOrganizationName = organizationName;
            mTitle = title;
        }

        public String getOrganizationName() {
            return mOrganizationName;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    public static class PostalData {
        private final String mStreet;
        private final String mLocalty;
        private final String mRegion;
        private final String mPostalCode;
        private final String mCountry;
        private final int mType;

        PostalData(String street, String localty, String region, String postalCode, String country, int type) {
            mStreet = street;
            mLocalty = localty;
            mRegion = region;
            mPostalCode = postalCode;
            mCountry = country;
            mType = type;
        }

        public String getStreet() {
            return mStreet;
        }

        public String getLocalty() {
            return mLocalty;
        }

        public String getRegion() {
            return mRegion;
        }

        public String getPostalCode() {
            return mPostalCode;
        }

        public String getCountry() {
            return mCountry;
        }

        public int getType() {
            return mType;
        }
    }

    public static class WebsiteData {
        private final String mWebsite;

        WebsiteData(String website) {
            mWebsite = website;
        }

        public String getWebsite() {
            return mWebsite;
        }
    }

    public static class NoteData {
        private final String mNote;

        NoteData(String note) {
            mNote = note;
        }

        public String getNote() {
            return mNote;
        }
    }
}
