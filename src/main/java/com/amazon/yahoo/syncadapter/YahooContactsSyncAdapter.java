/*
 * Keeps one account's contacts in the Android contacts provider in step with a CardDAV server, in
 * both directions. onPerformSync loads the stored login session, or logs in again, and then hands
 * over to performSync. performSync finds the root collection, lists its address books, and runs
 * syncSubCollection for each one, which first pushes dirty local raw contacts and then pulls the
 * server's adds, updates and deletes. Each synced raw contact holds its server href in SYNC1 and
 * its ETag in SYNC2, and both directions match on these columns. Every caught CarddavException
 * goes through handleCarddavException, which on a 401 replaces the session held by the field, the
 * account and the api object.
 */
package com.amazon.yahoo.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.pim.util.EncryptUtil;
import com.amazon.yahoo.R;
import com.amazon.yahoo.syncadapter.ContactManager.DirtyContactsInfo;
import com.amazon.yahoo.syncadapter.RawContact.Address;
import com.amazon.yahoo.syncadapter.RawContact.AddressInfo;
import com.amazon.yahoo.syncadapter.RawContact.EmailInfo;
import com.amazon.yahoo.syncadapter.RawContact.ImInfo;
import com.amazon.yahoo.syncadapter.RawContact.PhoneInfo;
import com.amazon.yahoo.syncadapter.carddav.CarddavApi;
import com.amazon.yahoo.syncadapter.carddav.CarddavApi.ContactData;
import com.amazon.yahoo.syncadapter.carddav.CarddavException;
import com.android.vcard.VCardComposer;
import com.android.vcard.VCardConfig;
import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntry.EmailData;
import com.android.vcard.VCardEntry.ImData;
import com.android.vcard.VCardEntry.NicknameData;
import com.android.vcard.VCardEntry.NoteData;
import com.android.vcard.VCardEntry.OrganizationData;
import com.android.vcard.VCardEntry.PhoneData;
import com.android.vcard.VCardEntry.PostalData;
import com.android.vcard.VCardEntry.WebsiteData;
import com.android.vcard.VCardEntryCommitter;
import com.android.vcard.VCardEntryConstructor;
import com.android.vcard.VCardEntryCounter;
import com.android.vcard.VCardParser;
import com.android.vcard.VCardParser_V21;
import com.android.vcard.VCardParser_V30;
import com.android.vcard.VCardSourceDetector;
import com.android.vcard.exception.VCardException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * The account, account name and session fields are overwritten at the start of each onPerformSync
 * and then read by every private helper, so the helpers are only meaningful inside a running sync.
 */
