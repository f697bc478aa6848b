/*
 * Replacement for the platform's vCard library (com.android.vcard), which no registry serves. The
 * vCard text is read and written by ez-vcard; the contacts work goes through the public
 * ContactsContract API.
 */
package com.android.vcard;

import android.accounts.Account;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a VCardEntry of the given account from each vCard read and hands it to the handlers.
 */
public class VCardEntryConstructor implements VCardInterpreter {
    private final Account mAccount;
    private final List<VCardEntryHandler> mHandlers = new ArrayList<VCardEntryHandler>();

    /**
     * vcardType is ignored here; the platform constructor uses it when it builds entries.
     */
    public VCardEntryConstructor(int vcardType, Account account) {
        mAccount = account;
    }

    public void addEntryHandler(VCardEntryHandler handler) {
        mHandlers.add(handler);
    }

    @Override
    public void onVCardStarted() {
        for (VCardEntryHandler handler : mHandlers) {
            handler.onStart();
        }
    }

    @Override
    public void onEntry(VCard vcard) {
        VCardEntry entry = new VCardEntry(vcard, mAccount);
        for (VCardEntryHandler handler : mHandlers) {
            handler.onEntryCreated(entry);
        }
    }

    @Override
    public void onVCardEnded() {
        for (VCardEntryHandler handler : mHandlers) {
            handler.onEnd();
        }
    }
}
