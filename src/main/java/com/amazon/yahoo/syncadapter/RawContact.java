/*
 * Value holder for one contact: name parts, nickname, job and employer, website, birthday,
 * anniversary, notes, a source id and raw contact id, plus lists of e-mail, IM, phone and address
 * items. Text fields and lists are fixed by the constructor or the create factory, which only
 * forwards its arguments. The row URIs of the single-valued fields start null and are filled in
 * later through setters, while each list item class takes its own row URI in its constructor.
 */
package com.amazon.yahoo.syncadapter;

import android.net.Uri;

import java.util.List;

public class RawContact {
    private final String mFullName;
    private final String mFirstName;
    private final String mMiddleName;
    private final String mLastName;
    private final String mNickname;
    private final String mJob;
    private final String mEmployer;
    private final String mWebsite;
    private final String mBirthday;
    private final String mAnniversary;
    private final String mNotes;
    private final String mSourceId;
    private final long mRawContactId;
    private final List<AddressInfo> mAddressList;
    /**
     * The item lists are stored by reference as passed, so later changes the caller makes to them
     * show through the getters, and a null list stays null.
     */
    private List<ImInfo> mImList;
    private List<EmailInfo> mEmailList;
    private List<PhoneInfo> mPhoneList;
    /**
     * Row URIs for single-valued fields; the constructor never sets them, so each stays null until
     * its setter runs.
     */
    private Uri mNameUri;
    private Uri mNicknameUri;
    private Uri mOrganizationUri;
    private Uri mWebsiteUri;
    private Uri mBirthdayUri;
    private Uri mAnniversaryUri;
    private Uri mNotesUri;

    public String getSourceId() {
        return mSourceId;
    }