public class YahooContactsSyncAdapter extends AbstractThreadedSyncAdapter
		implements OnAccountsUpdateListener {

	private Context mContext;
	private Account mAccount;
	private String mAccountName;
	private SessionData mSessionData;
	private final AccountManager mAccountManager;
	/**
	 * Set by onAccountsUpdated when the synced account disappears, and read by the sync loops
	 * between address books and between fetch rounds; the atomic type lets the listener callback
	 * and the sync code share it.
	 */
	private AtomicBoolean mAccountDeleted;
	/**
	 * A pending BatchOperation is flushed as soon as it holds more than 50 operations, so a flush
	 * happens at 51 or more.
	 */
	private static final int BATCH_OP_SIZE_THRESHOLD = 50;
	/**
	 * The fill loops in applyRemoteChanges keep adding while the set size is at most 50, so one
	 * server fetch asks for up to 51 hrefs; 120 pending ids are fetched as 51, 51 and 18.
	 */
	private static final int MAX_CONTACT_DETAIL_IDS = 50;

	public YahooContactsSyncAdapter(Context context) {
		// Passing true for autoInitialize lets the framework mark the account syncable when its
		// syncable state is still unknown.
		super(context, true);
		mContext = context;
		mAccountManager = AccountManager.get(context);
		mAccountDeleted = new AtomicBoolean();
	}

	public void onPerformSync(Account account, Bundle extras,
			String authority, ContentProviderClient provider,
			SyncResult syncResult) {

		mAccount = account;
		mAccountName = account.name;
		boolean serverToClientSync = true;
		boolean clientToServerSync = true;

		// With no upload extra, both directions run; an upload extra of true turns off the
		// server-to-client pass, and an upload extra of false makes the whole run do nothing.
		if (extras.containsKey(ContentResolver.SYNC_EXTRAS_UPLOAD)) {
			boolean upload = extras
					.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD);
			if (upload) {
				serverToClientSync = false;
			} else {
				return;
			}
		}

		// A missing saved session is not an error by itself: the stored password is used to log in
		// again before any network sync is attempted.
		mSessionData = AccountManagerUtils.loadSessionData(mContext, account);

		if (mSessionData == null) {
			Log.w(Constants.LOG_TAG,
					"session data missing, attempting to login again");
			SessionData sessionData = loginAgain();
			// When the login fails, auto sync is turned off and the notification posted only if
			// the auth-failed flag is already set for the account; otherwise the run just ends and
			// the next scheduled sync tries again.
			if (sessionData == null) {
				Log.w(Constants.LOG_TAG, "login failed");
				// Disable auto sync and post a notification
				if (AccountManagerUtils.contactsAuthenticationFailed(mContext,
						mAccount)) {
					ContentResolver.setSyncAutomatically(mAccount,
							ContactsContract.AUTHORITY, false);
					postAuthFailedNotification();
				}
				return;
			} else {
				// The new session is saved to the account so later runs can skip the login, and a
				// set auth-failed flag is cleared so that a future failure goes down the normal
				// first-failure path again.
				mSessionData = sessionData;
				AccountManagerUtils.saveSessionData(mContext, account,
						mSessionData);
				// clear the auth failed flag if it is set
				if (AccountManagerUtils.contactsAuthenticationFailed(mContext,
						mAccount)) {
					AccountManagerUtils.clearContactsAuthenticationErrFlag(
							mContext, mAccount);
				}
			}
		}

		// Passing true for updateImmediately makes the listener fire right away with the current
		// accounts, so an account removed before registration is still noticed; the finally block
		// unregisters even if performSync throws.
		mAccountManager.addOnAccountsUpdatedListener(this, null, true);
		try {
			performSync(serverToClientSync, clientToServerSync);
		} finally {
			mAccountManager.removeOnAccountsUpdatedListener(this);
		}

		// Once the sync has finished, a vanished account has all its raw contacts removed through
		// the sync-adapter URI, and the flag is reset so that the next run starts clean.
		if (mAccountDeleted.get()) {
			mAccountDeleted.compareAndSet(true, false);
			Uri accountUri = uriWithAccountAndIsSyncAdapter(RawContacts.CONTENT_URI);
			mContext.getContentResolver().delete(accountUri, null, null);
		}
	}

	/**
	 * Tapping the notification opens NotificationMessageActivity; because the tag and id are
	 * fixed, a repeat failure replaces the existing notification rather than stacking a new one.
	 */
	private void postAuthFailedNotification() {
		Intent contentIntent = new Intent(mContext,
				NotificationMessageActivity.class);
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification.Builder(mContext)
				.setContentTitle(
						mContext.getString(R.string.contacts_sync_error_dlg_title))
				.setContentText(
						mContext.getString(
								R.string.auth_failed_notification_text))
				.setSmallIcon(R.drawable.contacts_icon_application)
				.setAutoCancel(true).setOnlyAlertOnce(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(
						PendingIntent.getActivity(mContext, 0, contentIntent, 0))
				.getNotification();

		notificationManager.notify("YahooSync", 1, notification);
	}

	/**
	 * The account counts as present only when both its type and its name match; this method only
	 * ever raises the deleted flag, and onPerformSync is the one that lowers it.
	 */
	@Override
	public void onAccountsUpdated(Account[] accounts) {

		boolean accountFound = false;
		for (Account acc : accounts) {
			if (Constants.ACCOUNT_TYPE.equals(acc.type)
					&& acc.name.equals(mAccountName)) {
				accountFound = true;
				break;
			}
		}

		if (!accountFound) {
			mAccountDeleted.compareAndSet(false, true);
		}
	}

	/**
	 * Any failure before the root collection is known ends the run with nothing pushed or pulled;
	 * per-address-book failures only skip that address book.
	 */
	private void performSync(boolean serverToClientSync,
			boolean clientToServerSync) {

		// The server base URL can be overridden through a system property, and falls back to the
		// built-in constant otherwise.
		CarddavApi api = new CarddavApi(mContext,
				System.getProperty(Constants.CARDDAV_URL_PROPERTY, Constants.YAHOO_CARDDAV_URL), mSessionData,
				Constants.USER_AGENT);

		// Step # 1 - get root collection url

		String rootCollection = null;

		try {
			// The root collection URL and the principal URL are cached in the account's user data,
			// and each is stored only when discovery returns a non-null value, so a failed lookup
			// is simply retried on the next sync.
			rootCollection = mAccountManager.getUserData(mAccount,
					Constants.ROOT_COLLECTION_URL);
			if (rootCollection == null) {
				String principalUrl = mAccountManager.getUserData(mAccount,
						Constants.PRINCIPAL_URL);
				if (principalUrl == null) {
					principalUrl = api.getPrincipalUrl();
					if (principalUrl != null) {
						mAccountManager.setUserData(mAccount,
								Constants.PRINCIPAL_URL, principalUrl);
					}
				}
				if (principalUrl != null) {
					rootCollection = api.getRootCollection(principalUrl);
					if (rootCollection != null) {
						mAccountManager.setUserData(mAccount,
								Constants.ROOT_COLLECTION_URL,
								rootCollection);
					}
				}
			}
		} catch (CarddavException ce) {
			// After a CarddavException the root collection usually stays null, so this run stops,
			// but a refreshed or re-created session is already saved for the next one.
			handleCarddavException(ce, api);
		} catch (ClientProtocolException e) {
			Log.e(Constants.LOG_TAG,
					"exception while getting the Principal Url/Root Collection"
							+ e);
		} catch (IOException e) {
			Log.e(Constants.LOG_TAG,
					"exception while getting the Principal Url/Root Collection"
							+ e);
		}

		// The dirty list is read once for the whole run and shared by every address book; entries
		// are removed as they reach the server, so an address book later in the loop does not push
		// them again.
		if (rootCollection != null) {
			// Step # 2 - Get the collect modifications from the client side
			Map<Integer, DirtyContactsInfo> dirtyContactsList = ContactManager
					.getDirtyContactsList(mContext.getContentResolver(),
							mAccount);
			// Step # 3 - get list of all sub collections
			Map<String, String> subCollectionUriList = null;
			try {
				subCollectionUriList = api.getSubCollection(rootCollection);
			} catch (CarddavException ce) {
				handleCarddavException(ce, api);
			} catch (ClientProtocolException e) {
				Log.e(Constants.LOG_TAG,
						"exception while getting the Sub collection" + e);
			} catch (IOException e) {
				Log.e(Constants.LOG_TAG,
						"exception while getting the Sub collection" + e);
			}

			// Return if there are no sub collections (Atleast one should be
			// there)
			if (subCollectionUriList == null) {
				return;
			}

			// Each entry maps an address book href to its server version string, and
			// syncSubCollection saves that version as the sync revision when the pull succeeds.
			Set<Entry<String, String>> subCollectionUriEntrySet = subCollectionUriList
					.entrySet();
			Iterator<Entry<String, String>> subCollectionUriIterator = subCollectionUriEntrySet
					.iterator();
			while (subCollectionUriIterator.hasNext()) {
				// The deleted flag is checked before each address book, so a removed account stops
				// the sync between books rather than in the middle of one.
				if (mAccountDeleted.get()) {
					// Account deleted, abandon sync
					return;
				}
				Entry<String, String> subCollectionUri = subCollectionUriIterator
						.next();
				syncSubCollection(serverToClientSync, clientToServerSync,
						subCollectionUri, dirtyContactsList, api);
			}
		}
	}

	/**
	 * Pushes local changes before pulling, and both passes share contactIdListFromServer: the push
	 * writes new ETags into it, so contacts that were just uploaded already match on the pull and
	 * are not downloaded again.
	 */
	private void syncSubCollection(boolean serverToClientSync,
			boolean clientToServerSync,
			Entry<String, String> subCollectionUri,
			Map<Integer, DirtyContactsInfo> dirtyContactsList, CarddavApi api) {

		String addressBookName = subCollectionUri.getKey();
		String addressBookServerVersion = subCollectionUri.getValue();

		// Step # 4 - get contact id list
		Map<String, String> contactIdListFromServer = null;
		try {
			// The returned map pairs each href with its ETag, and it also contains the address
			// book's own href, which applyRemoteChanges removes before comparing.
			contactIdListFromServer = api.getContactIdList(addressBookName);
		} catch (CarddavException ce) {
			handleCarddavException(ce, api);
		} catch (ClientProtocolException e) {
			Log.e(Constants.LOG_TAG,
					"exception while getting the contact id list" + e);
		} catch (IOException e) {
			Log.e(Constants.LOG_TAG,
					"exception while getting the contact id list" + e);
		}

		// A null or empty id list skips both directions for this address book, so its local dirty
		// contacts wait for a later run.
		if (contactIdListFromServer != null
				&& contactIdListFromServer.size() > 0) {
			if (clientToServerSync) {
				// Step # 5 - push all client side modifications (update, add
				// delete to the server)
				sendLocalChanges(dirtyContactsList, contactIdListFromServer,
						addressBookName, api);
			}
			if (serverToClientSync) {
				// Step # 6 - apply server side modifications (add, update and
				// delete to the client)
				AccountManagerUtils
						.getSyncRevision(mContext, mAccount, addressBookName);
				// The server version is stored only when applyRemoteChanges reports that every
				// fetch, insert and update in the book succeeded.
				if (applyRemoteChanges(contactIdListFromServer, addressBookName,
						api)) {
					// Save sub-collection version to the account
					AccountManagerUtils.saveSyncRevision(mContext, mAccount,
							addressBookName, addressBookServerVersion);
				}
			}
		}
	}

	/**
	 * For each dirty raw contact, a missing source id means it is new and must be created on the
	 * server; otherwise the contact is deleted or updated only when its stored ETag still equals
	 * the server's current one.
	 */
	private void sendLocalChanges(Map<Integer, DirtyContactsInfo> dirtyContactsList,
			Map<String, String> contactIdListFromServer, String addressBookName, CarddavApi api) {
		if (dirtyContactsList != null) {
			BatchOperation batchOperation = new BatchOperation(mContext.getContentResolver());
			Iterator<Entry<Integer, DirtyContactsInfo>> dirtyContactsListIterator = dirtyContactsList.entrySet().iterator();
			while (dirtyContactsListIterator.hasNext()) {
				Entry<Integer, DirtyContactsInfo> dirtyContactEntry = dirtyContactsListIterator.next();
				int rawContactsId = dirtyContactEntry.getKey();
				DirtyContactsInfo dirtyContactsInfo = dirtyContactEntry.getValue();
				String sourceId = dirtyContactsInfo.getSourceId();
				// SYNC1 is only filled in once a contact has been uploaded or downloaded, so a
				// null source id marks a contact the server has never seen.
				if (sourceId == null) {
					// Newly created contact, Add the contact to server
					try {
						// The aggregate contact id is what the vCard composer selects on, while
						// the raw contact id is the row that receives the new href and ETag.
						BasicNameValuePair sourceIdEtagPair = addContactToServer(dirtyContactsInfo.getRawContacts_ContactId(), rawContactsId, addressBookName, api);
						if (sourceIdEtagPair != null) {
							// Only a successful push removes the entry, so a contact that failed
							// here is tried again with the next address book and stays dirty
							// locally.
							dirtyContactsListIterator.remove();
							contactIdListFromServer.put(sourceIdEtagPair.getName(), sourceIdEtagPair.getValue());
						}
					} catch (CarddavException ce) {
						handleCarddavException(ce, api);
					} catch (ClientProtocolException e) {
						Log.e(Constants.LOG_TAG, "exception while adding a contact to the server" + e);
					} catch (IOException e) {
						Log.e(Constants.LOG_TAG, "exception while adding a contact to the server" + e);
					}
				} else {
					// contact already exists on client and the server
					String serverEtag = contactIdListFromServer.get(sourceId);
					// clientETag comes from the SYNC2 column, which holds the ETag the server
					// returned at the last upload or download.
					String clientETag = dirtyContactsInfo.getETag();
					// contacts changed on both sides are left untouched
					if (clientETag.equals(serverEtag)) {
						// No Conflict
						if (dirtyContactsInfo.isDeleted()) {
							// delete from the server
							try {
								// The local row is only removed after the server confirms the
								// delete, and the batch runs at once so that the removal does not
								// wait for a later flush.
								if (api.deleteContact(sourceId)) {
									// delete from the client
									ContactManager.deleteContact(mContext.getContentResolver(), mAccount, sourceId, batchOperation);
									batchOperation.execute();
									// remove from the list
									dirtyContactsListIterator.remove();
									// Dropping the href from the server map stops
									// applyRemoteChanges from seeing it as a new server contact
									// and downloading it back.
									contactIdListFromServer.remove(sourceId);
								}
							} catch (CarddavException ce) {
								handleCarddavException(ce, api);
							} catch (ClientProtocolException e) {
								Log.e(Constants.LOG_TAG, "exception while deleting a contact from the the server - " + e);
							} catch (IOException e) {
								Log.e(Constants.LOG_TAG, "exception while deleting a contact from the the server - " + e);
							}
						} else {
							try {
								// Update the server
								BasicNameValuePair sourceIdEtagPair = updateContactToServer(dirtyContactsInfo.getRawContacts_ContactId(), rawContactsId, sourceId, api);
								if (sourceIdEtagPair != null) {
									dirtyContactsListIterator.remove();
									contactIdListFromServer.put(sourceIdEtagPair.getName(), sourceIdEtagPair.getValue());
								}
							} catch (CarddavException ce) {
								handleCarddavException(ce, api);
							} catch (ClientProtocolException e) {
								Log.e(Constants.LOG_TAG, "exception while updating a contact to the server" + e);
							} catch (IOException e) {
								Log.e(Constants.LOG_TAG, "exception while updating a contact to the server" + e);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns false when any fetch, parse or count check fails, and the caller then keeps the old
	 * sync revision; the contacts that did arrive are still applied.
	 */
	private boolean applyRemoteChanges(Map<String, String> contactIdListFromServer, String addressBookName, CarddavApi api) {
		boolean success = true;
		// remove the Address Book href from the map
		contactIdListFromServer.remove(addressBookName);
		// Only this address book's local contacts are compared: the other books' hrefs lie outside it
		Map<String, String> contactIdListOnClient = ContactManager.getContactIdListOnClient(mContext.getContentResolver(), mAccount);
		// The prefix test works because addContactToServer builds each href as the address book
		// href followed by a UUID; client ids that are null are kept in the map.
		if (contactIdListOnClient != null) {
			Iterator<String> clientIdIterator = contactIdListOnClient.keySet().iterator();
			while (clientIdIterator.hasNext()) {
				String sourceId = clientIdIterator.next();
				if (sourceId != null && !sourceId.startsWith(addressBookName)) {
					clientIdIterator.remove();
				}
			}
		}
		// returns new, updated and deleted entries
		ClientServerDelta delta = ClientServerDelta.computeClientServerDelta(contactIdListFromServer, contactIdListOnClient);
		// Step 1: process delete contacts
		Set<String> deleteList = delta.getDeleteEntriesSet();
		// deleteContactFromServer only queues removal of the local raw contact that carries the
		// href; nothing is sent to the server at this step.
		Iterator<String> deleteListIterator = deleteList.iterator();
		BatchOperation batchOperation = new BatchOperation(mContext.getContentResolver());
		while(deleteListIterator.hasNext()) {
			deleteContactFromServer(deleteListIterator.next(), batchOperation);
			// Flushing once the batch grows past the threshold keeps a large delete set from
			// building a single huge transaction, and the execute after the loop applies whatever
			// is left.
			if (batchOperation.size() > BATCH_OP_SIZE_THRESHOLD) {
				batchOperation.execute();
			}
		}
		batchOperation.execute();
		// Step 2: process new and updated (modified) contacts
		Set<String> newEntriesSet = delta.getNewEntriesSet();
		Set<String> updateEntriesSet = delta.getUpdateEntriesSet();
		Set<String> aggregateIdsSet = new HashSet<String>();
		Iterator<String> newEntriesIterator = newEntriesSet.iterator();
		Iterator<String> updateEntriesIterator = updateEntriesSet.iterator();
		// Each round fills the set with new ids first, then with updated ids, up to 51; with 30
		// new and 40 updated, round one takes 30 new and 21 updated, and round two the remaining
		// 19 updated.
		while(newEntriesIterator.hasNext() || updateEntriesIterator.hasNext()) {
			// A deleted account stops further fetching at the start of a round and returns the
			// flag as it stands.
			if (mAccountDeleted.get()) {
				return success;
			}
			while(newEntriesIterator.hasNext() && aggregateIdsSet.size() <= MAX_CONTACT_DETAIL_IDS) {
				aggregateIdsSet.add(newEntriesIterator.next());
			}
			while(updateEntriesIterator.hasNext() && aggregateIdsSet.size() <= MAX_CONTACT_DETAIL_IDS) {
				aggregateIdsSet.add(updateEntriesIterator.next());
			}
			if (aggregateIdsSet.size() > 0) {
				List<ContactData> contactDataList = null;
				try {
					// A reply with fewer or more items than requested marks the run as failed, yet
					// every item that did come back is still applied below.
					contactDataList = api.getContactData(addressBookName, aggregateIdsSet);
					if (contactDataList == null) {
						success = false;
					} else if (contactDataList.size() != aggregateIdsSet.size()) {
						success = false;
					}
				} catch (CarddavException ce) {
					success = false;
					handleCarddavException(ce, api);
				} catch (ClientProtocolException e) {
					success = false;
					Log.e(Constants.LOG_TAG, "exception while getting contact details from the server" + e);
				} catch (IOException e) {
					success = false;
					Log.e(Constants.LOG_TAG, "exception while getting contact details from the server" + e);
				}
				if (contactDataList != null) {
					Iterator<ContactData> contactDataIterator = contactDataList.iterator();
					while(contactDataIterator.hasNext()) {
						ContactData contactData = contactDataIterator.next();
						// Membership in the new set chooses insert; any other returned href goes
						// down the update path.
						if (newEntriesSet.contains(contactData.getHref())) {
							try {
								// Inserts are committed at once by the vCard committer and do not
								// go through the shared batch.
								addContactFromServer(contactData.getHref(), contactData.getEtag(), contactData.getVCard());
							} catch (IOException e) {
								success = false;
								Log.e(Constants.LOG_TAG, "exception while adding a contact from server" + e);
							}
							catch (VCardException e) {
								success = false;
								Log.e(Constants.LOG_TAG, "exception while adding a contact from server" + e);
							}
						} else {
							try {
								updateContactFromServer(contactData.getHref(), contactData.getEtag(), contactData.getVCard(), batchOperation);
								if (batchOperation.size() > BATCH_OP_SIZE_THRESHOLD) {
									batchOperation.execute();
								}
							} catch (IOException e) {
								success = false;
								Log.e(Constants.LOG_TAG, "exception while updating a contact from server" + e);
							} catch (VCardException e) {
								success = false;
								Log.e(Constants.LOG_TAG, "exception while updating a contact from server" + e);
							}
						}
					}
					// The batch is flushed after every round so that queued field updates never
					// carry over into the next fetch.
					batchOperation.execute();
				}
			}
			// Clearing the set starts the next round's count back at zero.
			aggregateIdsSet.clear();
		}
		
		return success;
	}

	/**
	 * Logs in with the stored, decrypted password. It returns null on any exception or on a
	 * status other than SUCCESS.
	 */
	private SessionData loginAgain() {
		SessionData sessionData = null;
		try {
			// The stored password is kept encrypted in the AccountManager and is decrypted only to
			// pass it to the login call.
			YahooAuthResponse authResponse = YahooAuthHelper.login(mContext,
					mAccount.name, EncryptUtil.decrypt(mContext,
							mAccountManager.getPassword(mAccount)));
			if (authResponse != null && authResponse.getAuthStatusCode() == YahooAuthStatusCodes.SUCCESS) {
				sessionData = authResponse.getSessionData();
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e(Constants.LOG_TAG, "exception during login", e);
		} catch (GeneralSecurityException e) {
			Log.e(Constants.LOG_TAG, "exception during login", e);
		} catch (ClientProtocolException e) {
			Log.e(Constants.LOG_TAG, "exception during login", e);
		} catch (IOException e) {
			Log.e(Constants.LOG_TAG, "exception during login", e);
		}

		return sessionData;
	}

	/**
	 * Only a 401 with a status line triggers recovery. The session is refreshed with the stored
	 * token. SUCCESS replaces the session in the field, the account and the api. HARD_ERROR or
	 * TRANSIENT_ERROR is treated as an expired token and leads to a full login.
	 */
	private void handleCarddavException(CarddavException ce, CarddavApi api) {
		// error fetching from server
		Log.e(Constants.LOG_TAG, "exception executing a network request",
				ce);
		StatusLine statusLine = ce.getStatusLine();
		if (statusLine != null) {
			Log.e(Constants.LOG_TAG, statusLine.toString());

			if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) { // 401
				// use auth token to refresh cookies
				YahooAuthResponse authResponse = null;
				try {
					// The refresh call reuses the token from the current session, so it depends on
					// mSessionData being non-null, which onPerformSync guarantees before any
					// request is made.
					authResponse = YahooAuthHelper.refreshSession(mContext,
							mSessionData.getToken());
				} catch (ClientProtocolException cpe) {
					Log.e(Constants.LOG_TAG,
							"exception while refreshing cookies", cpe);
				} catch (IOException ioe) {
					Log.e(Constants.LOG_TAG,
							"exception while refreshing cookies", ioe);
				}
				if (authResponse != null) {
					int authResponseCode = authResponse.getAuthStatusCode();
					if (authResponseCode == YahooAuthStatusCodes.SUCCESS) {
						// The failed request is not retried here; the new session is placed in all
						// three places so that the following requests in this run, and later runs,
						// use it.
						mSessionData = authResponse.getSessionData();
						// update session data in the account
						AccountManagerUtils.saveSessionData(mContext, mAccount,
								mSessionData);
						// update the session data in the api object
						api.updateSessionData(mSessionData);
					} else if (authResponseCode == YahooAuthStatusCodes.HARD_ERROR
							|| authResponseCode == YahooAuthStatusCodes.TRANSIENT_ERROR) {
						Log.w(Constants.LOG_TAG,
								"token expired probably due to change in password, attempting to login again");
						SessionData sessionData = loginAgain();
						if (sessionData == null) {
							Log.w(Constants.LOG_TAG, "login failed");
						} else {
							mSessionData = sessionData;
							// update session data in the account
							AccountManagerUtils.saveSessionData(mContext,
									mAccount, mSessionData);
							// update the session data in the api object
							api.updateSessionData(mSessionData);
						}
					}
				}
			}
		}
	}

	private BasicNameValuePair addContactToServer(long rawContact_ContactId, long rawContactId, String subCollectionUri, CarddavApi api) throws ClientProtocolException, IOException, CarddavException {
		// The for_export_only parameter is passed on the RawContactsEntity URI the composer reads
		// from when it builds the vCard text.
		Uri rawContactsEntityUri = RawContactsEntity.CONTENT_URI.buildUpon().appendQueryParameter("for_export_only", "1").build();
		VCardComposer composer = new VCardComposer(mContext, VCardConfig.VCARD_TYPE_V30_GENERIC, true);

		// If the composer cannot select the contact, null is returned, the raw contact stays
		// dirty, and it is tried again on a later sync.
		if (!composer.init(Contacts.CONTENT_URI, new String[] { Contacts._ID },
				Contacts._ID + "=?", new String[] { Long.toString(rawContact_ContactId)}, null, rawContactsEntityUri)) {
			return null;
		}
		String strContactVCard = composer.createOneEntry();
		if (strContactVCard != null) {
			// The href is the address book href plus a random UUID and a .vcf suffix, which is the
			// prefix that applyRemoteChanges filters on.
			String uid = UUID.randomUUID().toString();
			String sourceId = subCollectionUri + uid + ".vcf";
			String eTag = api.addContact(sourceId, strContactVCard);
			if (eTag != null) {
				// Update the sync1 and sync2 columns in raw contacts data
				ContentValues contentValues = new ContentValues();
				// The new href and ETag are stored and DIRTY is cleared, so the contact is not
				// pushed again and its ETag matches the server's on the pull.
				contentValues.put(RawContacts.SYNC1, sourceId);
				contentValues.put(RawContacts.SYNC2, eTag);
				contentValues.put(RawContacts.DIRTY, 0);
				Uri rawContactsUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);
				mContext.getContentResolver().update(rawContactsUri, contentValues, null, null);
				// The pair returned here is put into the server id map by the caller, keeping that
				// map in line with the values just written.
				return new BasicNameValuePair(sourceId, eTag);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Works like addContactToServer but keeps the existing href, and clears DELETED as well as
	 * DIRTY once the server returns a new ETag.
	 */
	private BasicNameValuePair updateContactToServer(long rawContact_ContactId, long rawContactId, String sourceId, CarddavApi api) throws ClientProtocolException, IOException, CarddavException {
		Uri rawContactsEntityUri = RawContactsEntity.CONTENT_URI.buildUpon().appendQueryParameter("for_export_only", "1").build();
		VCardComposer composer = new VCardComposer(mContext, VCardConfig.VCARD_TYPE_V30_GENERIC, true);

		if (!composer.init(Contacts.CONTENT_URI, new String[] { Contacts._ID },
				Contacts._ID + "=?", new String[] { Long.toString(rawContact_ContactId)}, null, rawContactsEntityUri)) {
			return null;
		}
		String strContactVCard = composer.createOneEntry();
		if (strContactVCard != null) {
			// A null ETag from the server means the update did not take; null is returned and the
			// contact stays dirty for a retry.
			String eTag = api.updateContact(sourceId, strContactVCard);
			if (eTag != null) {
				// Update the sync2 column and clear the dirty and deleted flags
				ContentValues contentValues = new ContentValues();
				contentValues.put(RawContacts.SYNC2, eTag);
				contentValues.put(RawContacts.DIRTY, 0);
				contentValues.put(RawContacts.DELETED, 0);
				Uri rawContactsUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);
				mContext.getContentResolver().update(rawContactsUri, contentValues, null, null);
				return new BasicNameValuePair(sourceId, eTag);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * The vCard is parsed up to three times: a counting and detecting pass with the 2.1 parser, a
	 * repeat of that pass with the 3.0 parser if the first throws anything, and a final pass that
	 * builds entries for the account and commits them to the provider.
	 */
	private void addContactFromServer(String sourceId, String eTag, String vCard) throws IOException, VCardException {
		// A null or empty vCard inserts nothing and reports no error, so applyRemoteChanges still
		// counts the entry as a success.
		if (vCard == null || TextUtils.isEmpty(vCard)) {
			return;
		}
		boolean v30 = false;
		VCardParser vCardParser = new VCardParser_V21();
		// A fresh stream is built for every pass because each parse reads the previous stream to
		// its end.
		InputStream is = new ByteArrayInputStream(vCard.getBytes("UTF-8"));
		VCardEntryCounter counter;
		VCardSourceDetector detector;
		try {
			counter = new VCardEntryCounter();
			detector = new VCardSourceDetector();
			vCardParser.addInterpreter(counter);
			vCardParser.addInterpreter(detector);
			vCardParser.parse(is);
			is.close();
		} catch (Exception e) {
			// not parseable as vCard 2.1, retry as vCard 3.0
			v30 = true;
			is.close();
			is = new ByteArrayInputStream(vCard.getBytes("UTF-8"));
			vCardParser = new VCardParser_V30();
			counter = new VCardEntryCounter();
			detector = new VCardSourceDetector();
			vCardParser.addInterpreter(counter);
			vCardParser.addInterpreter(detector);
			vCardParser.parse(is);
			is.close();
		}
		if (v30) {
			// The final parser is given the detected source type, and the entry constructor below
			// receives the same type.
			vCardParser = new VCardParser_V30(detector.getEstimatedType());
		} else {
			vCardParser = new VCardParser_V21(detector.getEstimatedType());
		}
		
		is = new ByteArrayInputStream(vCard.getBytes("UTF-8"));
		VCardEntryConstructor builder = new VCardEntryConstructor(detector.getEstimatedType(), mAccount);
		VCardEntryCommitter committer = new VCardEntryCommitter(mContext.getContentResolver());
		builder.addEntryHandler(committer);

		vCardParser.addInterpreter(builder);
		
		vCardParser.parse(is);
		is.close();
		// Only the first created raw contact receives the href and ETag; any further entries in
		// the same vCard text are inserted without them.
		Uri createdUri = committer.getCreatedUris().get(0);
		if (createdUri != null) {
			// Update the sync1 and sync2 columns in raw contacts data
			ContentValues contentValues = new ContentValues();
			contentValues.put(RawContacts.SYNC1, sourceId);
			contentValues.put(RawContacts.SYNC2, eTag);
			contentValues.put(RawContacts.DIRTY, 0);
			mContext.getContentResolver().update(createdUri, contentValues, null, null);
		}
	}

	/**
	 * Unlike addContactFromServer, this keeps the existing raw contact and queues field-by-field
	 * changes into the caller's batch; a lookup result of 0 means no local row carries the href,
	 * and nothing is done.
	 */
	private void updateContactFromServer(String sourceId, String eTag, String vCard, BatchOperation batchOperation) throws IOException, VCardException {
		if (vCard == null || TextUtils.isEmpty(vCard)) {
			return;
		}
		long rawContactId = ContactManager.lookupRawContact(mContext.getContentResolver(), mAccount, sourceId);
		if (rawContactId != 0) {

			boolean v30 = false;
			VCardParser vCardParser = new VCardParser_V21();
			InputStream is = new ByteArrayInputStream(vCard.getBytes("UTF-8"));
			VCardEntryCounter counter;
			VCardSourceDetector detector;
			try {
				counter = new VCardEntryCounter();
				detector = new VCardSourceDetector();
				vCardParser.addInterpreter(counter);
				vCardParser.addInterpreter(detector);
				vCardParser.parse(is);
				is.close();
			} catch (Exception e) {
				// not parseable as vCard 2.1, retry as vCard 3.0
				v30 = true;
				is.close();
				is = new ByteArrayInputStream(vCard.getBytes("UTF-8"));
				vCardParser = new VCardParser_V30();
				counter = new VCardEntryCounter();
				detector = new VCardSourceDetector();
				vCardParser.addInterpreter(counter);
				vCardParser.addInterpreter(detector);
				vCardParser.parse(is);
				is.close();
			}
			if (v30) {
				vCardParser = new VCardParser_V30(detector.getEstimatedType());
			} else {
				vCardParser = new VCardParser_V21(detector.getEstimatedType());
			}
			
			is = new ByteArrayInputStream(vCard.getBytes("UTF-8"));
			VCardEntryConstructor builder = new VCardEntryConstructor(detector.getEstimatedType(), mAccount);
			// The getter captures the parsed entry in memory instead of committing it, so it can
			// be compared with the rows already stored.
			VCardEntryGetter getter = new VCardEntryGetter();
			builder.addEntryHandler(getter);

			vCardParser.addInterpreter(builder);

			vCardParser.parse(is);
			is.close();
			
			VCardEntry newVCardEntry = getter.getVCardEntry();
			RawContact rawContact = ContactManager.getRawContact(mContext.getContentResolver(), rawContactId);
			// Every add, update and delete below is only queued in the shared batch; the caller
			// decides when the batch runs.
			ContactOperations contactOp = ContactOperations.updateExistingContact(mContext, rawContactId, true, batchOperation);
			
			// Name
			VCardEntry.NameData newNameData = newVCardEntry.getNameData();
			Uri nameUri = rawContact.getNameUri();
			if (nameUri == null) {
				if (newNameData != null) {
					contactOp.addName(null, newNameData.getGiven(), newNameData.getMiddle(), newNameData.getFamily());
				}
			} else if (newNameData == null) {
				contactOp.addDeleteOp(nameUri, true, true);
			} else {
				contactOp.updateName(rawContact.getNameUri(), newNameData.getGiven(), newNameData.getMiddle(), newNameData.getFamily(), null, rawContact.getFirstName(), rawContact.getMiddleName(), rawContact.getLastName(), null);
			}
			
			Uri nicknameUri = rawContact.getNicknameUri();
			if (nicknameUri == null) {
				// For nickname, organization, website and notes, only the first item of the
				// server's list is used, and any further items are ignored.
				List<NicknameData> nicknameList = newVCardEntry.getNickNameList();
				if (nicknameList != null && nicknameList.size() > 0) {
					contactOp.addNickname(nicknameList.get(0).getNickname());
				}
			} else {
				String newNickname = null;
				List<NicknameData> nicknameList = newVCardEntry.getNickNameList();
				if (nicknameList != null && nicknameList.size() > 0) {
					newNickname = nicknameList.get(0).getNickname();
				} 
				if (newNickname == null) {
					contactOp.addDeleteOp(nicknameUri, true, true);
				} else {
					contactOp.updateNickname(nicknameUri, newNickname, rawContact.getNickname());
				}
			}
			
			List<EmailData> emailListFromServer = newVCardEntry.getEmailList();
			List<EmailInfo> emailListOnClient = rawContact.getEmailList();
			// Multi-valued fields are matched by position: with 3 local emails and 2 from the
			// server, the first two are updated in place and the third deleted; with 2 local and 4
			// from the server, two are updated and two added.
			if (emailListFromServer == null && emailListOnClient != null) {
				Iterator<EmailInfo> itClientList = emailListOnClient.iterator();
				while (itClientList.hasNext()) {
					contactOp.addDeleteOp(itClientList.next().getUri(), true, true);
				}
			} else if (emailListOnClient == null && emailListFromServer != null) {
				Iterator<EmailData> itServerList = emailListFromServer.iterator();
				while (itServerList.hasNext()) {
					EmailData emailData = itServerList.next();
					contactOp.addEmail(emailData.getAddress(), emailData.getType());
				}
			} else if (emailListFromServer != null && emailListOnClient != null) {
				Iterator<EmailInfo> itClientList = emailListOnClient.iterator();
				Iterator<EmailData> itServerList = emailListFromServer.iterator();
				while (itClientList.hasNext() && itServerList.hasNext()) {
					EmailInfo emailInfo = itClientList.next() ;
					EmailData emailData = itServerList.next();
					contactOp.updateEmail(emailInfo.getUri(), emailData.getAddress(), emailData.getType(), emailInfo.getAddress(), emailInfo.getType());
				}
				while (itClientList.hasNext()) {
					contactOp.addDeleteOp(itClientList.next().getUri(), true, true);
				}
				while (itServerList.hasNext()) {
					EmailData emailData = itServerList.next();
					contactOp.addEmail(emailData.getAddress(), emailData.getType());
				}
			}
			
			List<ImData> imListFromServer = newVCardEntry.getImList();
			List<ImInfo> imListOnClient =  rawContact.getImList();
			if (imListFromServer == null && imListOnClient != null) {
				Iterator<ImInfo> itClientList = imListOnClient.iterator();
				while (itClientList.hasNext()) {
					contactOp.addDeleteOp(itClientList.next().getUri(), true, true);
				}
			} else if (imListOnClient == null && imListFromServer != null) {
				Iterator<ImData> itServerList = imListFromServer.iterator();
				while (itServerList.hasNext()) {
					ImData imData = itServerList.next();
					contactOp.addIm(imData.getAddress(), imData.getProtocol(), imData.getCustomProtocol());
				}
			} else if (imListFromServer != null && imListOnClient != null) {
				Iterator<ImInfo> itClientList = imListOnClient.iterator();
				Iterator<ImData> itServerList = imListFromServer.iterator();
				while (itClientList.hasNext() && itServerList.hasNext()) {
					ImInfo imInfo = itClientList.next() ;
					ImData imData = itServerList.next();
					contactOp.updateIm(imInfo.getUri(), imData.getAddress(), imData.getProtocol(), imData.getCustomProtocol(), imInfo.getUserName(), imInfo.getProtocol(), imInfo.getCustomProtocolLabel());
				}
				while (itClientList.hasNext()) {
					contactOp.addDeleteOp(itClientList.next().getUri(), true, true);
				}
				while (itServerList.hasNext()) {
					ImData imData = itServerList.next();
					contactOp.addIm(imData.getAddress(), imData.getProtocol(), imData.getCustomProtocol());
				}
			}
			
			List<PhoneData> phoneListFromServer = newVCardEntry.getPhoneList();
			List<PhoneInfo> phoneListOnClient = rawContact.getPhoneList();
			if (phoneListFromServer == null && phoneListOnClient != null) {
				Iterator<PhoneInfo> itClientList = phoneListOnClient.iterator();
				while (itClientList.hasNext()) {
					contactOp.addDeleteOp(itClientList.next().getUri(), true, true);
				}
			} else if (phoneListOnClient == null && phoneListFromServer != null) {
				Iterator<PhoneData> itServerList = phoneListFromServer.iterator();
				while (itServerList.hasNext()) {
					PhoneData phoneData = itServerList.next();
					contactOp.addPhone(phoneData.getNumber(), phoneData.getType());
				}
			} else if (phoneListFromServer != null && phoneListOnClient != null) {
				Iterator<PhoneInfo> itClientList = phoneListOnClient.iterator();
				Iterator<PhoneData> itServerList = phoneListFromServer.iterator();
				while (itClientList.hasNext() && itServerList.hasNext()) {
					PhoneInfo phoneInfo = itClientList.next() ;
					PhoneData phoneData = itServerList.next();
					contactOp.updatePhone(phoneInfo.getUri(), phoneData.getNumber(), phoneData.getType(), phoneInfo.getNumber(), phoneInfo.getType());
				}
				while (itClientList.hasNext()) {
					contactOp.addDeleteOp(itClientList.next().getUri(), true, true);
				}
				while (itServerList.hasNext()) {
					PhoneData phoneData = itServerList.next();
					contactOp.addPhone(phoneData.getNumber(), phoneData.getType());
				}
			}
			
			Uri organizationUri = rawContact.getOrganizationUri();
			if (organizationUri == null) {
				List<OrganizationData> organizationList = newVCardEntry.getOrganizationList();
				if (organizationList != null && organizationList.size() > 0) {
					contactOp.addOrganization(organizationList.get(0).getTitle(), organizationList.get(0).getOrganizationName());
				}
			} else {
				String newJob = null;
				String newEmployer = null;
				List<OrganizationData> organizationList = newVCardEntry.getOrganizationList();
				if (organizationList != null && organizationList.size() > 0) {
					newJob = organizationList.get(0).getTitle();
					newEmployer = organizationList.get(0).getOrganizationName();
				}
				// The organization row is deleted only when the server gives neither a title nor a
				// company name; if either is present, the row is updated.
				if (newJob == null && newEmployer == null) {
					contactOp.addDeleteOp(organizationUri, true, true);
				} else {
					contactOp.updateOrganization(organizationUri, newJob, rawContact.getJob(), newEmployer, rawContact.getEmployer());
				}
			}
			
			List<PostalData> addressListFromServer = newVCardEntry.getPostalList();
			List<AddressInfo> addressListOnClient = rawContact.getAddressList();
			if (addressListFromServer == null && addressListOnClient != null) {
				Iterator<AddressInfo> itClientList = addressListOnClient.iterator();
				while (itClientList.hasNext()) {
					contactOp.addDeleteOp(itClientList.next().getUri(), true, true);
				}
			} else if (addressListOnClient == null && addressListFromServer != null) {
				Iterator<PostalData> itServerList = addressListFromServer.iterator();
				while (itServerList.hasNext()) {
					PostalData postalData = itServerList.next();
					contactOp.addAddress( postalData.getType(), postalData.getCountry(), postalData.getStreet(), postalData.getLocalty(), postalData.getRegion(), postalData.getPostalCode());
				}
			} else if (addressListFromServer != null && addressListOnClient != null) {
				Iterator<AddressInfo> itClientList = addressListOnClient.iterator();
				Iterator<PostalData> itServerList = addressListFromServer.iterator();
				while (itClientList.hasNext() && itServerList.hasNext()) {
					AddressInfo addressInfo = itClientList.next();
					Address clientAddress = addressInfo.getAddress() ;
					PostalData serverAddress = itServerList.next();
					contactOp.updateAddress(addressInfo.getUri(), serverAddress.getCountry(), serverAddress.getStreet(),
							serverAddress.getLocalty(), serverAddress.getRegion(), serverAddress.getPostalCode(), serverAddress.getType(),
							clientAddress.getCountry(), clientAddress.getStreet(), clientAddress.getCity(), clientAddress.getState(),
							clientAddress.getPostalCode(), addressInfo.getType());
				}
				while (itClientList.hasNext()) {
					contactOp.addDeleteOp(itClientList.next().getUri(), true, true);
				}
				while (itServerList.hasNext()) {
					PostalData postalData = itServerList.next();
					contactOp.addAddress(postalData.getType(), postalData.getCountry(), postalData.getStreet(), postalData.getLocalty(), postalData.getRegion(), postalData.getPostalCode());
				}
			}
			
			Uri websiteUri = rawContact.getWebsiteUri();
			if (websiteUri == null) {
				List<WebsiteData> websiteList = newVCardEntry.getWebsiteList();
				if (websiteList != null && websiteList.size() > 0) {
					contactOp.addWebsite(websiteList.get(0).getWebsite());
				}
			} else {
				String newWebsite = null;
				List<WebsiteData> websiteList = newVCardEntry.getWebsiteList();
				if (websiteList != null && websiteList.size() > 0) {
					newWebsite = websiteList.get(0).getWebsite();
				}
				if (newWebsite == null) {
					contactOp.addDeleteOp(websiteUri, true, true);
				} else {
					contactOp.updateWebsite(websiteUri, newWebsite, rawContact.getWebsite());
				}
			}
			
			Uri birthdayUri = rawContact.getBirthdayUri();
			if (birthdayUri == null) {
				// The birthday string from the vCard is stored as a birthday event just as it was
				// parsed.
				if (newVCardEntry.getBirthday() != null) {
					contactOp.addEvent(newVCardEntry.getBirthday(), Event.TYPE_BIRTHDAY);
				}
			} else {
				if (newVCardEntry.getBirthday() == null) {
					contactOp.addDeleteOp(birthdayUri, true, true);
				} else {
					contactOp.updateEvent(birthdayUri, newVCardEntry.getBirthday(), rawContact.getBirthday());
				}
			}
			
			Uri notesUri = rawContact.getNotesUri();
			if (notesUri == null) {
				List<NoteData> notesList = newVCardEntry.getNotes();
				if (notesList != null && notesList.size() > 0) {
					contactOp.addNotes(notesList.get(0).getNote());
				}
			} else {
				String newNotes = null;
				List<NoteData> notesList = newVCardEntry.getNotes();
				if (notesList != null && notesList.size() > 0) {
					newNotes = notesList.get(0).getNote();
				}
				if (newNotes == null) {
					contactOp.addDeleteOp(notesUri, true, true);
				} else {
					contactOp.updateNotes(notesUri, newNotes, rawContact.getNotes());
				}
			}
			
			// Update the sync2 column in raw contacts data
			Uri updateUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);
			// The ETag is written right away, outside the batch, so SYNC2 changes before the
			// queued field operations are applied by the caller's flush.
			ContentValues contentValues = new ContentValues();
			contentValues.put(RawContacts.SYNC2, eTag);
			mContext.getContentResolver().update(updateUri, contentValues, null, null);
		}
	}

	/**
	 * Removes the local copy only: the batch gets a delete for the raw contact with this href, and
	 * null ids, which belong to contacts never uploaded, are skipped.
	 */
	private void deleteContactFromServer(String sourceId, BatchOperation batchOperation) {
		//delete from client
		if (sourceId != null) {
			ContactManager.deleteContact(mContext.getContentResolver(), mAccount, sourceId, batchOperation);
		}
	}

	/**
	 * Scopes a provider URI to this account and marks the caller as the sync adapter, which makes
	 * deletes through it remove rows outright instead of flagging them as deleted.
	 */
	private Uri uriWithAccountAndIsSyncAdapter(Uri uri) {
		return uri.buildUpon()
				.appendQueryParameter(
						ContactsContract.RawContacts.ACCOUNT_NAME, mAccountName)
				.appendQueryParameter(
						ContactsContract.RawContacts.ACCOUNT_TYPE,
						Constants.ACCOUNT_TYPE)
				.appendQueryParameter(
						ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
	}
}