    public long getRawContactId() {
        return mRawContactId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getFullName() {
        return mFullName;
    }

    public Uri getNameUri() {
        return mNameUri;
    }

    public void setNameUri(Uri uri) {
        mNameUri = uri;
    }

    public String getNickname() {
        return mNickname;
    }

    public Uri getNicknameUri() {
        return mNicknameUri;
    }

    public void setNicknameUri(Uri uri) {
        mNicknameUri = uri;
    }

    public List<EmailInfo> getEmailList() {
        return mEmailList;
    }

    public List<ImInfo> getImList() {
        return mImList;
    }

    public List<PhoneInfo> getPhoneList() {
        return mPhoneList;
    }

    public String getJob() {
        return mJob;
    }

    public String getEmployer() {
        return mEmployer;
    }

    public Uri getOrganizationUri() {
        return mOrganizationUri;
    }

    public void setOrganizationUri(Uri uri) {
        mOrganizationUri = uri;
    }

    public List<AddressInfo> getAddressList() {
        return mAddressList;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public Uri getWebsiteUri() {
        return mWebsiteUri;
    }

    public void setWebsiteUri(Uri uri) {
        mWebsiteUri = uri;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public Uri getBirthdayUri() {
        return mBirthdayUri;
    }

    public void setBirthdayUri(Uri uri) {
        mBirthdayUri = uri;
    }

    public String getAnniversary() {
        return mAnniversary;
    }

    public Uri getAnniversaryUri() {
        return mAnniversaryUri;
    }

    public void setAnniversaryUri(Uri uri) {
        mAnniversaryUri = uri;
    }

    public String getNotes() {
        return mNotes;
    }

    public Uri getNotesUri() {
        return mNotesUri;
    }

    public void setNotesUri(Uri uri) {
        mNotesUri = uri;
    }

    /**
     * Stores every argument as given, with no checks or copying, and leaves all URI fields null.
     */
    public RawContact(String fullName, String firstName, String middleName, String lastName,
            String nickname, List<EmailInfo> emailAddressList,
            List<ImInfo> imList, List<PhoneInfo> phoneList, String job, String employer,
            List<AddressInfo> addressList, String website, String birthday, String anniversary, String notes,
            String sourceId, long rawContactId) {
        mFullName = fullName;
        mFirstName = firstName;
        mMiddleName = middleName;
        mLastName = lastName;
        mNickname = nickname;
        mEmailList = emailAddressList;
        mImList = imList;
        mPhoneList = phoneList;
        mJob = job;
        mEmployer = employer;
        mAddressList = addressList;
        mWebsite = website;
        mBirthday = birthday;
        mAnniversary = anniversary;
        mNotes = notes;
        mSourceId = sourceId;
        mRawContactId = rawContactId;
    }

    /**
     * Static factory that forwards all seventeen arguments to the constructor unchanged.
     */
    public static RawContact create(String fullName, String firstName, String middleName, String lastName,
            String nickname, List<EmailInfo> emailAddressList,
            List<ImInfo> imList, List<PhoneInfo> phoneList, String job, String employer,
            List<AddressInfo> addressList, String website, String birthday, String anniversary, String notes,
            String sourceId, long rawContactId) {
        return new RawContact(fullName, firstName, middleName, lastName, nickname, emailAddressList, imList, phoneList, job, employer,
                addressList, website, birthday, anniversary, notes, sourceId, rawContactId);
    }

    /**
     * Each e-mail item carries its address, an int type and the URI of its own data row, all fixed
     * at construction since there are no setters.
     */
    public static class EmailInfo {
        private String mEmailAddress;
        private int mType;
        private Uri mUri;

        public EmailInfo(Uri uri, String emailAddress, int type) {
            mUri = uri;
            mEmailAddress = emailAddress;
            mType = type;
        }

        public Uri getUri() {
            return mUri;
        }

        public String getAddress() {
            return mEmailAddress;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * The custom label is stored for every protocol, while ContactOperations writes it only when
     * the protocol is Im.PROTOCOL_CUSTOM.
     */
    public static class ImInfo {
        private String mUserName;
        private int mProtocol;
        private String mCustomProtocolLabel;
        private Uri mUri;

        public ImInfo(Uri uri, String userName, int protocol, String customProtocolLabel) {
            mUri = uri;
            mUserName = userName;
            mProtocol = protocol;
            mCustomProtocolLabel = customProtocolLabel;
        }

        public Uri getUri() {
            return mUri;
        }

        public String getUserName() {
            return mUserName;
        }

        public int getProtocol() {
            return mProtocol;
        }

        public String getCustomProtocolLabel() {
            return mCustomProtocolLabel;
        }
    }

    public static class PhoneInfo {
        private String mNumber;
        private int mType;
        private Uri mUri;

        public PhoneInfo(Uri uri, String number, int type) {
            mUri = uri;
            mNumber = number;
            mType = type;
        }

        public Uri getUri() {
            return mUri;
        }

        public String getNumber() {
            return mNumber;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * Holds only the five text parts, which line up with the addAddress and updateAddress
     * arguments where state is written as REGION; the int type and row URI live in AddressInfo,
     * which wraps one Address.
     */
    public static class Address {
        private String mCountry;
        private String mStreet;
        private String mCity;
        private String mState;
        private String mPostalCode;

        public Address(String country, String street, String city, String state, String postalCode) {
            mCountry = country;
            mStreet = street;
            mCity = city;
            mState = state;
            mPostalCode = postalCode;
        }

        public String getCountry() {
            return mCountry;
        }

        public String getStreet() {
            return mStreet;
        }

        public String getCity() {
            return mCity;
        }

        public String getState() {
            return mState;
        }

        public String getPostalCode() {
            return mPostalCode;
        }
    }

    public static class AddressInfo {
        private Address mAddress;
        private int mType;
        private Uri mUri;

        public AddressInfo(Uri uri, Address address, int type) {
            mUri = uri;
            mAddress = address;
            mType = type;
        }

        public Uri getUri() {
            return mUri;
        }

        public Address getAddress() {
            return mAddress;
        }

        public int getType() {
            return mType;
        }
    }

}
